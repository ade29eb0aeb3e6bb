package com.speedata.libuhf.bean;

/**
 * Stand-in for one R15 inventory report: EPC and TID (or the additional data) as hex text, the
 * PC word, the read count and the RSSI as integer text.
 */
public class SpdInventoryData {
    private final String epc;
    private final String tid;
    private final byte[] pc;
    private final int readCnt;
    private final String rssi;

    public SpdInventoryData(String epc, String tid, byte[] pc, int readCnt, String rssi) {
        this.epc = epc;
        this.tid = tid;
        this.pc = pc;
        this.readCnt = readCnt;
        this.rssi = rssi;
    }

    public String getEpc() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public byte[] getPc() {
        return pc;
    }

    public int getReadCnt() {
        return readCnt;
    }

    public String getRssi() {
        return rssi;
    }
}
