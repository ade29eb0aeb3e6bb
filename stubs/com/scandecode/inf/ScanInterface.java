package com.scandecode.inf;

/** Stand-in for the R15 scan SDK's interface: only the listener the project implements. */
public interface ScanInterface {
    interface OnScanListener {
        void getBarcode(String barcode);

        void getBarcodeByte(byte[] barcode);
    }
}
