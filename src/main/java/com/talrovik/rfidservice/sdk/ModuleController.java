/*
 * Wraps a separate RFID service app behind a callback API, talking to it only through broadcasts.
 * Public module* methods send action broadcasts aimed at the service package, and one registered
 * receiver turns reply broadcasts into DataListener callbacks. One shared instance holds the
 * context, the listener, connection and inventory flags and an in-memory tag list. getInstance
 * must run first, since it registers the receiver and asks the service to start. The first
 * servicestart reply triggers the connect request, and close unregisters everything.
 */
package com.talrovik.rfidservice.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Used as a single shared instance: getInstance re-runs create on it, so the flags isConnected and
 * isBeep survive repeated calls, while the listener, context, inventory flag and tag list are
 * reset each time.
 */
public class ModuleController {
    /**
     * Set by create and cleared by close; while it is null the receiver ignores every broadcast,
     * so replies arriving after close are dropped.
     */
    private DataListener mDataListener;
    /**
     * True between moduleInventoryTag and moduleStopInventoryTag; it gates tag reports and the
     * automatic restart of each inventory round.
     */
    private boolean isInventory = false;
    /**
     * The beep choice from moduleSetBeep, kept across inventories so each new inventory can
     * restore it after a stop has forced the beep off.
     */
    private boolean isBeep = false;

    /**
     * Null before create and after close; both sendMsg overloads return silently while it is null,
     * so module* calls made then are lost.
     */
    private Context mContext = null;
    /**
     * Dispatches each reply action to one listener callback; most cases return early when the
     * intent carries no extras, so that reply is dropped without any callback.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); // 得到广播中得到的Action
            Bundle bundle = intent.getExtras(); // 获得Bundle

            if (mDataListener == null || action == null) {
                return;
            }

            switch (action) {
                case "com.talrovik.rfid.reply.servicestart": {
                    // Connects only once per session, because moduleConnect sets isConnected at
                    // once, before any connect reply arrives.
                    if (!isConnected) {
                        moduleConnect();
                    }
                    mDataListener.onServiceStarted();
                    break;
                }
                case "com.talrovik.rfid.reply.error": {
                    mDataListener.onError();
                    break;
                }
                case "com.talrovik.rfid.reply.connect": {
                    if (bundle == null) {
                        return;
                    }
                    // A missing isSuccess extra reads as false, so the listener sees a failed
                    // connect.
                    mDataListener.onConnect(bundle.getBoolean("isSuccess", false));
                    break;
                }
                case "com.talrovik.rfid.reply.disconnect": {
                    if (bundle == null) {
                        return;
                    }
                    mDataListener.onDisConnect(bundle.getBoolean("isSuccess", false));
                    break;
                }
                case "com.talrovik.rfid.reply.readtag": {
                    if (bundle == null) {
                        return;
                    }
                    // The tag data array is passed through as received and may be null if the
                    // extra is absent.
                    mDataListener.onReadTag(bundle.getByteArray("tagData"));
                    break;
                }
                case "com.talrovik.rfid.reply.writetag": {
                    if (bundle == null) {
                        return;
                    }
                    mDataListener.onWriteTag(bundle.getBoolean("isSuccess", false));
                    break;
                }
                case "com.talrovik.rfid.reply.locktag": {
                    if (bundle == null) {
                        return;
                    }
                    mDataListener.onLockTag(bundle.getInt("lockType"));
                    break;
                }
                case "com.talrovik.rfid.reply.inventorytag": {
                    if (bundle == null) {
                        return;
                    }
                    // Tag replies that come in after a stop are discarded here, so late broadcasts
                    // never reach the list or the listener.
                    if (isInventory) {
                        byte[] epcTid = bundle.getByteArray("epcTid");
                        byte[] pc = bundle.getByteArray("pc");
                        byte count = bundle.getByte("count");
                        float rssi = bundle.getFloat("rssi");
                        float freq = bundle.getFloat("freq");
                        byte[] epc = bundle.getByteArray("epc");
                        byte[] tid = bundle.getByteArray("tid");

                        // While throttled, tags are still reported but not added to the list
                        if (currInterval == 0 || isReceiveMsg) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            if (epcTid != null) {
                                map.put("epcTid", DataUtils.byteToHexStr(epcTid));
                            }
                            if (epc != null) {
                                map.put("epc", DataUtils.byteToHexStr(epc));
                            }
                            if (tid != null) {
                                map.put("tid", DataUtils.byteToHexStr(tid));
                            }
                            if (pc != null) {
                                map.put("pc", DataUtils.byteToHexStr(pc));
                            }
                            // count is a signed byte, so values above 127 from the service arrive
                            // as negatives and are stored as such.
                            map.put("count", String.valueOf(count));
                            map.put("rssi", String.valueOf(rssi));
                            map.put("freq", String.valueOf(freq));
                            addTagList(map, epcTid, epc, tid, pc, count, rssi, freq);

                            // With an interval of 45 ms, one tag is recorded, then isReceiveMsg
                            // stays false until the handler runs 45 ms later; tags in that window
                            // only reach onInventoryTag.
                            if (currInterval > 0) {
                                isReceiveMsg = false;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isReceiveMsg = true;
                                    }
                                }, currInterval);
                            }
                        }
                        // Called for every tag reply during inventory, whether or not it was
                        // recorded or new.
                        mDataListener.onInventoryTag(epcTid, epc, tid, pc, count, rssi, freq);
                    }
                    break;
                }
                case "com.talrovik.rfid.reply.inventorytagend": {
                    // Restart the inventory round while inventory is still active
                    if (isInventory) {
                        // Each finished round immediately requests a new one, so inventory runs
                        // continuously until isInventory is cleared.
                        sendMsg("com.talrovik.rfid.action.inventorytag");
                    }
                    break;
                }
                case "com.talrovik.rfid.reply.refreshmodule": {
                    mDataListener.onRefreshModule();
                    break;
                }
                case "com.talrovik.rfid.reply.setbeep": {
                    mDataListener.onSetBeep();
                    break;
                }
                case "com.talrovik.rfid.reply.setparameters": {
                    if (bundle == null) {
                        return;
                    }
                    // Without extras this case returns before calling back; a missing key reads as
                    // 0 and a missing isSuccess as false.
                    mDataListener.onSetParameters(bundle.getInt("paraKey"),
                            bundle.getBoolean("isSuccess"));
                    break;
                }
                case "com.talrovik.rfid.reply.getparameters": {
                    if (bundle == null) {
                        return;
                    }
                    mDataListener.onGetParameters(bundle.getInt("paraKey"),
                            bundle.getInt("paraValue"));
                    break;
                }
                case "com.talrovik.rfid.reply.info": {
                    if (bundle == null) {
                        return;
                    }
                    mDataListener.onGetInfo(bundle.getString("info"));
                    break;
                }
                case "com.talrovik.rfid.reply.setrssirange": {
                    mDataListener.onSetRssiRange();
                    break;
                }
                case "com.talrovik.rfid.reply.getrssirange": {
                    if (bundle == null) {
                        return;
                    }
                    mDataListener.onGetRssiRange(bundle.getFloat("rssiMin"),
                            bundle.getFloat("rssiMax"));
                    break;
                }
                case "com.talrovik.rfid.reply.getpowerrange": {
                    if (bundle == null) {
                        return;
                    }
                    mDataListener.onGetPowerRange(bundle.getInt("powerMin"),
                            bundle.getInt("powerMax"));
                    break;
                }
                case "com.talrovik.rfid.reply.checkantennasenable": {
                    if (bundle == null) {
                        return;
                    }
                    // The array may be null if the reply lacks antEnable.
                    mDataListener.onCheckAntennasEnable(bundle.getIntArray("antEnable"));
                    break;
                }
                case "com.talrovik.rfid.reply.setantennasenable": {
                    if (bundle == null) {
                        return;
                    }
                    mDataListener.onSetAntennasEnable(bundle.getBoolean("isSuccess"));
                    break;
                }
                case "android.intent.action.returnHandLevel":
                {
                    if (bundle == null) {
                        return;
                    }
                    // Hand level is reported as parameter key 6
                    mDataListener.onGetParameters(6,bundle.getInt("handlevel"));
                    Log.e("handlevel ","handlevel "+bundle.getInt("handlevel"));
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Lazily created under the class lock in getInstance; never reset to null, so close leaves it
     * reusable.
     */
    private static ModuleController instance = null;

    /**
     * Every call re-binds the shared instance to the given context and listener, replacing the
     * previous listener and clearing the tag list, and returns the same object.
     */
    public static synchronized ModuleController getInstance(Context context, DataListener listener) {
        if (instance == null) {
            instance = new ModuleController();
        }
        instance.create(context, listener);
        return instance;
    }

    /**
     * A plain class with empty default methods, so callers override only the callbacks they need.
     */
    public static class DataListener {
        public void onServiceStarted() {
        }

        public void onError() {
        }

        public void onConnect(boolean isSuccess) {
        }

        public void onDisConnect(boolean isSuccess) {
        }

        public void onReadTag(byte[] tagData) {
        }

        public void onWriteTag(boolean isSuccess) {
        }

        public void onLockTag(int lockType) {
        }

        public void onInventoryTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
        }

        /**
         * Fired from addTagList only when an epcTid is seen for the first time since the list was
         * last cleared.
         */
        public void onInventoryNewTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
        }

        public void onRefreshModule() {
        }

        public void onSetBeep() {
        }

        public void onSetParameters(int paraKey, boolean isSuccess) {
        }

        public void onGetParameters(int paraKey, int paraValue) {
        }

        public void onGetInfo(String info) {
        }

        public void onSetRssiRange() {
        }

        public void onGetRssiRange(float rssiMin, float rssiMax) {
        }

        public void onGetPowerRange(int powerMin, int powerMax) {
        }

        public void onCheckAntennasEnable(int[] paraValue) {
        }

        public void onSetAntennasEnable(boolean isSuccess) {
        }
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * creates the instance; that thread must have a looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Minimum gap in milliseconds between tags added to tagList; 0 means every tag reply is
     * recorded.
     */
    private int currInterval = 0;
    /**
     * Cleared after a recorded tag while throttling and set again by a delayed handler post.
     */
    private boolean isReceiveMsg = true;

    /**
     * Picks the throttle gap from the list size: 3000 entries gives 20 ms, 8000 gives 45 ms, 12000
     * gives 65 ms. Sizes of exactly 6000 or 10000, or up to 2000, match no branch and keep the
     * current value.
     */
    private void refreshInterval() {
        int listSize = tagList.size();
        if (listSize > 2000 && listSize < 6000) {
            currInterval = 20;
        } else if (listSize > 6000 && listSize < 10000) {
            currInterval = 45;
        } else if (listSize > 10000) {
            currInterval = 65;
        }
    }

    /**
     * Set optimistically when the connect request is sent, not from the connect reply, and
     * survives getInstance calls until close or moduleDisconnect.
     */
    private boolean isConnected = false;

    /**
     * Merges one tag reply into tagList with a linear scan keyed on the hex epcTid string, so each
     * call costs time in proportion to the list size.
     */
    private void addTagList(HashMap<String, String> newMap, byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
        if (tagList == null || newMap == null) {
            return;
        }

        String newEpcTid;
        String oldEpcTid;
        boolean isAdd = true;
        for (HashMap<String, String> oldMap : tagList) {
            newEpcTid = newMap.get("epcTid");
            oldEpcTid = oldMap.get("epcTid");
            // Objects.equals makes two absent epcTid values equal, so all replies without an
            // epcTid merge into one entry.
            if (Objects.equals(newEpcTid, oldEpcTid)) {
                isAdd = false;
                // Counts accumulate: an entry at count 3 that gets a reply with count 2 becomes 5,
                // while rssi and freq are replaced by the latest reading.
                oldMap.put("count", String.valueOf(Integer.valueOf(oldMap.get("count")) + Integer.valueOf(newMap.get("count"))));
                oldMap.put("rssi", String.valueOf(rssi));
                oldMap.put("freq", String.valueOf(freq));
                break;
            }
        }

        // New tags are appended and reported through onInventoryNewTag; repeated tags only update
        // their existing map.
        if (isAdd) {
            tagList.add(newMap);
            mDataListener.onInventoryNewTag(epcTid, epc, tid, pc, count, rssi, freq);
        }
    }

    /**
     * Sends an extras-free action limited to the service package with setPackage, so other apps'
     * receivers do not get it.
     */
    private void sendMsg(String action) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage("com.talrovik.rfidservice");
        mContext.sendBroadcast(intent);
    }

    private void sendMsg(String action, Bundle bundle) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage("com.talrovik.rfidservice");
        // Copies the prepared bundle into the intent; callers build a fresh bundle for each
        // request.
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Re-binds the shared instance to a new context and listener, registers the reply receiver and
     * asks the service to start.
     */
    private void create(Context context, DataListener listener) {
        // A repeated getInstance without close first drops the receiver of the previous one.
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // already gone with that context
            }
        }
        mContext = context;
        mDataListener = listener;
        // A new binding starts with no inventory running and an empty list, even if the earlier
        // session was mid-inventory.
        isInventory = false;
        tagList.clear();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talrovik.rfid.reply.servicestart");
        filter.addAction("com.talrovik.rfid.reply.error");
        filter.addAction("com.talrovik.rfid.reply.connect");
        filter.addAction("com.talrovik.rfid.reply.disconnect");
        filter.addAction("com.talrovik.rfid.reply.readtag");
        filter.addAction("com.talrovik.rfid.reply.writetag");
        filter.addAction("com.talrovik.rfid.reply.locktag");
        filter.addAction("com.talrovik.rfid.reply.inventorytag");
        filter.addAction("com.talrovik.rfid.reply.inventorytagend");
        filter.addAction("com.talrovik.rfid.reply.refreshmodule");
        filter.addAction("com.talrovik.rfid.reply.setbeep");
        filter.addAction("com.talrovik.rfid.reply.setparameters");
        filter.addAction("com.talrovik.rfid.reply.getparameters");
        filter.addAction("com.talrovik.rfid.reply.info");
        filter.addAction("com.talrovik.rfid.reply.setrssirange");
        filter.addAction("com.talrovik.rfid.reply.getrssirange");
        filter.addAction("com.talrovik.rfid.reply.getpowerrange");
        filter.addAction("com.talrovik.rfid.reply.checkantennasenable");
        filter.addAction("com.talrovik.rfid.reply.setantennasenable");
        filter.addAction("android.intent.action.returnHandLevel");
        // Registration must come before the start broadcasts so the servicestart reply is not
        // missed.
        mContext.registerReceiver(mReceiver, filter);

        // Broadcast once implicitly and once explicitly to the service's start receiver
        Intent intent = new Intent("com.talrovik.rfid.action.startservice");
        mContext.sendBroadcast(intent);
        intent.setComponent(new ComponentName("com.talrovik.rfidservice", "com.talrovik.rfidservice.receiver.StartServiceReceiver"));
        mContext.sendBroadcast(intent);
        // When a connection from an earlier binding is still marked open, the new listener gets
        // onConnect(true) after 100 ms instead of a second connect request.
        if (isConnected) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDataListener.onConnect(true);
                }
            }, 100L);
        }
    }

    /**
     * Ends the session: the listener is cleared first so no callbacks run during teardown, then
     * inventory stop and disconnect are sent before the receiver is removed.
     */
    public void close() {
        mDataListener = null;
        isInventory = false;
        isConnected = false;
        tagList.clear();
        if (mContext != null) {
            // These requests need mContext, so they must run before it is cleared below.
            moduleStopInventoryTag();
            moduleDisconnect();
            mContext.unregisterReceiver(mReceiver);
        }
        mContext = null;
    }

    /**
     * Private and called only from the servicestart reply, so connecting depends on the service
     * announcing its start.
     */
    private void moduleConnect() {
        sendMsg("com.talrovik.rfid.action.connect");
        isConnected = true;
    }

    private void moduleDisconnect() {
        sendMsg("com.talrovik.rfid.action.disconnect");
        isConnected = false;
    }

    /**
     * Packs the read request into a bundle; the result arrives later through onReadTag.
     */
    public void moduleReadTag(int bank, int address, int blockCount, byte[] password, byte[] tagEPC) {
        Bundle bundle = new Bundle();
        bundle.putInt("bank", bank);
        bundle.putInt("address", address);
        bundle.putInt("blockCount", blockCount);
        bundle.putByteArray("password", password);
        bundle.putByteArray("tagEPC", tagEPC);
        sendMsg("com.talrovik.rfid.action.readtag", bundle);
    }

    public void moduleWriteTag(int bank, int address, byte[] tagData, byte[] password, byte[] tagEPC) {
        Bundle bundle = new Bundle();
        bundle.putInt("bank", bank);
        bundle.putInt("address", address);
        bundle.putByteArray("tagData", tagData);
        bundle.putByteArray("password", password);
        bundle.putByteArray("tagEPC", tagEPC);
        sendMsg("com.talrovik.rfid.action.writetag", bundle);
    }

    public void moduleLockTag(int memBank, int lockType, byte[] password, byte[] tagEPC) {
        Bundle bundle = new Bundle();
        bundle.putInt("memBank", memBank);
        bundle.putInt("lockType", lockType);
        bundle.putByteArray("password", password);
        bundle.putByteArray("tagEPC", tagEPC);
        sendMsg("com.talrovik.rfid.action.locktag", bundle);
    }

    /**
     * Sends the remembered beep setting before starting, since a stop always turns the beep off.
     */
    public void moduleInventoryTag() {
        isInventory = true;
        setBeep(isBeep);
        sendMsg("com.talrovik.rfid.action.inventorytag");
    }

    /**
     * Clearing isInventory first stops both the round restart and tag handling in the receiver,
     * even for replies still in flight.
     */
    public void moduleStopInventoryTag() {
        isInventory = false;
        setBeep(false);
        sendMsg("com.talrovik.rfid.action.inventorytagstop");
    }

    public void moduleRefreshModule() {
        sendMsg("com.talrovik.rfid.action.refreshmodule");
    }

    /**
     * Saves the choice for later inventories and sends it to the service right away.
     */
    public void moduleSetBeep(boolean on_off) {
        isBeep = on_off;
        setBeep(isBeep);
    }

    /**
     * Sends the beep state without touching isBeep, which lets stop silence the reader while
     * keeping the saved choice.
     */
    private void setBeep(boolean on_off) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("on_off", on_off);
        sendMsg("com.talrovik.rfid.action.setbeep", bundle);
    }

    public void moduleSetParameters(int paraKey, int paraValue) {
        Bundle bundle = new Bundle();
        bundle.putInt("paraKey", paraKey);
        bundle.putInt("paraValue", paraValue);
        sendMsg("com.talrovik.rfid.action.setparameters", bundle);
    }

    public void moduleGetParameters(int paraKey) {
        Bundle bundle = new Bundle();
        bundle.putInt("paraKey", paraKey);
        sendMsg("com.talrovik.rfid.action.getparameters", bundle);
    }

    public void moduleGetInfo() {
        sendMsg("com.talrovik.rfid.action.info");
    }

    public void moduleSetRssiRange(float rssiMin, float rssiMax) {
        Bundle bundle = new Bundle();
        bundle.putFloat("rssiMin", rssiMin);
        bundle.putFloat("rssiMax", rssiMax);
        sendMsg("com.talrovik.rfid.action.setrssirange", bundle);
    }

    public void moduleGetRssiRange() {
        sendMsg("com.talrovik.rfid.action.getrssirange");
    }

    public void moduleGetPowerRange() {
        sendMsg("com.talrovik.rfid.action.getpowerrange");
    }

    public void moduleCheckAntennasEnable() {
        sendMsg("com.talrovik.rfid.action.checkantennasenable");
    }

    /**
     * The result comes back through onSetAntennasEnable, and the current state can be read with
     * moduleCheckAntennasEnable.
     */
    public void moduleSetAntennasEnable(int[] ants) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("antEnable", ants);
        sendMsg("com.talrovik.rfid.action.setantennasenable", bundle);
    }

    private long lastTimeMill = 0L;
    /**
     * Opened lazily by writeLog and kept open afterward; no method in this class closes it.
     */
    private PrintWriter pw = null;

    /**
     * Logs the line and appends it to a file named from strDate under /sdcard, opening the file on
     * first use; later calls reuse that writer whatever date they pass.
     */
    private void writeLog(String log, String strDate) {
        Log.e("RFIDSERVICE", log);

        if (pw == null) {
            try {
                String strFile = "/sdcard/log" + strDate + ".txt";
                pw = new PrintWriter(new FileOutputStream(strFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            pw.println(log);
            pw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Public and mutated on the receiver's thread; each entry maps epcTid, epc, tid, pc, count,
     * rssi and freq to strings, with the byte arrays stored as hex.
     */
    public List<HashMap<String, String>> tagList = new ArrayList<HashMap<String, String>>();
}
