/*
 * Holds one tag read exactly as given to the constructor, with no setters. The arrays are kept as
 * passed, not copied, so the epc, tid and addData getters return the caller's own arrays.
 */
package com.prirotix.rfid;

public class TagScanData {
    private byte[] epc;
    private byte[] tid;
    private byte[] pc;
    private int count;
    private int rssi;
    private byte[] addData;

    public TagScanData(byte[] epc, byte[] tid, byte[] pc, int count, int rssi, byte[] addData) {
        this.epc = epc;
        this.tid = tid;
        this.pc = pc;
        this.count = count;
        this.rssi = rssi;
        this.addData = addData;
    }

    public byte[] getEpc() {
        return epc;
    }

    public byte[] getTid() {
        return tid;
    }

    public byte[] getAddData() {
        return addData;
    }
}
