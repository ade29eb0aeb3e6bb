/*
 * Holds one key-remapping rule as public mutable fields that KeyMapManager copies to and from
 * content-provider rows. TYPE selects how the rule acts, and mapKeyEntry accepts only TYPE_AC,
 * TYPE_MAP or TYPE_BC. The no-argument form leaves KEYCODE at 0, which mapKeyEntry rejects as
 * missing.
 */
package com.android.hdms.keymap;

public class KeyEntry {
    public static final int TYPE_AC = 1;
    public static final int TYPE_MAP = 2;
    public static final int TYPE_BC = 4;

    public int KEYCODE = 0;
    public int MAP_KEYCODE = 0;
    public String ACTIVITY = "";
    public String AC_EXTRA = "";
    public String BROADCAST_DOWN = "";
    public String BROADCAST_UP = "";
    public String BC_EXTRA_DOWN = "";
    public String BC_EXTRA_UP = "";
    public int TYPE = 0;

    public KeyEntry() {
    }

    /**
     * The parameters come in down/extra/up/extra order, which matches the cursor column order in
     * KeyMapManager.getKeyEntry, not the field declaration order.
     */
    public KeyEntry(int keycode, int map_keycode, String activity, String ac_extra, String broadcast_down,
            String bc_extra_down, String broadcast_up, String bc_extra_up, int type) {
        KEYCODE = keycode;
        MAP_KEYCODE = map_keycode;
        ACTIVITY = activity;
        AC_EXTRA = ac_extra;
        BROADCAST_DOWN = broadcast_down;
        BROADCAST_UP = broadcast_up;
        BC_EXTRA_DOWN = bc_extra_down;
        BC_EXTRA_UP = bc_extra_up;
        TYPE = type;
    }

    @Override
    public String toString() {
        // Prints only the down-side broadcast and extra, under the labels BROADCAST and BC_EXTRA,
        // and leaves out both up-side fields.
        return "KeyEntry{" +
                "KEYCODE=" + KEYCODE +
                ", MAP_KEYCODE=" + MAP_KEYCODE +
                ", ACTIVITY='" + ACTIVITY + '\'' +
                ", AC_EXTRA='" + AC_EXTRA + '\'' +
                ", BROADCAST='" + BROADCAST_DOWN + '\'' +
                ", BC_EXTRA='" + BC_EXTRA_DOWN + '\'' +
                ", TYPE=" + TYPE +
                '}';
    }
}
