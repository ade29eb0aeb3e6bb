/*
 * Callbacks for barcode decoding. Each one has an empty default, so implementers override only
 * what they use.
 */
package com.prirotix.rfid;

public interface DecodeListener {
    default void onScanDecode(ScanDecodeResult scanDecodeResult) {}
    default void onSetDecode(ObtainedInformationBarCode obtainedInformation){}
    default void onConnect(Connect connect){}
}
