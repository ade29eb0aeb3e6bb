package com.speedata.libuhf;

import android.os.Handler;
import android.os.Looper;

import com.speedata.libuhf.bean.SpdInventoryData;
import com.speedata.libuhf.bean.SpdReadData;
import com.speedata.libuhf.interfaces.OnSpdInventoryListener;
import com.speedata.libuhf.interfaces.OnSpdReadListener;
import com.speedata.libuhf.interfaces.OnSpdWriteListener;

import java.util.HashSet;
import java.util.Set;

import devicesim.InReach;

/**
 * Stand-in for the R15 (T60RT) UHF reader behind IUHFService, working on the tags in
 * devicesim.InReach. Inventory reports come from a reader thread in rounds; read results come
 * through the read listener afterwards, as on the device.
 */
class UHFReader implements IUHFService {
    /** setLock areas: 0 kill and 1 access password (bank 0), 2 EPC, 3 TID, 4 user. */
    private static final int[] LOCK_AREA_BANK = {0, 0, 1, 2, 3};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSpdInventoryListener inventoryListener;
    private OnSpdReadListener readListener;
    private volatile Thread inventoryThread;
    private InReach.Tag selected;
    private int power = 30;
    private int region = 1;
    private int session = 1;
    private int q = 5;
    private int target;
    private int invMode;
    /** Additional data: storage bank (-1 for none), start and length in words. */
    private int addBank = -1, addStart, addLength;
    private int filterBank = -1, filterOffset;
    private String filterData;
    private Set<String> selectors;

    /**
     * openDev always returns 0 in this stub and opens nothing, while the device SDK powers up the
     * reader module and can report a failure.
     */
    @Override
    public int openDev() {
        return 0;
    }

    /**
     * closeDev here only stops the inventory thread, while the device SDK also closes the reader
     * module.
     */
    @Override
    public void closeDev() {
        inventoryStop();
    }

    @Override
    public synchronized void inventoryStart() {
        if (inventoryThread != null) {
            return;
        }
        Thread thread = new Thread(() -> {
            while (inventoryThread == Thread.currentThread()) {
                for (InReach.Tag tag : InReach.tags) {
                    if (inventoryThread == Thread.currentThread() && reported(tag) && inventoryListener != null) {
                        inventoryListener.getInventoryData(new SpdInventoryData(InReach.hex(tag.epc()), additionalData(tag),
                                tag.pc(), 1, String.valueOf(tag.rssi)));
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        inventoryThread = thread;
        thread.start();
    }

    @Override
    public synchronized void inventoryStop() {
        Thread thread = inventoryThread;
        inventoryThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private boolean reported(InReach.Tag tag) {
        String epc = InReach.hex(tag.epc());
        if (selectors != null && !selectors.contains(epc)) {
            return false;
        }
        return filterBank < 0 || tag.hexFrom(filterBank, filterOffset).startsWith(filterData);
    }

    private String additionalData(InReach.Tag tag) {
        if (addBank < 0) {
            return "";
        }
        byte[] data = tag.read(addBank, addStart, addLength, null);
        return data == null ? "" : InReach.hex(data);
    }

    @Override
    public int selectCard(int bank, String epc, boolean select) {
        return selectCard(bank, select ? InReach.hex(epc) : null, select);
    }

    @Override
    public int selectCard(int bank, byte[] epc, boolean select) {
        selected = select ? InReach.find(epc) : null;
        return !select || selected != null ? 0 : -1;
    }

    @Override
    public int readArea(int bank, int address, int count, String password) {
        InReach.Tag tag = selected;
        byte[] data = tag == null ? null : tag.read(bank, address, count, InReach.hex(password));
        // The result reaches the read listener afterwards, as the device answers.
        handler.postDelayed(() -> {
            if (readListener != null) {
                readListener.getReadData(new SpdReadData(data == null ? -1 : 0, data));
            }
        }, 50);
        return 0;
    }

    @Override
    public int writeArea(int bank, int address, int count, String password, byte[] data) {
        InReach.Tag tag = selected;
        if (tag == null || data == null || data.length != count * 2) {
            return -1;
        }
        return tag.write(bank, address, data, InReach.hex(password)) ? 0 : -1;
    }

    @Override
    public int setLock(int type, int area, String password) {
        // Without a selection the tag that answers first, the first in reach, is locked.
        InReach.Tag tag = selected != null ? selected : InReach.tags.isEmpty() ? null : InReach.tags.get(0);
        if (tag == null || area < 0 || area >= LOCK_AREA_BANK.length) {
            return -1;
        }
        return tag.lock(LOCK_AREA_BANK[area], type == 1, InReach.hex(password)) ? 0 : -1;
    }

    /**
     * The power is only range-checked and stored here and never changes which tags an inventory
     * reports, while on a device a lower power shortens the read range.
     */
    @Override
    public int setAntennaPower(int power) {
        if (power < 5 || power > getMaxAntennaPower()) {
            return -1;
        }
        this.power = power;
        return 0;
    }

    @Override
    public int getAntennaPower() {
        return power;
    }

    @Override
    public int getMaxAntennaPower() {
        return 33;
    }

    @Override
    public int setFreqRegion(int region) {
        if (region < 0 || region > 3) {
            return -1;
        }
        this.region = region;
        return 0;
    }

    @Override
    public int getFreqRegion() {
        return region;
    }

    @Override
    public int setQueryTagGroup(int selected, int session, int target) {
        if (session < 0 || session > 3) {
            return -1;
        }
        this.session = session;
        this.target = target;
        return 0;
    }

    @Override
    public int getQueryTagGroup() {
        return session;
    }

    @Override
    public int setGen2QValue(int q) {
        if (q < 0 || q > 15) {
            return -1;
        }
        this.q = q;
        return 0;
    }

    @Override
    public int[] getGen2AllValue() {
        return new int[]{q, session, target};
    }

    @Override
    public int setGen2Target(int target) {
        this.target = target;
        return 0;
    }

    @Override
    public int switchInvMode(int mode) {
        invMode = mode;
        return 0;
    }

    /** Bank -1 reserved, 1 TID, 2 user, 0 none; start and length in words. */
    @Override
    public int setInvMode(int bank, int address, int length) {
        if (bank == 0) {
            addBank = -1;
            return 0;
        }
        if ((bank != -1 && bank != 1 && bank != 2) || length <= 0) {
            return -1;
        }
        addBank = bank == -1 ? 0 : bank + 1;
        addStart = address;
        addLength = length;
        return 0;
    }

    /** Bank 0 EPC, 1 TID, 2 user; the address is a bit offset. Returns 1 when set. */
    @Override
    public int setFil(int bank, String data, String address, boolean isFil, int invert) {
        if (!isFil) {
            filterBank = -1;
            return 1;
        }
        if (bank < 0 || bank > 2 || data == null) {
            return 0;
        }
        filterBank = bank + 1;
        filterOffset = Integer.parseInt(address) / 8;
        filterData = data.toUpperCase();
        return 1;
    }

    /** Only the listed EPCs are reported afterwards; null lifts the selection. */
    @Override
    public int setMultiSelectors(String[] epcs, int bank) {
        if (epcs == null) {
            selectors = null;
            return 0;
        }
        selectors = new HashSet<>();
        for (String epc : epcs) {
            selectors.add(epc.toUpperCase());
        }
        return 0;
    }

    @Override
    public void setOnInventoryListener(OnSpdInventoryListener listener) {
        inventoryListener = listener;
    }

    @Override
    public void setOnReadListener(OnSpdReadListener listener) {
        readListener = listener;
    }

    /**
     * The listener is dropped in this stub, so write results never reach it, unlike the device
     * SDK, which reports writes through it.
     */
    @Override
    public void setOnWriteListener(OnSpdWriteListener listener) {
    }
}
