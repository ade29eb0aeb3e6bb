/*
 * Test helpers that make the Robolectric application look like a given device model and then drive
 * its screens. setUp must run first in each test, since it resets shared statics and registers
 * what the app later reaches through the system. launchMain starts MainActivity and answers its
 * storage request. The two behind methods then put backend handles back into the controllers by
 * reflection once the licence check has failed. The idle helpers pump the main looper, and the
 * remaining helpers read or operate whatever dialog, toast or view is on screen.
 */
package com.example.dascompda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hdms.keymap.KeyMapProvider;
import com.geomobile.ScanServiceReceiver;
import com.prirotix.rfid.BarCodeModuleController;
import com.prirotix.rfid.RFIDModuleController;
import com.seuic.scanner.ScannerFactory;
import com.seuic.uhf.UHFService;
import com.speedata.libuhf.UHFManager;
import com.talrovik.rfidservice.receiver.StartServiceReceiver;
import com.talrovik.rfidservice.sdk.ModuleController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import devicesim.InReach;

/**
 * The host's side for tries and tests: the device model, what its system provides (the RFID
 * service app, the R15 scan service, the key-map store) and, behind the licence check, the
 * backend handles put back into the controllers.
 */
public class Device {
    /**
     * One value is used for both Build.SERIAL and ro.serialno, so tests can compare the serial
     * toast against it.
     */
    public static final String SERIAL = "SN20261216";

    /** Singletons of the app and of the stand-ins, which outlive one test in the sandbox. */
    private static final Object[][] SINGLETONS = {
            {SharedUtils.class, "instance"}, {MainActivity.class, "rfidModuleController"},
            {ModuleController.class, "instance"}, {RFIDModuleController.class, "instance"},
            {BarCodeModuleController.class, "instance"}, {com.android.scanner.impl.ReaderManager.class, "instance"},
            {UHFManager.class, "service"}, {UHFService.class, "instance"}, {ScannerFactory.class, "scanner"},
            {com.android.hdms.HDMSManager.class, "instance"}, {com.speedata.libuhf.utils.SharedXmlUtil.class, "instance"},
            {com.prirotix.rfid.PlaySoundPool.class, "playSoundPool"}, {com.prirotix.rfid.DsLog.class, "logpath"},
            {com.prirotix.rfid.DsLog.class, "mContext"}, {com.example.dascompda.util.util.class, "dialog"}, {com.blankj.utilcode.util.Utils.class, "sApp"}};

    public static void setUp(String model) {
        // Each pair names a class and one of its static fields. Nulling them means that, as with
        // SharedUtils.getInstance, the next access builds a fresh instance bound to this test's
        // application.
        for (Object[] field : SINGLETONS) {
            ReflectionHelpers.setStaticField((Class<?>) field[0], (String) field[1], null);
        }
        // The model has to be set before launchMain, because behindBarcodeLicence switches on
        // Build.MODEL and the screens read it.
        ShadowBuild.setModel(model);
        // Build.SERIAL is a static final field, so reflection writes it; the property is set as
        // well, so both ways of reading the serial give SERIAL.
        ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", SERIAL);
        SystemProperties.set("ro.serialno", SERIAL);
        SystemProperties.set("persist.sys.keyreport", "true");
        // InReach carries shared inputs such as the barcode that BarcodeTest sets, so it is
        // cleared to drop a previous test's values.
        InReach.clear();
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Binder.getCallingUid(), app.getPackageName());
        // A new install has no all-files access until the user grants it on the settings screen.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
                android.os.Binder.getCallingUid(), app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        // A sticky broadcast stays available, so a receiver registered after this still receives
        // the battery level 80.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80));
        StartServiceReceiver.register(app);
        ScanServiceReceiver.register(app);
        // This makes the com.android.hdms.keymap authority, the one in KEYMAP_CONTENT_URI, resolve
        // through the content resolver, which KeyMapTest relies on.
        Robolectric.setupContentProvider(KeyMapProvider.class, "com.android.hdms.keymap");
    }

    /**
     * Launches the app from its manifest as the launcher does, answering the storage-access
     * request as granted, the system settings screen's part.
     */
    public static Intent storageRequest;

    public static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The request is stored so tests can see whether MainActivity asked at all; it is null
        // when nothing was started.
        Intent request = shadowOf(activity).getNextStartedActivity();
        storageRequest = request;
        if (request != null && "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION".equals(request.getAction())) {
            // The permission is granted before the OK result arrives, so the activity's result
            // handling finds access already in place.
            shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        }
        // This waits about 300 ms of real time with the looper pumped, so work posted during
        // launch can settle.
        idle(300);
        return activity;
    }

    /** Puts the RFID backend that the failed licence check cleared back into the controller. */
    public static void behindRfidLicence() {
        // The controller may appear only after posted work runs, so this waits up to 3 seconds. If
        // it never appears, the setField calls below have no object to write into.
        idleUntil(3000, () -> MainActivity.rfidModuleController != null);
        RFIDModuleController controller = MainActivity.rfidModuleController;
        // The backend is picked from the controller's own static model, not Build.MODEL. R10 and
        // PDA share the ModuleController singleton, and any other model gets nothing restored.
        String model = ReflectionHelpers.getStaticField(RFIDModuleController.class, "model");
        if (model.equals("R10") || model.equals("PDA")) {
            ModuleController module = ReflectionHelpers.getStaticField(ModuleController.class, "instance");
            ReflectionHelpers.setField(controller, "moduleController", module);
        } else if (model.equals("R15")) {
            ReflectionHelpers.setField(controller, "iuhfService", UHFManager.getUHFService(RuntimeEnvironment.getApplication()));
        } else if (model.equals("R20")) {
            ReflectionHelpers.setField(controller, "mDevice", UHFService.getInstance());
        }
        idle(300);
    }

    /** Puts the barcode backend that the failed licence check cleared back into the controller. */
    public static void behindBarcodeLicence() {
        // This takes the controller's static instance directly and switches on Build.MODEL. The
        // default branch covers every other model, including D-6500 in these tests.
        BarCodeModuleController controller = ReflectionHelpers.getStaticField(BarCodeModuleController.class, "instance");
        switch (android.os.Build.MODEL) {
            case "R10":
            case "PDA":
                ReflectionHelpers.setField(controller, "readerManager", com.android.scanner.impl.ReaderManager.getInstance());
                // The failed check also unregistered the scan receiver that connect registered.
                android.content.IntentFilter scans = new android.content.IntentFilter("com.android.server.scannerservice.broadcast");
                scans.addAction("com.scanner.broadcast");
                RuntimeEnvironment.getApplication().registerReceiver(ReflectionHelpers.getField(controller, "scanDataReceiver"), scans);
                ReflectionHelpers.setField(controller, "receiverContext", RuntimeEnvironment.getApplication());
                break;
            case "R15":
                // R15Scanner is built by name with the application context. initService and then
                // getBarCode run on it before it is stored in scanDecode.
                Object scanDecode = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(
                        Device.class.getClassLoader(), "com.prirotix.rfid.R15Scanner"),
                        ReflectionHelpers.ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()));
                ReflectionHelpers.callInstanceMethod(scanDecode, "initService");
                ReflectionHelpers.callInstanceMethod(scanDecode, "getBarCode", ReflectionHelpers.ClassParameter.from(
                        com.scandecode.inf.ScanInterface.OnScanListener.class, controllerListener(controller)));
                ReflectionHelpers.setField(controller, "scanDecode", scanDecode);
                break;
            case "R20":
                // The R20 scanner is opened, given the controller's mScanR20 callback, and only
                // then stored.
                com.seuic.scanner.Scanner scanner = ScannerFactory.getScanner(RuntimeEnvironment.getApplication());
                scanner.open();
                scanner.setDecodeInfoCallBack(ReflectionHelpers.getField(controller, "mScanR20"));
                ReflectionHelpers.setField(controller, "scanner", scanner);
                break;
            default:
                // The module is stored first and then read back from the field, so open and
                // setDecodeCallback act on exactly the object the controller holds.
                ReflectionHelpers.setField(controller, "scanManager", com.android.hdms.HDMSManager.getInstance()
                        .getModuleManager(com.android.hdms.HDMSManager.MODULE_TYPE.SCANNER));
                com.android.hdms.scanner.ScanManager scanManager = ReflectionHelpers.getField(controller, "scanManager");
                scanManager.open();
                scanManager.setDecodeCallback(ReflectionHelpers.getField(controller, "callback"));
                break;
        }
    }

    /** The controller's own scan listener, which it handed to the scanner it then dropped. */
    private static Object controllerListener(BarCodeModuleController controller) {
        // Tries nested classes named BarCodeModuleController$1 up to $9 in turn, building the
        // first one that implements OnScanListener with the controller as its constructor
        // argument. The first missing number ends the search.
        for (int i = 1; i < 10; i++) {
            try {
                Class<?> type = Class.forName(BarCodeModuleController.class.getName() + "$" + i);
                if (com.scandecode.inf.ScanInterface.OnScanListener.class.isAssignableFrom(type)) {
                    return ReflectionHelpers.callConstructor(type, ReflectionHelpers.ClassParameter.from(BarCodeModuleController.class, controller));
                }
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        throw new IllegalStateException("no scan listener");
    }

    /** Runs the main looper, letting the stand-ins' threads work, for up to ms or until done. */
    public static boolean idleUntil(long ms, BooleanSupplier done) {
        // The deadline is in wall-clock time because other threads run in real time. Each pass
        // drains the main looper, checks done, advances the looper clock by 20 ms and sleeps 10 ms
        // so those threads get a turn.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // done is checked right after each drain, even after the deadline has passed, so a
            // condition met on the final pass still returns true; an interrupt returns false.
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // idleFor moves the looper clock forward, which also runs delayed posts that a plain
            // idle leaves waiting.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void idle(long ms) {
        // A condition that is never true turns idleUntil into a fixed wait of at least ms.
        idleUntil(ms, () -> false);
    }

    /** The dialog shown last, as a user sees it. */
    public static android.app.AlertDialog dialog() {
        // A short idle first lets a dialog posted by a click appear. The result is null when no
        // dialog has been shown.
        idle(50);
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Ticks a radio button of the last dialog and confirms it. */
    public static void choose(int radioId) {
        // The radio is ticked on the dialog's own view, so the positive button's handler sees the
        // choice.
        android.app.AlertDialog dialog = dialog();
        ((android.widget.RadioButton) dialog.findViewById(radioId)).setChecked(true);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    /** Types into a field of the last dialog. */
    public static void type(int fieldId, String text) {
        ((TextView) dialog().findViewById(fieldId)).setText(text);
    }

    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The text is read by reflection from each toast shadow's text field, in the order the
            // toasts were shown.
            texts.add(ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        return texts;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible adds nothing, and neither do its children, so only views
        // visible along the walked chain are listed.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are walked depth-first in child order, so texts come out in view-tree
                // order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
