/*
 * Result of a barcode decoder setting, delivered through DecodeListener.onSetDecode. Unlike
 * ObtainedInformation, its key is a String; it also holds an integer value, a success flag and an
 * error status.
 */
package com.prirotix.rfid;

public class ObtainedInformationBarCode {
    private boolean isSuccess;
    private int value,err_status;
    private String key;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
