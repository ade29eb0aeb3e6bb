package com.speedata.libuhf.interfaces;

import com.speedata.libuhf.bean.SpdReadData;

/** Stand-in for the R15 UHF SDK's read listener. */
public interface OnSpdReadListener {
    void getReadData(SpdReadData data);
}
