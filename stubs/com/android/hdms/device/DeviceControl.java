package com.android.hdms.device;

import android.os.Build;
import android.os.SystemProperties;

/**
 * Stand-in for the device's own DeviceControlManager: the serial number and the system
 * properties that the project reads and writes.
 */
public class DeviceControl extends DeviceControlManager {
    @Override
    public String getDeviceSN() {
        return Build.SERIAL;
    }

    @Override
    public String getSystemProperty(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    @Override
    public void setSystemProperty(String key, String value) {
        SystemProperties.set(key, value);
    }
}
