package com.speedata.libuhf.bean;

/** Stand-in for the R15 UHF SDK's read result: status 0 with the data read, or a failure status. */
public class SpdReadData {
    private final int status;
    private final byte[] readData;

    public SpdReadData(int status, byte[] readData) {
        this.status = status;
        this.readData = readData;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getReadData() {
        return readData;
    }
}
