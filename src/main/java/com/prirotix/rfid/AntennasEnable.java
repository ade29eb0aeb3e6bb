/*
 * Mutable holder for an ants array, kept as passed in.
 */
package com.prirotix.rfid;

public class AntennasEnable {
    private int[] ants;

    public int[] getAnts() {
        return ants;
    }

    public void setAnts(int[] ants) {
        this.ants = ants;
    }
}
