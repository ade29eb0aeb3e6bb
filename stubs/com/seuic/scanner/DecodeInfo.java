package com.seuic.scanner;

/** Stand-in for the R20 scanner's decode result. */
public class DecodeInfo {
    public String barcode;
}
