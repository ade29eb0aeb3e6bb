/*
 * Each getTagIDs call waits 50 ms and, while an inventory runs, lists every InReach tag that
 * passes the selector, with a per-tag count that inventoryStart resets. Reads, writes and locks
 * fail on an unknown EPC or an odd byte address, because tags are read in words.
 */
package com.seuic.uhf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import devicesim.InReach;

/**
 * Stand-in for the R20 UHF reader, working on the tags in devicesim.InReach. Addresses and
 * lengths are in bytes and passwords take 16 bytes, of which the first four are the access
 * password. While an inventory runs, each getTagIDs call reads one round.
 */
public class UHFService {
    private static UHFService instance;
    private boolean open;
    private volatile boolean inventory;
    private final Map<InReach.Tag, Integer> counts = new HashMap<>();
    private int power = 30;
    private String region = "China1";
    private int session = 1;
    /** Additional data: storage bank (-1 for none), byte offset, length in words, password. */
    private int addBank = -1, addOffset, addWords;
    private byte[] addPassword;
    private int selectBank = -1, selectOffset;
    private String selectData;
    private boolean selectInvert;

    public static synchronized UHFService getInstance() {
        if (instance == null) {
            instance = new UHFService();
        }
        return instance;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean open() {
        open = true;
        return true;
    }

    public void close() {
        inventory = false;
        open = false;
    }

    public boolean inventoryStart() {
        if (!open) {
            return false;
        }
        synchronized (counts) {
            counts.clear();
        }
        inventory = true;
        return true;
    }

    public boolean inventoryStop() {
        inventory = false;
        return true;
    }

    public List<EPC> getTagIDs() {
        List<EPC> list = new ArrayList<>();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return list;
        }
        if (!inventory) {
            return list;
        }
        for (InReach.Tag tag : InReach.tags) {
            // A tag is skipped when "its hex from the selector offset starts with selectData"
            // equals selectInvert. Without invert, non-matching tags drop out; with invert,
            // matching tags drop out.
            if (selectBank >= 0 && tag.hexFrom(selectBank, selectOffset).startsWith(selectData) == selectInvert) {
                continue;
            }
            byte[] epc = tag.epc();
            byte[] add = addBank < 0 ? null : tag.read(addBank, addOffset / 2, addWords, addPassword);
            int addLength = add == null ? 0 : add.length;
            EPC e = new EPC();
            e.len = epc.length;
            // For a 12-byte EPC with 4 bytes of additional data, id has 17 bytes: the EPC at 0 to
            // 11, the length 4 at 12, and the data at 13 to 16.
            e.id = Arrays.copyOf(epc, epc.length + 1 + addLength);
            e.id[epc.length] = (byte) addLength;
            if (add != null) {
                System.arraycopy(add, 0, e.id, epc.length + 1, addLength);
            }
            synchronized (counts) {
                e.count = counts.merge(tag, 1, Integer::sum);
            }
            e.rssi = tag.rssi;
            list.add(e);
        }
        return list;
    }

    public boolean readTagData(byte[] epc, byte[] password, int bank, int address, int length, byte[] data) {
        InReach.Tag tag = InReach.find(epc);
        byte[] read = tag == null || address % 2 != 0 || length % 2 != 0 ? null
                : tag.read(bank, address / 2, length / 2, password);
        if (read == null || read.length > data.length) {
            return false;
        }
        System.arraycopy(read, 0, data, 0, read.length);
        return true;
    }

    public boolean writeTagData(byte[] epc, byte[] password, int bank, int address, int length, byte[] data) {
        InReach.Tag tag = InReach.find(epc);
        return tag != null && address % 2 == 0 && data.length == length && tag.write(bank, address / 2, data, password);
    }

    /** Area 0 reserved, 1 EPC, 2 TID, 3 user; 0 to 3 unlock it, 10 to 13 lock it. */
    public boolean lockTag(byte[] epc, byte[] password, int code) {
        InReach.Tag tag = InReach.find(epc);
        return tag != null && code % 10 <= 3 && tag.lock(code % 10, code >= 10, password);
    }

    public boolean setPower(int power) {
        if (power < 5 || power > 33) {
            return false;
        }
        this.power = power;
        return true;
    }

    public int getPower() {
        return power;
    }

    public boolean setRegion(String region) {
        if (!"China1".equals(region) && !"FCC".equals(region)) {
            return false;
        }
        this.region = region;
        return true;
    }

    public String getRegion() {
        return region;
    }

    /** Key 1 is the session. */
    public boolean setParameters(int key, int value) {
        if (key != 1 || value < 0 || value > 3) {
            return false;
        }
        session = value;
        return true;
    }

    /**
     * Key 30: additional data (bank, byte offset, words, password), null to stop. Key 31: a
     * selector (bank 1 to 3, bit offset, byte length, invert, data), null to lift it.
     */
    public boolean setParamBytes(int key, byte[] value) {
        if (key == 30) {
            if (value == null) {
                addBank = -1;
                return true;
            }
            if (value[0] < 0 || value[0] > 3 || value[2] <= 0) {
                return false;
            }
            addBank = value[0];
            addOffset = value[1] & 0xFF;
            addWords = value[2];
            addPassword = Arrays.copyOfRange(value, 3, 7);
            return true;
        }
        if (key == 31) {
            if (value == null) {
                selectBank = -1;
                return true;
            }
            selectBank = value[0];
            selectOffset = (value[1] & 0xFF) / 8;
            selectInvert = value[3] != 0;
            selectData = InReach.hex(Arrays.copyOfRange(value, 4, 4 + value[2]));
            return true;
        }
        return false;
    }

    public String getTemperature() {
        return open ? String.valueOf(InReach.temperature) : null;
    }
}
