/*
 * Nothing reaches the callback unless open() was called and InReach.barcode is set. The joined
 * label is posted to the main looper, and the callback is read only when the post runs, so a
 * release in between drops it. Sound, vibration, scan mode and the scan-key flag are stored but
 * never change a decode.
 */
package com.android.hdms.scanner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.hdms.base.DeviceBaseManager;
import com.android.scanner.DecodeCallback;

import devicesim.InReach;

/**
 * Stand-in for the scanner module of D-6500, M40 and D-6400 terminals. It keeps the settings it
 * is given; a decode of the label in devicesim.InReach, with prefix and suffix, reaches the decode
 * callback afterwards as a "scandata" bundle.
 */
public class ScanManager extends DeviceBaseManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DecodeCallback callback;
    private boolean open;
    private int sound = 1;
    private boolean vibration = true;
    private boolean scanKeyDisabled;
    private String prefix = "";
    private String suffix = "";
    private int scanMode;

    public boolean open() {
        open = true;
        return true;
    }

    public void close() {
        open = false;
    }

    public void release() {
        callback = null;
    }

    public boolean decodeSound(int mode) {
        sound = mode;
        return true;
    }

    public boolean decodeVibration(boolean on) {
        vibration = on;
        return true;
    }

    public boolean barcodePrefix(String prefix) {
        this.prefix = prefix;
        return true;
    }

    public boolean barcodeSuffix(String suffix) {
        this.suffix = suffix;
        return true;
    }

    public String getParameterString(String name) {
        if ("BARCODE_PREFIX".equals(name)) {
            return prefix;
        }
        return "BARCODE_SUFFIX".equals(name) ? suffix : null;
    }

    /** Modes 0 single, 1 delayed, 2 continuous; returns 0 when set. */
    public int setScanMode(int mode) {
        if (mode < 0 || mode > 2) {
            return -1;
        }
        scanMode = mode;
        return 0;
    }

    public int getScanMode() {
        return scanMode;
    }

    public boolean disableScanKey(boolean disable) {
        scanKeyDisabled = disable;
        return true;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public void startDecode() {
        String label = InReach.barcode;
        if (!open || label == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("scandata", prefix + label + suffix);
        handler.post(() -> {
            DecodeCallback c = callback;
            if (c != null) {
                c.onDecodeComplete(bundle);
            }
        });
    }

    public void stopDecode() {
    }
}
