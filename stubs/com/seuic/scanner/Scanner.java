/*
 * startScan does nothing unless open() was called, the scanner is enabled and InReach.barcode is
 * set. The callback is read only when the posted task runs.
 */
package com.seuic.scanner;

import android.os.Handler;
import android.os.Looper;

import devicesim.InReach;

/**
 * Stand-in for the R20 barcode scanner: a scan of the label in devicesim.InReach reaches the
 * decode callback afterwards, on the main thread.
 */
public class Scanner {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DecodeInfoCallBack callBack;
    private boolean open;
    private boolean enabled = true;

    public boolean open() {
        open = true;
        return true;
    }

    public void close() {
        open = false;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void setDecodeInfoCallBack(DecodeInfoCallBack callBack) {
        this.callBack = callBack;
    }

    public void startScan() {
        String label = InReach.barcode;
        if (!open || !enabled || label == null) {
            return;
        }
        handler.post(() -> {
            DecodeInfoCallBack c = callBack;
            if (c != null) {
                DecodeInfo info = new DecodeInfo();
                info.barcode = label;
                c.onDecodeComplete(info);
            }
        });
    }

    public void stopScan() {
    }
}
