/*
 * Two separate float bounds, rssiMin and rssiMax, each 0 until its own setter runs.
 */
package com.prirotix.rfid;

public class RssiRange {
    private float rssiMin;
    private float rssiMax;

    public float getRssiMin() {
        return rssiMin;
    }

    public void setRssiMin(float rssiMin) {
        this.rssiMin = rssiMin;
    }

    public float getRssiMax() {
        return rssiMax;
    }

    public void setRssiMax(float rssiMax) {
        this.rssiMax = rssiMax;
    }
}
