/*
 * Runs the shared screen tests with model R15 and adds ones for inventory with additional data,
 * power changes on the search screen, the light screen and the barcode screen. Tag memory and lit
 * flags live on the InReach tags, so assertions read them there, and UHFManager.getUHFService is
 * queried to confirm that a power change reached the reader. The barcode test cycles the screen's
 * lifecycle, then checks the registered receivers, the saved scan properties and the scan result
 * text.
 */
package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemProperties;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.speedata.libuhf.UHFManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import devicesim.InReach;

/** R15: the Speedata-style UHF reader, the light screen and the scan service, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class R15Test extends RfidScreensTestBase {
    @Override
    String model() {
        return "R15";
    }

    @Test
    public void inventoryReportsAdditionalDataUntilCancelled() {
        // Four bytes are written to bank 3 at offset 0; with a length of "2" below they show as
        // eight hex digits, so one unit of length is two bytes.
        tag1.write(3, 0, InReach.hex("A1B2C3D4"), null);
        InventoryActivity activity = open(InventoryActivity.class);
        RecyclerView list = activity.findViewById(R.id.inventoryRecycle);
        String rows = inventoryWithUserData(activity, "2");
        assertTrue(rows, rows.contains(EPC1 + "\n附加数据:A1B2C3D4"));
        activity.stopScanTag(null);
        activity.cDATA(null);
        // Clearing the additional data after stopping answers with the same success toast as
        // setting it.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        activity.starScanTag(null);
        assertTrue(Device.idleUntil(3000, () -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        String after = ((TextView) list.getChildAt(0).findViewById(R.id.epcData)).getText() + "|"
                + ((TextView) list.getChildAt(1).findViewById(R.id.epcData)).getText();
        // Row order is not fixed, so EPC1's row may be first, followed by the "|" separator, or
        // last, ending the string.
        assertTrue(after, after.contains(EPC1 + "\n附加数据:|") || after.endsWith(EPC1 + "\n附加数据:"));
        activity.stopScanTag(null);
        ((TextView) activity.findViewById(R.id.et_length)).setText("");
        activity.setDATA(null);
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        // Reset so the second input-error check cannot pass on the toast left by setDATA.
        ShadowToast.reset();
        activity.cDATA(null);
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchChangesPowerWithThePickerAndTheArrows() {
        SearchActivity activity = open(SearchActivity.class);
        activity.findViewById(R.id.tv_currentPower).performClick();
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(15);
        Device.idle(200);
        // Picker item 15 is expected to read 20, both on screen and at the reader service.
        assertEquals("20", text(activity, R.id.tv_currentPower));
        assertEquals(20, UHFManager.getUHFService(RuntimeEnvironment.getApplication()).getAntennaPower());
        activity.findViewById(R.id.iv_power_up).performClick();
        Device.idle(200);
        assertEquals("21", text(activity, R.id.tv_currentPower));
        activity.findViewById(R.id.iv_power_down).performClick();
        activity.findViewById(R.id.iv_power_down).performClick();
        Device.idle(200);
        // One step up and two steps down, each of one: 20 + 1 - 2 = 19 at the service.
        assertEquals(19, UHFManager.getUHFService(RuntimeEnvironment.getApplication()).getAntennaPower());
        ((TextView) activity.findViewById(R.id.et_mailNo)).setText(EPC1);
        activity.findViewById(R.id.btn_search).performClick();
        android.widget.ImageView signal = activity.findViewById(R.id.iv_mailDirection);
        assertTrue(Device.idleUntil(3000, () -> shadowOf(signal.getDrawable()).getCreatedFromResId() == R.mipmap.signal8));
        activity.findViewById(R.id.btn_stopSearch).performClick();
    }

    @Test
    public void lightScreenListsTagsAndLightsOnlyTheTickedOnes() {
        // A third tag is added, so reading is expected to list three rows.
        InReach.addTag("E2000017221101441890AAAA", "E28011052000CCCC", -50);
        LightActivity activity = open(LightActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_read_labelList);
        TextView light = activity.findViewById(R.id.lightRead);
        light.performClick();
        assertEquals("停止点亮", light.getText().toString());
        // While reading, the button reads "stop lighting" and its background is the light4
        // drawable.
        assertEquals(R.drawable.light4, shadowOf(light.getBackground()).getCreatedFromResId());
        assertTrue(Device.idleUntil(3000, () -> list.getAdapter().getItemCount() == 3));
        light.performClick();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (InReach.Tag tag : InReach.tags) {
            // All lit flags are reset so only the lighting run below can set them.
            tag.lit = false;
        }
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_isCheck)).setChecked(true);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.cb_isCheck)).setChecked(true);
        // Rows 0 and 2 are ticked; the label of the unticked row 1 is kept to check its tag stays
        // unlit.
        String unticked = ((TextView) list.getChildAt(1).findViewById(R.id.tv_label_name)).getText().toString();
        light.performClick();
        Device.idle(1000);
        assertEquals(2, list.getAdapter().getItemCount());
        for (InReach.Tag tag : InReach.tags) {
            // Each tag is lit exactly when its EPC differs from the unticked row's label, and the
            // list keeps only the two ticked rows.
            assertEquals(!InReach.hex(tag.epc()).equals(unticked), tag.lit);
        }
        light.performClick();
        assertEquals("点亮标签", light.getText().toString());

        activity.findViewById(R.id.ll_setPower).performClick();
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(15);
        Device.idle(200);
        // The light screen's power picker maps item 15 to 20, as on the search screen.
        assertEquals("20", text(activity, R.id.power));
        activity.findViewById(R.id.ll_setSession).performClick();
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Device.idle(200);
        // The session picker shows a lowercase "s2", unlike the settings screen's "S2".
        assertEquals("s2", text(activity, R.id.session));
    }

    @Test
    public void barcodeSavesOnlyTheChangedToggleAndScansWithPrefixAndSuffix() {
        Device.launchMain();
        org.robolectric.android.controller.ActivityController<BarcodeActivity> screen = Robolectric.buildActivity(BarcodeActivity.class).setup();
        BarcodeActivity activity = screen.get();
        Device.behindBarcodeLicence();
        // The full pause-to-resume cycle comes before the receiver count, so one receiver after it
        // means resuming leaves no duplicate.
        screen.pause().stop().restart().start().resume();
        Device.behindBarcodeLicence();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction("com.se4500.onDecodeComplete")).count());
        activity.getting(null);
        Device.idle(100);
        ((ToggleButton) activity.findViewById(R.id.t_btn_vibrator)).setChecked(true);
        ((TextView) activity.findViewById(R.id.prefix)).setText("[");
        ((TextView) activity.findViewById(R.id.suffix)).setText("]");
        activity.setting(null);
        assertEquals("[", SystemProperties.get("persist.scan.prefix"));
        // The get with a default means sound and picture may be unset or "false"; either way only
        // the changed vibrator toggle is saved as "true".
        assertEquals("false", SystemProperties.get("persist.scan.sound", "false"));
        assertEquals("true", SystemProperties.get("persist.scan.vibrator"));
        assertEquals("false", SystemProperties.get("persist.scan.picture", "false"));
        InReach.barcode = "R15-LABEL";
        activity.starScan(null);
        Device.idle(200);
        // The scanned text is wrapped in the saved prefix and suffix.
        assertEquals("[R15-LABEL]", text(activity, R.id.test));
        activity.openService(null);
        activity.starScan(null);
        Device.idle(200);
        // After openService the same scan leaves the result field empty.
        assertEquals("", text(activity, R.id.test));
    }
}
