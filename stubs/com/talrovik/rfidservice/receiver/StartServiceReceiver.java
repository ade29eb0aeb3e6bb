package com.talrovik.rfidservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import devicesim.InReach;

/**
 * Stand-in for the RFID service app of R10 and PDA terminals. It answers each
 * com.talrovik.rfid.action.* broadcast with the com.talrovik.rfid.reply.* broadcast that the SDK's
 * ModuleController handles, working on the tags in devicesim.InReach. A try or test calls
 * register, as installing the service app would.
 */
public class StartServiceReceiver extends BroadcastReceiver {
    private static final String ACTION = "com.talrovik.rfid.action.";
    private static final String REPLY = "com.talrovik.rfid.reply.";
    private static final String[] ACTIONS = {"startservice", "connect", "disconnect", "readtag", "writetag",
            "locktag", "inventorytag", "inventorytagstop", "refreshmodule", "setbeep", "setparameters",
            "getparameters", "info", "setrssirange", "getrssirange", "getpowerrange",
            "checkantennasenable", "setantennasenable"};
    /** Lock codes of the SDK name the banks in another order than reads and writes. */
    private static final int[] LOCK_BANK = {3, 2, 1, 0};
    /** Parameter keys 0 to 4: power, region, session, Q, TID on; 5 and 6 come from InReach. */
    private final int[] parameters = {30, 0, 1, 4, 0};
    private static final int[] connectedAntennas = {1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private float rssiMin = -100, rssiMax = 0;
    private boolean inventory;
    /** The reader runs one inventory round at a time. */
    private boolean round;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static StartServiceReceiver register(Context context) {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(ACTION + action);
        }
        StartServiceReceiver receiver = new StartServiceReceiver();
        context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction().substring(ACTION.length());
        Bundle in = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        Bundle out = new Bundle();
        switch (action) {
            case "startservice":
                reply(context, "servicestart", out);
                break;
            // Connect and disconnect always report success here with no module to open, whereas
            // the service on a terminal can fail to reach its reader module.
            case "connect":
            case "disconnect":
                inventory = false;
                out.putBoolean("isSuccess", true);
                reply(context, action, out);
                break;
            case "inventorytag":
                inventory = true;
                if (round) {
                    break;
                }
                round = true;
                for (InReach.Tag tag : InReach.tags) {
                    if (tag.rssi < rssiMin || tag.rssi > rssiMax) {
                        continue;
                    }
                    Bundle t = new Bundle();
                    byte[] epc = tag.epc();
                    byte[] tid = parameters[4] == 1 ? tag.tid() : null;
                    t.putByteArray("epc", epc);
                    t.putByteArray("tid", tid);
                    t.putByteArray("epcTid", tid == null ? epc : InReach.hex(InReach.hex(epc) + InReach.hex(tid)));
                    t.putByteArray("pc", tag.pc());
                    t.putByte("count", (byte) 1);
                    t.putFloat("rssi", tag.rssi);
                    // Every report carries this one fixed frequency in this stub, whereas a real
                    // UHF module hops between channels, so the frequency varies from read to read.
                    t.putFloat("freq", 920.625f);
                    reply(context, "inventorytag", t);
                }
                // The round ends a little later, as the module takes time for it.
                handler.postDelayed(() -> {
                    round = false;
                    if (inventory) {
                        reply(context, "inventorytagend", new Bundle());
                    }
                }, 100);
                break;
            case "inventorytagstop":
                inventory = false;
                break;
            case "readtag": {
                InReach.Tag tag = InReach.find(in.getByteArray("tagEPC"));
                out.putByteArray("tagData", tag == null ? null : tag.read(in.getInt("bank"), in.getInt("address"),
                        in.getInt("blockCount"), in.getByteArray("password")));
                reply(context, "readtag", out);
                break;
            }
            case "writetag": {
                InReach.Tag tag = InReach.find(in.getByteArray("tagEPC"));
                out.putBoolean("isSuccess", tag != null && tag.write(in.getInt("bank"), in.getInt("address"),
                        in.getByteArray("tagData"), in.getByteArray("password")));
                reply(context, "writetag", out);
                break;
            }
            case "locktag": {
                InReach.Tag tag = InReach.find(in.getByteArray("tagEPC"));
                int memBank = in.getInt("memBank");
                int lockType = in.getInt("lockType");
                boolean done = tag != null && memBank >= 0 && memBank < 4
                        && tag.lock(LOCK_BANK[memBank], lockType == 0, in.getByteArray("password"));
                out.putInt("lockType", done ? lockType : -1);
                reply(context, "locktag", out);
                break;
            }
            case "refreshmodule":
            case "setbeep":
            case "setrssirange":
                if (action.equals("setrssirange")) {
                    rssiMin = in.getFloat("rssiMin");
                    rssiMax = in.getFloat("rssiMax");
                }
                reply(context, action, out);
                break;
            case "setparameters": {
                int key = in.getInt("paraKey");
                int value = in.getInt("paraValue");
                boolean ok = valid(key, value);
                if (ok) {
                    parameters[key] = value;
                }
                out.putInt("paraKey", key);
                out.putBoolean("isSuccess", ok);
                reply(context, action, out);
                break;
            }
            case "getparameters": {
                int key = in.getInt("paraKey");
                out.putInt("paraKey", key);
                out.putInt("paraValue", key == 5 ? InReach.temperature : key == 6 ? InReach.handleBattery
                        : key >= 0 && key < parameters.length ? parameters[key] : -1);
                reply(context, action, out);
                break;
            }
            case "info":
                out.putString("info", "RFID service stand-in 1.0");
                reply(context, action, out);
                break;
            case "getrssirange":
                out.putFloat("rssiMin", rssiMin);
                out.putFloat("rssiMax", rssiMax);
                reply(context, action, out);
                break;
            case "getpowerrange":
                out.putInt("powerMin", 5);
                out.putInt("powerMax", 33);
                reply(context, action, out);
                break;
            case "checkantennasenable":
                out.putIntArray("antEnable", connectedAntennas.clone());
                reply(context, action, out);
                break;
            case "setantennasenable": {
                int[] ants = in.getIntArray("antEnable");
                boolean ok = ants != null;
                for (int i = 0; ok && i < ants.length && i < connectedAntennas.length; i++) {
                    ok = ants[i] == 0 || connectedAntennas[i] == 1;
                }
                out.putBoolean("isSuccess", ok);
                reply(context, action, out);
                break;
            }
            default:
                break;
        }
    }

    private boolean valid(int key, int value) {
        switch (key) {
            case 0:
                return value >= 5 && value <= 33;
            case 1:
                return value == 0 || value == 1 || value == 4;
            case 2:
                return value >= 0 && value <= 3;
            case 3:
                return value >= 0 && value <= 15;
            case 4:
                return value == 0 || value == 1;
            default:
                return false;
        }
    }

    private static void reply(Context context, String reply, Bundle extras) {
        Intent intent = new Intent(REPLY + reply);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
