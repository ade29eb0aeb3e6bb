/*
 * Drives every screen twice under Robolectric: first with no stored language, then after choosing
 * English. The R10 model is set up before any activity starts, and the main screen must show
 * Chinese. allScreens builds each activity, checks one label among its window's texts and runs
 * each dialog opener through opened. opened demands exactly one new dialog and then dismisses it.
 * Picking English in SettingActivity must store "en" and start another activity. After that, a
 * relaunched main screen and every other screen must show English labels.
 */
package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/** Every screen and every dialog opens in the stored language; the choice survives a restart. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Builds the activity through its full lifecycle and fails, naming the class, when label is
     * not among the texts of its window. It then hands the activity to dialogs to exercise that
     * screen's openers.
     */
    private static <T extends Activity> void screen(Class<T> type, String label, Consumer<T> dialogs) {
        T activity = Robolectric.buildActivity(type).setup().get();
        Device.idle(100);
        assertTrue(type.getSimpleName() + " lacks " + label, Device.texts(activity.getWindow().getDecorView()).contains(label));
        dialogs.accept(activity);
    }

    /**
     * Compares the count of shown dialogs before and after open, so an opener that shows no dialog
     * or two dialogs fails. The newest dialog is dismissed so the next opener starts with no
     * dialog on top.
     */
    private static void opened(Runnable open) {
        int before = ShadowDialog.getShownDialogs().size();
        open.run();
        Device.idle(50);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void allScreens(boolean english) {
        screen(BarcodeActivity.class, english ? "Prefix" : "前缀", a -> {
            // The cast selects setMode's overload that takes a View for the null argument.
            opened(() -> a.setMode((View) null));
            opened(() -> a.openPrefix(null));
        });
        screen(InventoryActivity.class, english ? "Clear" : "清空", a -> {
            opened(() -> a.openStart(null));
            opened(() -> a.openBank(null));
            opened(() -> a.openDataLong(null));
            opened(() -> a.openPassword(null));
        });
        screen(ReadAndWriteActivity.class, english ? "Memory bank" : "操作区域", a -> {
            opened(() -> a.openBank(null));
            opened(() -> a.openType(null));
            opened(() -> a.openWrite(null));
            opened(() -> a.openRead(null));
        });
        screen(LockActivity.class, english ? "Unlock" : "解锁", a -> {
            opened(() -> a.openBank(null));
            opened(() -> a.updatePassword(null));
        });
        // Here the dialog is reached by clicking the view, so the click listener set on that view
        // is what gets tested.
        screen(SearchActivity.class, english ? "Search" : "搜索",
                a -> opened(() -> a.findViewById(R.id.tv_currentPower).performClick()));
        screen(RFIDSettingActivity.class, english ? "Power" : "功率", a -> {
            opened(() -> a.setQ(null));
            opened(() -> a.setPower((View) null));
            opened(() -> a.setRssiRange((View) null));
            opened(() -> a.setSession((View) null));
            opened(() -> a.openAnts(null));
            opened(() -> a.setRegion((View) null));
        });
        screen(LightActivity.class, english ? "Light tags" : "点亮标签",
                a -> opened(() -> a.findViewById(R.id.ll_setPower).performClick()));
        // The settings screen shows the name of the current language, so the expected label flips
        // with the choice.
        screen(SettingActivity.class, english ? "English" : "中文",
                a -> opened(() -> a.findViewById(R.id.tv_language).performClick()));
    }

    @Test
    public void everyScreenOpensInTheChosenLanguage() {
        Device.setUp("R10");
        assertTrue(Device.texts(Device.launchMain().getWindow().getDecorView()).contains("条码扫描"));
        allScreens(false);

        // A fresh settings screen opens the language dialog. Choosing English must store "en"
        // under "language" and must start another activity.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_language).performClick();
        Device.choose(R.id.radiobutton_en);
        assertEquals("en", SharedUtils.getInstance(settings).getString("language"));
        assertNotNull(org.robolectric.Shadows.shadowOf(settings.getApplication()).getNextStartedActivity());

        // A relaunched main screen must now pick up the stored English choice.
        assertTrue(Device.texts(Device.launchMain().getWindow().getDecorView()).contains("Barcode scan"));
        allScreens(true);
    }
}
