package com.seuic.uhf;

/**
 * Stand-in for one R20 inventory entry: id holds the EPC in its first len bytes, then one length
 * byte and that many bytes of additional data; count is the tag's running read count.
 */
public class EPC {
    public int len;
    public byte[] id;
    public int count;
    public int rssi;
}
