package com.speedata.libuhf.interfaces;

import com.speedata.libuhf.bean.SpdInventoryData;

/** Stand-in for the R15 UHF SDK's inventory listener. */
public interface OnSpdInventoryListener {
    void getInventoryData(SpdInventoryData data);

    void onInventoryStatus(int status);
}
