/*
 * Declares a device-control module that extends DeviceBaseManager and covers power, data wipe,
 * system properties, launcher, screen lock, hidden app icons, time, torch and pogo read/write. As
 * shown, every method throws a RuntimeException with the message "Stub!" and returns nothing. So
 * callers, such as KeyMapManager reading and writing persist.sys.map.enable, only get these
 * signatures to compile against.
 */
package com.android.hdms.device;

import android.graphics.Bitmap;

import com.android.hdms.base.DeviceBaseManager;

import java.util.List;

/**
 * KeyMapManager gets its instance by casting the HDMSManager module registered under
 * MODULE_TYPE.DEVICE_CONTROL, so that lookup must hand back this type.
 */
public class DeviceControlManager extends DeviceBaseManager {

    public void release() {
        throw new RuntimeException("Stub!");
    }

    public void powerOff() {
        throw new RuntimeException("Stub!");
    }

    public void restart() {
        throw new RuntimeException("Stub!");
    }

    public void wipeData() {
        throw new RuntimeException("Stub!");
    }

    public boolean isRooted() {
        throw new RuntimeException("Stub!");
    }

    /**
     * KeyMapManager passes "false" as defaultValue here and treats only an exact "true" result as
     * enabled.
     */
    public String getSystemProperty(String key, String defaultValue) {
        throw new RuntimeException("Stub!");
    }

    /**
     * KeyMapManager calls this with either "true" or "false" for persist.sys.map.enable.
     */
    public void setSystemProperty(String key, String value) {
        throw new RuntimeException("Stub!");
    }

    public String getDeviceSN() {
        throw new RuntimeException("Stub!");
    }

    public void setGpsMode(int mode) {
        throw new RuntimeException("Stub!");
    }

    public void setDefaultLauncher(String packageName, String className) {
        throw new RuntimeException("Stub!");
    }

    public void clearDefaultLauncher() {
        throw new RuntimeException("Stub!");
    }

    public Bitmap captureScreen() {
        throw new RuntimeException("Stub!");
    }

    public boolean setScreenLockNone(boolean none) {
        throw new RuntimeException("Stub!");
    }

    public boolean setScreenLockPIN(String pin) {
        throw new RuntimeException("Stub!");
    }

    public boolean setScreenLockPassword(String password) {
        throw new RuntimeException("Stub!");
    }

    public boolean setScreenLockPattern(String pattern) {
        throw new RuntimeException("Stub!");
    }

    public boolean setHideAppIcon(List<String> packages) {
        throw new RuntimeException("Stub!");
    }

    public boolean deleteHideAppIcon(List<String> packages) {
        throw new RuntimeException("Stub!");
    }

    public List<String> getHideAppIcon() {
        throw new RuntimeException("Stub!");
    }

    public void setNtpServerAdd(String ntpServerAdd) {
        throw new RuntimeException("Stub!");
    }

    public void setTimeZone(String timezone) {
        throw new RuntimeException("Stub!");
    }

    public void setSystemTime(long time) {
        throw new RuntimeException("Stub!");
    }

    public void setTorchEnable(boolean enable) {
        throw new RuntimeException("Stub!");
    }

    public boolean writeToPogo(String data) {
        throw new RuntimeException("Stub!");
    }

    public String readFromPogo() {
        throw new RuntimeException("Stub!");
    }
}
