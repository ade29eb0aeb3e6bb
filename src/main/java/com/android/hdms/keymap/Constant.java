package com.android.hdms.keymap;

import android.net.Uri;

/**
 * Where the device keeps its key mappings, and their columns in the order getKeyEntry reads them.
 */
public class Constant {
    public static final Uri KEYMAP_CONTENT_URI = Uri.parse("content://com.android.hdms.keymap/keymap");

    public static final String[] allProProjection = {"keycode", "map_keycode", "activity", "ac_extra",
            "broadcast_down", "bc_extra_down", "broadcast_up", "bc_extra_up", "type"};
}
