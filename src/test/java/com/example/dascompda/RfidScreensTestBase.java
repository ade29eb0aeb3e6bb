/*
 * Base class for the per-model screen tests: each subclass names a model, and setUp passes it to
 * Device.setUp and adds two tags to InReach, tag1 with EPC1 at RSSI -45 and one with EPC2 at -80.
 * open() launches MainActivity, builds the wanted screen, idles, calls Device.behindRfidLicence()
 * and keeps the controller in screen for later lifecycle steps. The read/write and lock tests here
 * run once for each subclass, through helpers that fill dialog fields with Device.type, press a
 * button and idle until a result shows.
 */
package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import devicesim.InReach;

/** What the RFID screens do alike on every reader backend, behind the licence check. */
public abstract class RfidScreensTestBase {
    /**
     * Twenty-four hex digits, which is twelve bytes, the size of the byte[12] arguments passed to
     * the controller's calls.
     */
    static final String EPC1 = "E2000017221101441890ABCD";
    static final String EPC2 = "300833B2DDD9014000000001";
    /**
     * Kept so tests can read and write its memory, check its lit flag and remove every other tag.
     */
    InReach.Tag tag1;

    @Before
    public void setUp() {
        Device.setUp(model());
        tag1 = InReach.addTag(EPC1, "E28011052000AAAA", -45);
        InReach.addTag(EPC2, "E28011052000BBBB", -80);
    }

    abstract String model();

    /** The screen that open started, for its later lifecycle steps. */
    ActivityController<? extends Activity> screen;

    <T extends Activity> T open(Class<T> type) {
        // MainActivity is launched first; tests then reach the reader through
        // MainActivity.rfidModuleController, which the launch fills.
        Device.launchMain();
        ActivityController<T> started = Robolectric.buildActivity(type).setup();
        screen = started;
        T activity = started.get();
        Device.idle(200);
        // The licence step comes after the screen is set up and idled; calls made after it get
        // reader results instead of early returns.
        Device.behindRfidLicence();
        return activity;
    }

    /** Sets user memory of the given length as additional data, then lists both tags' rows. */
    static String inventoryWithUserData(InventoryActivity activity, String words) {
        activity.openBank(null);
        Device.choose(R.id.rb_user);
        activity.openDataLong(null);
        Device.type(R.id.fix, words);
        Device.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        activity.setDATA(null);
        // The success toast must be the latest one at this point, straight after setDATA with no
        // idle.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        activity.starScanTag(null);
        RecyclerView list = activity.findViewById(R.id.inventoryRecycle);
        assertTrue(Device.idleUntil(3000, () -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Both rows are joined with "|" because their order is not fixed; callers check for their
        // text with contains.
        return ((TextView) list.getChildAt(0).findViewById(R.id.epcData)).getText() + "|"
                + ((TextView) list.getChildAt(1).findViewById(R.id.epcData)).getText();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        return ((TextView) Device.dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void readWritePicksATagWritesHexAndGbkAndANewEpc() {
        // Only tag1 is left, so every scan here can only find EPC1.
        InReach.tags.removeIf(tag -> tag != tag1);
        ReadAndWriteActivity activity = open(ReadAndWriteActivity.class);
        activity.WR_starScanTag(null);
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.epcData).equals(EPC1)));
        activity.findViewById(R.id.epcData).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long click on the EPC field copies its text to the clipboard.
        assertEquals(EPC1, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.readLight(null);
        assertTrue(Device.idleUntil(2000, () -> tag1.lit));

        activity.openBank(null);
        Device.choose(R.id.rb_user);
        assertEquals("User", text(activity, R.id.tv_bank));
        write(activity, "0", "99999999999", "11223344", R.id.writeTag);
        // An eleven-digit word count is over the int range and the write dialog answers with the
        // input-error toast; the read dialog does the same for the address below.
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        activity.openRead(null);
        Device.type(R.id.et_readStartAddress, "99999999999");
        Device.type(R.id.et_readBlock, "2");
        Device.dialog().findViewById(R.id.readTag).performClick();
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        // The refused read leaves its dialog open, so it is dismissed before the next helper opens
        // one.
        Device.dialog().dismiss();
        write(activity, "0", "2", "11223344", R.id.writeTag);
        // Two words at offset 0 of bank 3 hold the four bytes of "11223344".
        assertTrue(Device.idleUntil(2000, () -> "11223344".equals(InReach.hex(tag1.read(3, 0, 2, null)))));
        assertEquals("11223344", read(activity));

        activity.openType(null);
        Device.choose(R.id.rb_gbk);
        write(activity, "0", "2", "中文", R.id.writeTag);
        // In GBK the two characters fill the same two words, four bytes.
        assertTrue(Device.idleUntil(2000, () -> "D6D0CEC4".equals(InReach.hex(tag1.read(3, 0, 2, null)))));
        assertEquals("中文", read(activity));

        activity.openType(null);
        Device.choose(R.id.rb_hex);
        activity.openBank(null);
        Device.choose(R.id.rb_epc);
        // The write starts at word 2 of the EPC bank and covers six words, twelve bytes, the whole
        // new 24-digit EPC.
        write(activity, "2", "6", "E2000017221101441890FFFF", R.id.simpleWrite);
        assertTrue(Device.idleUntil(2000, () -> InReach.find(InReach.hex("E2000017221101441890FFFF")) != null));
        activity.WR_starScanTag(null);
        // Scanning again is expected to show the new EPC in place of EPC1.
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.epcData).equals("E2000017221101441890FFFF")));
    }

    private static void write(ReadAndWriteActivity activity, String address, String words, String data, int button) {
        activity.openWrite(null);
        Device.type(R.id.et_readStartAddress, address);
        Device.type(R.id.et_readBlock, words);
        Device.type(R.id.write_data, data);
        Device.dialog().findViewById(button).performClick();
        // The idle lets the write finish before the dialog is dismissed, so the next step opens a
        // fresh one.
        Device.idle(300);
        Device.dialog().dismiss();
    }

    private static String read(ReadAndWriteActivity activity) {
        activity.openRead(null);
        Device.type(R.id.et_readStartAddress, "0");
        Device.type(R.id.et_readBlock, "2");
        Device.dialog().findViewById(R.id.readTag).performClick();
        // The wait's result is ignored, so a read that shows nothing within 2 s returns an empty
        // string and fails at the caller's comparison.
        Device.idleUntil(2000, () -> !dialogText(R.id.read_data).isEmpty());
        String data = dialogText(R.id.read_data);
        Device.dialog().dismiss();
        return data;
    }

    @Test
    public void lockNeedsTheAccessPasswordAndAChangedOneIsThenRequired() {
        InReach.tags.removeIf(tag -> tag != tag1);
        LockActivity activity = open(LockActivity.class);
        activity.LStarScanTag(null);
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.readData).equals(EPC1)));
        assertEquals("failed", lock(activity, "12345678"));
        // Locking fails with an access password the tag does not hold and succeeds with the one it
        // holds.
        assertEquals("success", lock(activity, "00000000"));

        activity.updatePassword(null);
        Device.type(R.id.oldPassword, "00000000");
        Device.type(R.id.newPassword, "12345678");
        Device.dialog().findViewById(R.id.upPassword).performClick();
        Device.idle(300);
        assertEquals("write succeed!", ShadowToast.getTextOfLatestToast());
        // With the password changed, a write to bank 1 at word 2 without one is refused.
        assertFalse(tag1.write(1, 2, InReach.hex("1111"), null));
        // The old password no longer locks.
        assertEquals("failed", lock(activity, "00000000"));
        ((TextView) activity.findViewById(R.id.Password)).setText("12345678");
        activity.unlockTag(null);
        // Unlocking with the new password makes that same password-less write succeed again.
        assertTrue(Device.idleUntil(2000, () -> tag1.write(1, 2, InReach.hex("1111"), null)));
    }

    private static String lock(LockActivity activity, String password) {
        // Reset so a toast from an earlier step cannot pass for this lock's result.
        ShadowToast.reset();
        ((TextView) activity.findViewById(R.id.Password)).setText(password);
        activity.lockTag(null);
        Device.idleUntil(2000, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
