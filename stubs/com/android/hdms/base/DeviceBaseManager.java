package com.android.hdms.base;

/** Stand-in for the device management SDK's base of every module manager. */
public class DeviceBaseManager {
}
