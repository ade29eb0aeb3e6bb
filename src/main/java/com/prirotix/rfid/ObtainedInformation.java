/*
 * Result of a parameter read, delivered through DataListener.onGetParameters. It holds a success
 * flag, an integer key, the value read and an error status, in plain mutable fields.
 */
package com.prirotix.rfid;

public class ObtainedInformation {
    private boolean isSuccess;
    private  int  key, err_status,value;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getErr_status() {
        return err_status;
    }

    public void setErr_status(int err_status) {
        this.err_status = err_status;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
