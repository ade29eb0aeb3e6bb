/*
 * Runs the shared screen tests with model R20 and adds ones for its polling inventory thread, the
 * settings screen's numeric setters, search stop, the barcode screen's unsupported options and the
 * main screen's refused reset. The controller's mInventoryThread and mInventoryStart fields are
 * read by reflection to see that a stop ends the polling; renaming them breaks these tests.
 */
package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import devicesim.InReach;

/** R20: the Seuic-style reader polled by the controller's thread, and its scanner. */
@RunWith(RobolectricTestRunner.class)
public class R20Test extends RfidScreensTestBase {
    @Override
    String model() {
        return "R20";
    }

    @Test
    public void inventoryListsTagsWithAdditionalDataOnceAndItsThreadEnds() {
        // Two bytes in bank 3, shown below as "0102" for a length of "1", one unit of two bytes.
        tag1.write(3, 0, InReach.hex("0102"), null);
        InventoryActivity activity = open(InventoryActivity.class);
        RecyclerView list = activity.findViewById(R.id.inventoryRecycle);
        String rows = inventoryWithUserData(activity, "1");
        Device.idle(500);
        // After another 500 ms of polling there are still two rows, so repeated reads add none.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(rows, rows.contains(EPC1 + "\n附加数据:0102"));
        // The thread is captured before the stop, because the stop is expected to set the field to
        // null at once.
        Thread poller = ReflectionHelpers.getField(MainActivity.rfidModuleController, "mInventoryThread");
        activity.stopScanTag(null);
        assertNull(ReflectionHelpers.getField(MainActivity.rfidModuleController, "mInventoryThread"));
        // With the field already cleared, the captured thread is still expected to finish within 1
        // s.
        assertTrue(Device.idleUntil(1000, () -> !poller.isAlive()));
    }

    @Test
    public void settingsReadTemperatureBatteryAndSetPowerSessionRegion() {
        InReach.temperature = 41;
        RFIDSettingActivity activity = open(RFIDSettingActivity.class);
        activity.getTemperature();
        activity.getHandlerBettery();
        activity.getRegion();
        Device.idle(100);
        assertEquals("41℃", text(activity, R.id.temperature));
        // The battery level is expected to read 80% without this test setting
        // InReach.handleBattery.
        assertEquals("80%", text(activity, R.id.HandlerBettery));
        assertEquals("中国920MHz", text(activity, R.id.region));
        // The int overloads are called directly instead of through dialogs; each set is read back
        // by the matching get before the 100 ms idle.
        activity.setPower(18);
        activity.getPower(null);
        activity.setSession(3);
        activity.getSession();
        activity.setRegion(1);
        activity.getRegion();
        Device.idle(100);
        assertEquals("18", text(activity, R.id.powerInfo));
        assertEquals("S3", text(activity, R.id.session));
        // Region 1 is expected to read back as North America.
        assertEquals("北美", text(activity, R.id.region));
        activity.setPower(40);
        Device.idle(100);
        // A power of 40 is rejected and answered with a refusal toast.
        assertEquals("设置被拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchStopsThePollingThread() {
        SearchActivity activity = open(SearchActivity.class);
        ((TextView) activity.findViewById(R.id.et_mailNo)).setText(EPC1);
        activity.findViewById(R.id.btn_search).performClick();
        android.widget.ImageView signal = activity.findViewById(R.id.iv_mailDirection);
        // The same tag at RSSI -45 is expected to show signal1 on R20 while R10 and R15 expect
        // signal8, so the image mapping differs by backend.
        assertTrue(Device.idleUntil(3000, () -> shadowOf(signal.getDrawable()).getCreatedFromResId() == R.mipmap.signal1));
        activity.findViewById(R.id.btn_stopSearch).performClick();
        // After the stop click the controller's start flag must be false.
        assertFalse(ReflectionHelpers.<Boolean>getField(MainActivity.rfidModuleController, "mInventoryStart"));
    }

    @Test
    public void barcodeShowsScanWithPrefixAndSuffixAndNoPictureOrMode() {
        Device.launchMain();
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        Device.behindBarcodeLicence();
        // The scan mode row is hidden on R20.
        assertEquals(View.GONE, activity.findViewById(R.id.scanModel).getVisibility());
        ((TextView) activity.findViewById(R.id.prefix)).setText("(");
        ((TextView) activity.findViewById(R.id.suffix)).setText(")");
        activity.setting(null);
        activity.getting(null);
        // Setting and then getting round-trips the prefix through the scanner.
        assertEquals("(", text(activity, R.id.prefix));
        InReach.barcode = "R20-LABEL";
        activity.starScan(null);
        Device.idle(200);
        assertEquals("(R20-LABEL)", text(activity, R.id.test));
        // The cast picks the View overload of setMode, which opens the choice that mode1 is picked
        // from.
        activity.setMode((View) null);
        Device.choose(R.id.mode1);
        // Both the mode choice and the picture option answer in the result field that R20 does not
        // support them.
        assertEquals("R20不支持", text(activity, R.id.test));
        activity.setPicture();
        assertEquals("R20不支持", text(activity, R.id.test));
    }

    @Test
    public void mainScreenShowsTheSerialAndRefusesReset() {
        MainActivity activity = Device.launchMain();
        activity.getSN(null);
        assertEquals(Device.SERIAL, ShadowToast.getTextOfLatestToast());
        activity.refreshRFIDModule(null);
        assertEquals("R20不支持此功能", ShadowToast.getTextOfLatestToast());
        // Refusing the reset leaves the controller in place.
        assertNotNull(MainActivity.rfidModuleController);
    }
}
