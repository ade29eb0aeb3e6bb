/*
 * Declares the UHF reader calls the project uses: device open and close, inventory, tag selection,
 * bank read, write and lock, radio settings, listeners.
 */
package com.speedata.libuhf;

import com.speedata.libuhf.interfaces.OnSpdInventoryListener;
import com.speedata.libuhf.interfaces.OnSpdReadListener;
import com.speedata.libuhf.interfaces.OnSpdWriteListener;

/** Stand-in for the R15 UHF SDK's reader interface: the members the project calls. */
public interface IUHFService {
    int openDev();

    void closeDev();

    void inventoryStart();

    void inventoryStop();

    int selectCard(int bank, String epc, boolean select);

    int selectCard(int bank, byte[] epc, boolean select);

    int readArea(int bank, int address, int count, String password);

    int writeArea(int bank, int address, int count, String password, byte[] data);

    int setLock(int type, int area, String password);

    int setAntennaPower(int power);

    int getAntennaPower();

    int getMaxAntennaPower();

    int setFreqRegion(int region);

    int getFreqRegion();

    int setQueryTagGroup(int selected, int session, int target);

    int getQueryTagGroup();

    int setGen2QValue(int q);

    int[] getGen2AllValue();

    int setGen2Target(int target);

    int switchInvMode(int mode);

    int setInvMode(int bank, int address, int length);

    int setFil(int bank, String data, String address, boolean isFil, int invert);

    int setMultiSelectors(String[] epcs, int bank);

    void setOnInventoryListener(OnSpdInventoryListener listener);

    void setOnReadListener(OnSpdReadListener listener);

    void setOnWriteListener(OnSpdWriteListener listener);
}
