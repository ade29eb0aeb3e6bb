package com.seuic.scanner;

/** Stand-in for the R20 scanner's decode callback. */
public interface DecodeInfoCallBack {
    void onDecodeComplete(DecodeInfo info);
}
