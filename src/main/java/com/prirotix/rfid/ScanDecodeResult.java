/*
 * Pairs a barcode string with an int err_status; the barcode is null and the status 0 until set.
 */
package com.prirotix.rfid;

public class ScanDecodeResult {
    private String barcode;
    private int err_status;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getErr_status() {
        return err_status;
    }

    public void setErr_status(int err_status) {
        this.err_status = err_status;
    }
}
