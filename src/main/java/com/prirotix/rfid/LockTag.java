/*
 * Holds a single int lockType, which is 0 until setLockType runs.
 */
package com.prirotix.rfid;

public class LockTag {
    private int lockType;

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }
}
