/*
 * Holds one byte array; the getter returns that same array.
 */
package com.prirotix.rfid;

public class ReadData {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
