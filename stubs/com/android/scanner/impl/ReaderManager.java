/*
 * beginScanAndDeocde broadcasts at once through the current application, but only after
 * SetActive(true) and only when InReach.barcode is set. The scan-key, output, end-character,
 * sound, vibration and image settings are stored but never alter it. setScanMode returns false for
 * any mode other than 0, 5 or 6 and keeps the old mode.
 */
package com.android.scanner.impl;

import android.app.ActivityThread;
import android.content.Intent;

import devicesim.InReach;

/**
 * Stand-in for the barcode reader manager of R10 and PDA terminals. It keeps the settings it is
 * given and, on a scan, sends the label in devicesim.InReach, with prefix and suffix, as the scan
 * service's broadcast.
 */
public class ReaderManager {
    private static ReaderManager instance;
    private boolean active;
    private boolean enableScankey = true;
    private int outPutMode;
    private int endCharMode;
    private boolean sound = true;
    private boolean vibration = true;
    private boolean saveDecodeImage;
    private String prefix = "";
    private String postfix = "";
    private int scanMode;

    public static synchronized ReaderManager getInstance() {
        if (instance == null) {
            instance = new ReaderManager();
        }
        return instance;
    }

    public boolean GetActive() {
        return active;
    }

    public void SetActive(boolean active) {
        this.active = active;
    }

    public boolean isEnableScankey() {
        return enableScankey;
    }

    public void setEnableScankey(boolean enable) {
        enableScankey = enable;
    }

    public int getOutPutMode() {
        return outPutMode;
    }

    public void setOutPutMode(int mode) {
        outPutMode = mode;
    }

    public void setEndCharMode(int mode) {
        endCharMode = mode;
    }

    public void turnOnorOffSound(boolean on) {
        sound = on;
    }

    public boolean isSoundOn() {
        return sound;
    }

    public void turnOnorOffVibration(boolean on) {
        vibration = on;
    }

    public boolean isVibrationOn() {
        return vibration;
    }

    public boolean setSaveDecodeImage(boolean save) {
        saveDecodeImage = save;
        return true;
    }

    public boolean isSaveDecodeImage() {
        return saveDecodeImage;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getPostfix() {
        return postfix;
    }

    /** The reader knows modes 0 (single), 5 (continuous) and 6 (delayed). */
    public boolean setScanMode(int mode) {
        if (mode != 0 && mode != 5 && mode != 6) {
            return false;
        }
        scanMode = mode;
        return true;
    }

    public int getScanMode() {
        return scanMode;
    }

    public void beginScanAndDeocde() {
        String label = InReach.barcode;
        if (!active || label == null) {
            return;
        }
        Intent intent = new Intent("com.android.server.scannerservice.broadcast");
        intent.putExtra("scannerdata", prefix + label + postfix);
        ActivityThread.currentApplication().sendBroadcast(intent);
    }

    public void stopScanAndDecode() {
    }

    /** Releases the scan engine; the reader stays active for the next client. */
    public void Release() {
        stopScanAndDecode();
    }
}
