package com.speedata.libuhf.interfaces;

import com.speedata.libuhf.bean.SpdWriteData;

/** Stand-in for the R15 UHF SDK's write listener. */
public interface OnSpdWriteListener {
    void getWriteData(SpdWriteData data);
}
