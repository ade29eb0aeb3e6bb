/*
 * Exercises KeyMapManager against the provider that Device.setUp registers: storing, reading,
 * listing, deleting and clearing entries, and the interception switch. The return codes checked
 * here are 0 for a stored entry, -1 for a default KeyEntry and -2 for one given only a keycode.
 */
package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.hdms.keymap.KeyEntry;
import com.android.hdms.keymap.KeyMapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyMapTest {
    @Test
    public void storesFindsListsDeletesAndClearsMappingsAndSwitchesInterception() {
        Device.setUp("D-6500");
        KeyMapManager manager = new KeyMapManager(RuntimeEnvironment.getApplication());
        // A TYPE_MAP entry needs only the two keycodes; every action string is left empty.
        assertEquals(0, manager.mapKeyEntry(new KeyEntry(131, 132, "", "", "", "", "", "", KeyEntry.TYPE_MAP)));
        assertEquals(0, manager.mapKeyEntry(new KeyEntry(133, 0, ".Main com.example.app", "{\"k\":\"v\"}", "", "", "", "", KeyEntry.TYPE_AC)));
        assertEquals(-1, manager.mapKeyEntry(new KeyEntry()));
        KeyEntry wrongType = new KeyEntry();
        wrongType.KEYCODE = 134;
        assertEquals(-2, manager.mapKeyEntry(wrongType));

        KeyEntry found = manager.getKeyEntry(133);
        assertEquals(".Main com.example.app", found.ACTIVITY);
        assertEquals("{\"k\":\"v\"}", found.AC_EXTRA);
        assertEquals(KeyEntry.TYPE_AC, found.TYPE);
        assertEquals(132, manager.getKeyEntry(131).MAP_KEYCODE);
        assertFalse(manager.hasKeyEntry(134));
        // Two stores give two entries. Deleting 131 leaves one, and getKeyEntry then returns null
        // for 131.
        assertEquals(2, manager.getKeyList().size());
        manager.delKeyEntry(131);
        assertNull(manager.getKeyEntry(131));
        assertEquals(1, manager.getKeyList().size());
        manager.clearKeyEntry();
        assertTrue(manager.getKeyList().isEmpty());

        // Interception starts off after setUp. disableInterception(true) returns 0 and turns it
        // on, and false turns it off again.
        assertFalse(manager.isInterception());
        assertEquals(0, manager.disableInterception(true));
        assertTrue(manager.isInterception());
        manager.disableInterception(false);
        assertFalse(manager.isInterception());
    }
}
