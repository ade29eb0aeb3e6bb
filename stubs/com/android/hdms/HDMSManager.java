package com.android.hdms;

import com.android.hdms.base.DeviceBaseManager;
import com.android.hdms.device.DeviceControl;
import com.android.hdms.scanner.ScanManager;

/**
 * Stand-in for the device management SDK of D-6500, M40 and D-6400 terminals: it hands out the
 * scanner and the device control module.
 */
public class HDMSManager {
    public enum MODULE_TYPE {
        SCANNER, DEVICE_CONTROL
    }

    private static HDMSManager instance;
    private final ScanManager scanManager = new ScanManager();
    private final DeviceControl deviceControl = new DeviceControl();

    public static synchronized HDMSManager getInstance() {
        if (instance == null) {
            instance = new HDMSManager();
        }
        return instance;
    }

    public DeviceBaseManager getModuleManager(MODULE_TYPE type) {
        switch (type) {
            case SCANNER:
                return scanManager;
            case DEVICE_CONTROL:
                return deviceControl;
            default:
                return null;
        }
    }
}
