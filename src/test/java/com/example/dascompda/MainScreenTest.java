/*
 * Launches MainActivity through the Device helpers and checks what the main screen does on start
 * and from its buttons. On start it requests all-files access, shows one connection toast per
 * module in RFID-then-barcode order, and writes a log into a folder named for today's date while
 * removing an older dated folder. Other tests check that M40 refuses the RFID-only screens, that
 * the language switch stores a setting and relaunches MainActivity, and that reset and
 * serial-number actions toast their results.
 */
package com.example.dascompda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Switch;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Both the folders made before launch and the log checked after it live under this directory.
     */
    private static File logDir() {
        return new File(Environment.getExternalStorageDirectory(), "Download/DasLog/demo");
    }

    @Test
    public void startConnectsBothModulesAndLogsIntoTodaysFolderPruningOldOnes() throws Exception {
        Device.setUp("R10");
        File old = new File(logDir(), "20200101");
        File other = new File(logDir(), "notes");
        // One folder is named like a date and one is not; after launch only the dated one is
        // expected to be gone.
        assertTrue(old.mkdirs() && other.mkdirs());
        Device.launchMain();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Device.storageRequest.getAction());
        // Both modules fail to connect on launch because no licence step has run; the RFID toast
        // comes before the barcode one.
        assertEquals("RFID模块:连接失败:授权文件不存在或无法读取", Device.toasts().get(0));
        assertEquals("条码模块:连接失败:授权文件不存在或无法读取", Device.toasts().get(1));
        // Today's folder is named with the yyyyMMdd pattern, the same pattern as the "20200101"
        // folder that is pruned.
        File today = new File(logDir(), new SimpleDateFormat("yyyyMMdd").format(new Date()));
        File[] logs = today.listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The log text is passed as the assertion message, so a failure prints the whole log.
        assertTrue(log, log.contains("app版本号:1.0") && log.contains("进入 connect"));
        assertFalse(old.exists());
        assertTrue(other.exists());
    }

    @Test
    public void m40StartsWithoutRfidDialogAndGatesRfidScreens() {
        Device.setUp("M40");
        MainActivity activity = Device.launchMain();
        assertEquals("RFID模块:连接失败:该设备没有RFID模块", Device.toasts().get(0));
        // Inventory, light and reset each answer with the same M40 refusal toast instead of
        // opening anything.
        activity.gotoInventoryActivity(null);
        assertEquals("M40不支持此功能", ShadowToast.getTextOfLatestToast());
        activity.gotoLightActivity(null);
        assertEquals("M40不支持此功能", ShadowToast.getTextOfLatestToast());
        activity.refreshRFIDModule(null);
        assertEquals("M40不支持此功能", ShadowToast.getTextOfLatestToast());
        activity.gotoSearchActivity(null);
        // Search is not gated on M40; the next started intent is checked for SearchActivity.
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.getSN(null);
        assertEquals(Device.SERIAL, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageSwitchRelaunchesIntoEnglishAndBack() {
        Device.setUp("R10");
        MainActivity activity = Device.launchMain();
        ((Switch) activity.findViewById(R.id.switch_language)).setChecked(true);
        // Checking the switch stores "en" under the "language" key and starts MainActivity again;
        // the test launches a fresh instance to see the English labels.
        assertEquals("en", SharedUtils.getInstance(activity).getString("language"));
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        MainActivity english = Device.launchMain();
        assertTrue(Device.texts(english.getWindow().getDecorView()).contains("Barcode scan"));
        Switch language = english.findViewById(R.id.switch_language);
        assertTrue(language.isChecked());
        language.setChecked(false);
        // Unchecking in the English instance stores "zh", and the next launch shows the Chinese
        // label again.
        assertEquals("zh", SharedUtils.getInstance(activity).getString("language"));
        assertTrue(Device.texts(Device.launchMain().getWindow().getDecorView()).contains("条码扫描"));
    }

    @Test
    public void resetOnR10ReportsSuccessBehindTheLicence() {
        Device.setUp("R10");
        MainActivity activity = Device.launchMain();
        Device.behindRfidLicence();
        activity.refreshRFIDModule(null);
        // The reset result toast only appears after idling, so the check follows a 200 ms wait.
        Device.idle(200);
        assertEquals("复位成功", ShadowToast.getTextOfLatestToast());
        activity.getSN(null);
        assertEquals(Device.SERIAL, ShadowToast.getTextOfLatestToast());
    }
}
