/*
 * Stores key-remapping rules as rows behind Constant.KEYMAP_CONTENT_URI, converting between cursor
 * rows or ContentValues and KeyEntry objects. A global on/off switch lives in the
 * persist.sys.map.enable system property, reached through the DeviceControlManager fetched from
 * HDMSManager in the constructor. Private helpers turn JSON strings into Intents: an activity from
 * an action plus extras, or a broadcast from nested broadcast_down/broadcast_up objects. Failures
 * are logged or printed and reported as null, false or negative codes rather than thrown.
 */
package com.android.hdms.keymap;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.android.hdms.HDMSManager;
import com.android.hdms.device.DeviceControlManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyMapManager {
    private static final String TAG = "KeyMapManager";

    /**
     * Gates LogV and printBundle, so with true the verbose output and the extra dumps are always
     * produced.
     */
    private static boolean DEBUG = true;
    /**
     * This is static and shared by every instance. disableInterception writes it, but
     * isInterception() never reads it and queries the system property instead.
     */
    private static boolean isInterception = false;

    private DeviceControlManager mDeviceControlManager;
    private Context mContext;
    private ArrayList<KeyEntry> mKeyList = new ArrayList<>();
    private ContentResolver mResolver;

    public KeyMapManager(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
        HDMSManager hdmsManager = HDMSManager.getInstance();
        // If the module lookup returns null, the field stays null. The property methods check for
        // that and report false or -1.
        mDeviceControlManager = (DeviceControlManager) hdmsManager
                .getModuleManager(HDMSManager.MODULE_TYPE.DEVICE_CONTROL);
    }

    public void LogV(String data) {
        if (DEBUG) {
            Log.v(TAG, data);
        }
    }

    /**
     * is exist a mapping for the keycode
     * @param keycode to query
     * @return true if the keycode exists
     */
    public boolean hasKeyEntry(int keycode) {
        KeyEntry entry = getKeyEntry(keycode);
        return (entry != null);
    }

    /**
     * Deletes every row whose keycode matches. A provider exception is printed and swallowed, so
     * the caller cannot tell failure from success.
     */
    public void delKeyEntry(int keycode) {
        try {
            mResolver.delete(
                    Constant.KEYMAP_CONTENT_URI, "keycode=?",
                    new String[]{String.valueOf(keycode)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * is open interception
     */
    public boolean isInterception() {
        // This default makes an unset property read as off. Any value other than exactly "true",
        // or a missing manager, yields false.
        final String prop = "false";
        if (mDeviceControlManager != null) {
            String tmpProp = mDeviceControlManager.getSystemProperty("persist.sys.map.enable", prop);
            return "true".equals(tmpProp);
        } else {
            return false;
        }
    }

    /**
     * A true argument writes "true", so isInterception() afterwards returns true. The method
     * returns 0 once the property call is made, or -1 when no manager exists.
     */
    public int disableInterception(boolean disable) {
        isInterception = disable;
        final String trueProp = "true";
        final String falseProp = "false";
        if (mDeviceControlManager != null) {
            mDeviceControlManager.setSystemProperty("persist.sys.map.enable",
                    (disable) ? trueProp : falseProp);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * get KeyEntry from DB by keycode
     * @param keycode to search
     * @return KeyEntry
     */
    public KeyEntry getKeyEntry(int keycode) {
        KeyEntry entry = null;
        Cursor c = null;
        try {
            // The positional reads below (0 through 8) depend on Constant.allProProjection listing
            // its columns in that exact order.
            c = mContext.getContentResolver().query(Constant.KEYMAP_CONTENT_URI,
                    Constant.allProProjection, "keycode=?",
                    new String[]{String.valueOf(keycode)}, null);
            if (c != null && c.moveToFirst()) {
                // When several rows share the keycode, each overwrites entry, so the last row
                // wins. No match, or an exception, leaves entry null.
                do {
                    entry = new KeyEntry();
                    entry.KEYCODE = c.getInt(0);
                    entry.MAP_KEYCODE = c.getInt(1);
                    entry.ACTIVITY = c.getString(2);
                    entry.AC_EXTRA = c.getString(3);
                    entry.BROADCAST_DOWN = c.getString(4);
                    entry.BC_EXTRA_DOWN = c.getString(5);
                    entry.BROADCAST_UP = c.getString(6);
                    entry.BC_EXTRA_UP = c.getString(7);
                    entry.TYPE = c.getInt(8);
                    Log.d("KeyMap","keycode = "+entry.toString());
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return entry;
    }

    public void clearKeyEntry() {
        try {
            // The selection "_id > 0" matches every row with a positive id, which empties the
            // mapping table.
            mContext.getContentResolver().delete(
                    Constant.KEYMAP_CONTENT_URI, "_id > ?",
                    new String[]{String.valueOf(0)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get KeyList from DB
     * @return KeyList
     */
    public List<KeyEntry> getKeyList() {
        Cursor c = null;
        // The same list instance is returned on every call. A caller keeping an earlier result
        // sees it cleared and refilled by the next call.
        mKeyList.clear();
        try {
            c = mContext.getContentResolver().query(Constant.KEYMAP_CONTENT_URI,
                    null,
                    null, null, null);

            if (c != null && c.moveToFirst()) {
                do {
                    KeyEntry entry = new KeyEntry();
                    // Columns are looked up by name here because the projection is null, so the
                    // provider decides the column order.
                    entry.KEYCODE = c.getInt(c.getColumnIndex("keycode"));
                    entry.MAP_KEYCODE = c.getInt(c.getColumnIndex("map_keycode"));
                    entry.ACTIVITY = c.getString(c.getColumnIndex("activity"));
                    entry.AC_EXTRA = c.getString(c.getColumnIndex("ac_extra"));
                    entry.BROADCAST_DOWN = c.getString(c.getColumnIndex("broadcast_down"));
                    entry.BC_EXTRA_DOWN = c.getString(c.getColumnIndex("bc_extra_down"));
                    entry.BROADCAST_UP = c.getString(c.getColumnIndex("broadcast_up"));
                    entry.BC_EXTRA_UP = c.getString(c.getColumnIndex("bc_extra_up"));
                    entry.TYPE = c.getInt(c.getColumnIndex("type"));
                    Log.d("KeyMap","keycode = "+entry.toString());
                    mKeyList.add(entry);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mKeyList;
    }

    /**
     * save the mapping of a key
     * @param key KeyEntry to map
     * @return 0 means successful, -1 for a missing keycode, -2 for an unknown type, -3 when the
     * insert fails
     */
    public int mapKeyEntry(KeyEntry key) {
        // deal with the key to save matching configuration
        try {
            // 0 is the KeyEntry default, so an entry made without setting KEYCODE is rejected as
            // missing.
            if (key.KEYCODE == 0) {
                return -1;
            }
            // TYPE must equal one constant exactly. A combined value such as 3 (1 and 2) fails and
            // returns -2.
            if ((key.TYPE != KeyEntry.TYPE_AC) && (key.TYPE != KeyEntry.TYPE_BC)
                    && (key.TYPE != KeyEntry.TYPE_MAP)) {
                return -2;
            }

            ContentValues values = new ContentValues();

            values.put("keycode", key.KEYCODE);
            values.put("map_keycode", key.MAP_KEYCODE);
            values.put("activity", key.ACTIVITY);
            values.put("ac_extra", key.AC_EXTRA);
            values.put("broadcast_down", key.BROADCAST_DOWN);
            values.put("bc_extra_down", key.BC_EXTRA_DOWN);
            values.put("broadcast_up", key.BROADCAST_UP);
            values.put("bc_extra_up", key.BC_EXTRA_UP);
            values.put("type", key.TYPE);
            // The Uri returned by insert is not checked, so only an exception produces -3. No
            // delete runs first, so whether an older row for this keycode survives depends on the
            // provider.
            mContext.getContentResolver().insert(Constant.KEYMAP_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
        return 0;
    }

    /**
     * Expects JSON such as {"broadcast_up": {"broadcast_up": action, "bc_extra_up": {...}}}. The
     * txt argument picks the outer key, the action key and, after replacing "broadcast" with
     * "bc_extra", the extras key.
     */
    private Intent getBroadcast(String broadcast, String txt) {
        Bundle extras;
        String action;

        if (!"broadcast_down".equals(txt) && !"broadcast_up".equals(txt)) {
            LogV("undefined broadcast type:" + txt);
            return null;
        }

        JSONObject obj = getJSONObjectFromString(broadcast);
        if (obj == null) {
            return null;
        }

        try {
            JSONObject bc = obj.getJSONObject(txt);
            // A missing action key throws JSONException, which the outer catch turns into a null
            // result.
            action = bc.getString(txt);
            LogV("broadcast type:" + txt + ",broadcast action:" + action);
            if (action == null || action.isEmpty()) {
                LogV("broadcast action:" + action + " 's=null");
                return null;
            }

            Intent it = new Intent(action);
            // Extras are optional: if their object is absent, the inner catch only logs and the
            // Intent is returned without extras.
            try {
                JSONObject extra = bc.getJSONObject(txt.replace("broadcast", "bc_extra"));
                extras = getExtrasFromJSON(extra);
                printBundle(extras, "broadcast-" + txt);
                if (extras != null) {
                    it.putExtras(extras);
                }
            } catch (JSONException e) {
                Log.w(TAG, "JSONException!!!");
            }

            return it;
        } catch (JSONException e) {
            Log.w(TAG, "JSONException!!!");
        }

        return null;
    }

    /**
     * Expects JSON {"action": ..., "extras": {...}}, and a missing action key yields null through
     * the outer catch.
     */
    private Intent getLauncherActivity(String json) {
        JSONObject obj = getJSONObjectFromString(json);
        if (obj == null) {
            return null;
        }
        try {
            String action = obj.getString("action");
            Intent i = null;
            PackageManager packageManager;

            // An action of the form "<class> <package>" becomes an explicit component started in a
            // new task. Anything else is treated as a package name and resolved to its launch
            // intent, which is null when the package has none.
            ComponentName com = getComponentNameFromString(action);
            if (com != null) {
                i = new Intent();
                i.setComponent(com);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                packageManager = mContext.getPackageManager();
                i = packageManager.getLaunchIntentForPackage(action);
            }
            if (i == null) {
                LogV("activity action:" + action + " 's=null");
                return null;
            }

            try {
                JSONObject extra = obj.getJSONObject("extras");
                Bundle extras = getExtrasFromJSON(extra);
                printBundle(extras, "activity");
                if (extras != null) {
                    i.putExtras(extras);
                }
            } catch (JSONException e) {
                Log.w(TAG, "JSONException!!!");
            }

            return i;
        } catch (JSONException e) {
            Log.w(TAG, "JSONException!!!");
        }

        return null;
    }

    private JSONObject getJSONObjectFromString(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "JSONException!!!");
        }

        return obj;
    }

    private void printBundle(Bundle b, String txt) {
        if (DEBUG) {
            // Values are read with getString, so only string extras print with their value.
            Iterator extras = b.keySet().iterator();
            while (extras.hasNext()) {
                String key = (String) extras.next();
                Log.v(TAG, txt + "-Extra Key=" + key + ", value=" + b.getString(key));
            }
        }
    }

    /**
     * Copies each top-level key into the Bundle as a string. Every value is cast to String, so the
     * JSON values are expected to be strings. A null argument or a JSONException gives null.
     */
    private Bundle getExtrasFromJSON(JSONObject extra) {
        if (extra != null) {
            try {
                Bundle result = new Bundle();
                String strKey;
                Iterator keys = extra.keys();

                while (keys.hasNext()) {
                    strKey = (String)keys.next();
                    String str = (String) extra.get(strKey);
                    result.putString(strKey, str);
                }
                return result;
            } catch (JSONException e) {
                Log.w(TAG, "JSONException!!!");
            }
        }
        return null;
    }

    // Parses "<class> <package>"; a class starting with '.' is relative to the package
    private ComponentName getComponentNameFromString(String name) {
        if (name == null) {
            return null;
        }

        String pkg;
        String cls;

        // Example: ".Main org.sample.app" splits at index 5 into cls ".Main" and pkg
        // "org.sample.app", giving class org.sample.app.Main. "Main" with no space, or "Main "
        // with a trailing space, returns null.
        int sep = name.indexOf(' ');
        if (sep < 0 || (sep+1) >= name.length()) {
            return null;
        }
        cls = name.substring(0, sep);
        pkg = name.substring(sep+1);
        // Only a leading dot is expanded. A bare "Main" stays unqualified and is passed as-is.
        if (cls.length() > 0 && cls.charAt(0) == '.') {
            cls = pkg + cls;
        }
        return new ComponentName(pkg, cls);
    }
}
