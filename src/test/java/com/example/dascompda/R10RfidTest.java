/*
 * Runs the shared screen tests of RfidScreensTestBase with model R10 and adds R10-specific ones,
 * where reader replies travel as broadcasts that the test can count or send itself. Inventory is
 * toggled by a key event and each tag is expected as one row, with its TID on a second line.
 * Search is checked through the drawable resource of the signal image and the tip text, and
 * through the handler and timer left after destroy. Settings are driven through dialogs filled
 * with Device.type and Device.choose and confirmed with the positive button, then checked by the
 * text each field shows.
 */
package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import devicesim.InReach;

/** The RFID screens on R10, whose reader is the RFID service app, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class R10RfidTest extends RfidScreensTestBase {
    @Override
    String model() {
        // setUp in the base class passes this model to Device.setUp before each test.
        return "R10";
    }

    @Test
    public void inventoryListsEachTagOnceWithTidThenClearsAndStops() {
        InventoryActivity activity = open(InventoryActivity.class);
        // Set before scanning; the first row checked below is expected to carry a TID line.
        MainActivity.rfidModuleController.setRFIDConfig(4, 1);
        android.view.KeyEvent scanKey = new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, 0, 0, 0, 0, 261);
        // The first argument is 0, so the toggle the test expects has to come from the event's own
        // key code.
        activity.onKeyDown(0, scanKey);
        // While scanning, the start button is disabled; the second key press below enables it
        // again.
        assertFalse(activity.findViewById(R.id.start_read).isEnabled());
        RecyclerView list = activity.findViewById(R.id.inventoryRecycle);
        assertTrue(Device.idleUntil(3000, () -> list.getAdapter().getItemCount() == 2));
        // Recorded broadcasts are cleared so only the inventory-end replies of the next 500 ms are
        // counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long rounds = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.talrovik.rfid.reply.inventorytagend".equals(intent.getAction())).count();
        // At the bound of 6 rounds in 500 ms a new round starts about every 83 ms; more would mean
        // rounds are not being paced.
        assertTrue(rounds + " rounds in 0.5 s", rounds <= 6);
        // Many rounds have passed by now, yet the list still holds two rows, so repeated reads of
        // a tag add no row.
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        // Measuring and laying out the RecyclerView creates its child views; getChildAt needs
        // them.
        list.layout(0, 0, 480, 800);
        assertEquals(EPC1 + "\nTID:E28011052000AAAA", ((TextView) list.getChildAt(0).findViewById(R.id.epcData)).getText().toString());
        android.content.Intent noEpcTid = new android.content.Intent("com.talrovik.rfid.reply.inventorytag")
                .putExtra("epc", InReach.hex("E2000017221101441890EEEE")).putExtra("tid", InReach.hex("E28011052000CCCC"));
        RuntimeEnvironment.getApplication().sendBroadcast(noEpcTid);
        // The same reply is sent twice and only one row is expected to be added, taking the count
        // from 2 to 3.
        RuntimeEnvironment.getApplication().sendBroadcast(noEpcTid);
        assertTrue(Device.idleUntil(1000, () -> list.getAdapter().getItemCount() == 3));
        // Clearing empties the list at once, while scanning is still on.
        activity.CloseTag(null);
        assertEquals(0, list.getAdapter().getItemCount());
        activity.onKeyDown(0, scanKey);
        assertTrue(activity.findViewById(R.id.start_read).isEnabled());
        Device.idle(500);
        // 500 ms after the stop the list is still empty, so no round is left running that could
        // refill it.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchShowsTheSignalOfTheWantedTagOnly() {
        SearchActivity activity = open(SearchActivity.class);
        ImageView signal = activity.findViewById(R.id.iv_mailDirection);
        ((TextView) activity.findViewById(R.id.et_mailNo)).setText(EPC1);
        activity.findViewById(R.id.btn_search).performClick();
        // EPC1 was added at RSSI -45, and on R10 that is expected to show the signal8 image and
        // the tag-found tip.
        assertTrue(Device.idleUntil(2000, () -> shadowOf(signal.getDrawable()).getCreatedFromResId() == R.mipmap.signal8));
        assertEquals("已找到标签", text(activity, R.id.tv_tip));
        Device.idle(500);
        android.media.SoundPool beeper = org.robolectric.util.ReflectionHelpers.getField(
                com.prirotix.rfid.PlaySoundPool.getPlaySoundPool(activity), "soundPool");
        // The found tag also makes the singleton pool play its ding resource within the next 500
        // ms.
        assertTrue(shadowOf(beeper).wasResourcePlayed(R.raw.ding));
        activity.findViewById(R.id.btn_stopSearch).performClick();
        Device.idle(100);
        assertEquals("已停止搜索", text(activity, R.id.tv_tip));
        activity.findViewById(R.id.btn_search).performClick();
        assertTrue(Device.idleUntil(2000, () -> shadowOf(signal.getDrawable()).getCreatedFromResId() == R.mipmap.signal8));
        assertEquals("已找到标签", text(activity, R.id.tv_tip));
        // Removing tag1 from the simulated reader while search runs is expected to drop the signal
        // to signal0 within 8 s, and adding it back restores signal8.
        InReach.tags.remove(tag1);
        assertTrue(Device.idleUntil(8000, () -> shadowOf(signal.getDrawable()).getCreatedFromResId() == R.mipmap.signal0));
        InReach.tags.add(tag1);
        assertTrue(Device.idleUntil(2000, () -> shadowOf(signal.getDrawable()).getCreatedFromResId() == R.mipmap.signal8));
        activity.findViewById(R.id.btn_stopSearch).performClick();

        ((TextView) activity.findViewById(R.id.et_mailNo)).setText("E20000172211014418900000");
        activity.findViewById(R.id.btn_search).performClick();
        Device.idle(1000);
        // An EPC that no tag carries keeps the image at signal0 after a full second.
        assertEquals(R.mipmap.signal0, shadowOf(signal.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.btn_stopSearch).performClick();

        ((TextView) activity.findViewById(R.id.et_mailNo)).setText("");
        activity.findViewById(R.id.btn_search).performClick();
        // An empty EPC is refused with a dialog asking for one instead of starting search.
        assertEquals("请输入EPC", ((TextView) Device.dialog().findViewById(android.R.id.message)).getText().toString());
        screen.pause();
        // Pausing the screen dismisses that dialog.
        assertFalse(Device.dialog().isShowing());
        screen.stop().destroy();
        android.os.Handler handler = ReflectionHelpers.getField(activity, "handler");
        // After destroy the handler holds no pending soundRunnable.
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(activity, "soundRunnable")));
        java.util.Timer watchdog = ReflectionHelpers.getField(activity, "timer");
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which is how
        // the test shows destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> watchdog.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void settingsReadAndSetTheReaderParameters() {
        // Set before the screen opens, so the values read back must come from the simulated
        // reader.
        InReach.temperature = 41;
        InReach.handleBattery = 55;
        RFIDSettingActivity activity = open(RFIDSettingActivity.class);
        assertEquals("软件版本:v1.0", text(activity, R.id.tv_version));
        activity.getTemperature();
        activity.getHandlerBettery();
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.temperature).equals("41℃")
                && text(activity, R.id.HandlerBettery).equals("55%")));
        activity.setPower(null);
        assertEquals("功率设置", shadowOf(Device.dialog()).getTitle().toString());
        Device.type(R.id.fix, "99999999999");
        Device.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(50);
        // "99999999999" has eleven digits and is larger than the int maximum 2147483647, and the
        // dialog answers with the input-error toast.
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        activity.setPower(null);
        Device.type(R.id.fix, "25");
        Device.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.powerInfo).equals("25")));
        activity.setSession(null);
        Device.choose(R.id.rb_s2);
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.session).equals("S2")));
        activity.setRegion(null);
        Device.choose(R.id.EUROPE);
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.message).equals("频段设置成功")));
        activity.setQ(null);
        Device.type(R.id.fix, "6");
        Device.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.qValue).equals("6")));
        ((android.widget.ToggleButton) activity.findViewById(R.id.t_btn_enableTID)).setChecked(true);
        activity.getEnableTID();
        Device.idle(200);
        // The toggle is still checked after getEnableTID reads the setting back from the reader.
        assertTrue(((android.widget.ToggleButton) activity.findViewById(R.id.t_btn_enableTID)).isChecked());
        ((android.widget.ToggleButton) activity.findViewById(R.id.t_btn_sound)).setChecked(true);
        // Only the toggle changes here; the buzzer success message shows without any button press.
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.message).equals("蜂鸣器设置成功")));
        activity.setRssiRange(null);
        Device.type(R.id.minRssiInfo, "-70");
        Device.type(R.id.maxRssiInfo, "-20");
        Device.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The range is shown as -70.0~-20.0, so the typed integers come back formatted as
        // decimals.
        assertTrue(Device.idleUntil(2000, () -> text(activity, R.id.RSSIInfo).equals("-70.0~-20.0")));
        activity.openAnts(null);
        activity.getAntennasEnable(null);
        Device.idle(200);
        assertTrue(((android.widget.CheckBox) Device.dialog().findViewById(R.id.cb_ant4)).isChecked());
        // Ant3 and ant4 are ticked from the state the reader reports after getAntennasEnable.
        assertTrue(((android.widget.CheckBox) Device.dialog().findViewById(R.id.cb_ant3)).isChecked());
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent("com.talrovik.rfid.reply.checkantennasenable")
                .putExtra("antEnable", new int[]{1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        Device.idle(100);
        assertFalse(((android.widget.CheckBox) Device.dialog().findViewById(R.id.cb_ant3)).isChecked());
        ((android.widget.CheckBox) Device.dialog().findViewById(R.id.cb_ant5)).setChecked(true);
        activity.setAntennasEnable(null);
        // Ticking ant5, which the reader does not report, is refused with a toast before anything
        // is set.
        assertEquals("ant5 not connected!", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) Device.dialog().findViewById(R.id.cb_ant5)).setChecked(false);
        activity.setAntennasEnable(null);
        Device.idle(200);
        assertEquals("set success!", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.CheckAntennasEnable);
    }
}
