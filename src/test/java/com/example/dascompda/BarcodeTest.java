/*
 * Robolectric tests of BarcodeActivity on the R10 and D-6500 models, plus the main screen's
 * refusals on D-6500. Each test calls Device.setUp and launchMain first. open then builds the
 * barcode screen, requires the licence-failure toast, and has Device.behindBarcodeLicence put the
 * scanner backend back. A test sets InReach.barcode before starScan to choose the code that comes
 * back. It calls Device.idle so the result reaches the views before it asserts.
 */
package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import devicesim.InReach;

/** The barcode screen per scanner backend, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    /**
     * Kept in a field so the R10 test can later run the activity through pause, stop and restart.
     */
    private ActivityController<BarcodeActivity> controller;

    private BarcodeActivity open(String model) {
        Device.setUp(model);
        Device.launchMain();
        controller = Robolectric.buildActivity(BarcodeActivity.class).setup();
        Device.idle(100);
        // The failure toast is asserted before the backend is restored, so a check that did not
        // fail stops the test here.
        assertTrue(Device.toasts().contains("条码模块:连接失败:授权文件不存在或无法读取"));
        Device.behindBarcodeLicence();
        return controller.get();
    }

    private static String text(BarcodeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Enters prefix, suffix, sound off and a scan mode on the screen and saves them. */
    private static void saveSettings(BarcodeActivity activity, int mode) {
        // Each text is confirmed right after it is typed, because Device.dialog and type only
        // reach the dialog shown last.
        activity.openPrefix(null);
        Device.type(R.id.fix, "<");
        Device.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        activity.openSuffix(null);
        Device.type(R.id.fix, ">");
        Device.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ((ToggleButton) activity.findViewById(R.id.t_btn_sound)).setChecked(true);
        ((ToggleButton) activity.findViewById(R.id.t_btn_sound)).setChecked(false);
        ((ToggleButton) activity.findViewById(R.id.t_btn_vibrator)).setChecked(true);
        // Passing 0 skips the mode dialog and keeps the scan mode the screen already had.
        if (mode != 0) {
            activity.setMode((View) null);
            Device.choose(mode);
        }
        activity.setting(null);
        Device.idle(100);
        ((TextView) activity.findViewById(R.id.prefix)).setText("");
        ((ToggleButton) activity.findViewById(R.id.t_btn_sound)).setChecked(true);
        ((ToggleButton) activity.findViewById(R.id.t_btn_vibrator)).setChecked(false);
        // Before this reload the prefix was blanked and both toggles flipped on screen. The checks
        // after saveSettings therefore pass only if getting brings back the saved values.
        activity.getting(null);
        Device.idle(100);
    }

    @Test
    public void r10SavesSettingsAndShowsAScanWithPrefixAndSuffix() {
        BarcodeActivity activity = open("R10");
        // R10 shows the save control; the D-6500 test expects it to be gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save).getVisibility());
        saveSettings(activity, R.id.mode3);
        assertEquals("<", text(activity, R.id.prefix));
        assertEquals(">", text(activity, R.id.suffix));
        assertFalse(((ToggleButton) activity.findViewById(R.id.t_btn_sound)).isChecked());
        assertEquals("连续扫描", text(activity, R.id.model));
        assertTrue(((ToggleButton) activity.findViewById(R.id.t_btn_picture)).isChecked());
        InReach.barcode = "6901234567892";
        activity.starScan(null);
        Device.idle(100);
        // The saved prefix and suffix wrap the raw code, so 6901234567892 comes back as
        // <6901234567892>.
        assertEquals("<6901234567892>", text(activity, R.id.test));
        // Toggling the service changes the button text, and with the service off a further
        // starScan leaves the result empty.
        activity.openService(null);
        assertEquals("打开扫描服务", text(activity, R.id.service));
        activity.starScan(null);
        Device.idle(100);
        assertEquals("", text(activity, R.id.test));

        // After a full stop and restart, a scan broadcast on com.scanner.broadcast must still not
        // reach the result while the service stays off.
        controller.pause().stop().restart().start().resume();
        Device.idle(100);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.scanner.broadcast").putExtra("data", "AFTER"));
        Device.idle(100);
        assertEquals("", text(activity, R.id.test));
    }

    @Test
    public void d6500SavesSettingsAndShowsAScanWithPrefixAndSuffix() {
        BarcodeActivity activity = open("D-6500");
        assertEquals(View.GONE, activity.findViewById(R.id.save).getVisibility());
        saveSettings(activity, R.id.mode2);
        assertEquals("<", text(activity, R.id.prefix));
        assertEquals(">", text(activity, R.id.suffix));
        assertFalse(((ToggleButton) activity.findViewById(R.id.t_btn_sound)).isChecked());
        assertEquals("延时扫描", text(activity, R.id.model));
        assertTrue(((ToggleButton) activity.findViewById(R.id.t_btn_vibrator)).isChecked());
        InReach.barcode = "ABC-123";
        activity.starScan(null);
        Device.idle(100);
        assertEquals("<ABC-123>", text(activity, R.id.test));
        // A stop followed by a new start must deliver the same code again.
        activity.stopScan(null);
        activity.starScan(null);
        Device.idle(100);
        assertEquals("<ABC-123>", text(activity, R.id.test));
    }

    @Test
    public void d6500RefusesRfidScreensAndShowsTheDeviceSerial() {
        Device.setUp("D-6500");
        MainActivity activity = Device.launchMain();
        // D-6500 launches with exactly one toast shown.
        assertEquals(1, Device.toasts().size());
        activity.gotoSearchActivity(null);
        assertEquals("D-6500不支持此功能", ShadowToast.getTextOfLatestToast());
        activity.gotoReadAndWriteActivity(null);
        assertEquals("D-6500不支持此功能", ShadowToast.getTextOfLatestToast());
        activity.getSN(null);
        assertEquals(Device.SERIAL, ShadowToast.getTextOfLatestToast());
        // The RFID controller stays null on this model.
        assertTrue(MainActivity.rfidModuleController == null);
    }
}
