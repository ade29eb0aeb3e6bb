/*
 * Drives a barcode scan engine through system properties and broadcast intents. initService saves
 * the current scan mode, switches the device to mode two and registers a receiver for decode
 * results. startScan and stopScan send start and stop broadcasts. onDestroy stops scanning,
 * unregisters the receiver and writes the saved mode back. Decoded text and bytes go to the
 * listener stored by getBarCode. The remaining getters and setters read or write persistent
 * properties for beep, vibration, picture, prefix and suffix.
 */
package com.prirotix.rfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;

import com.scandecode.inf.ScanInterface;

import java.util.concurrent.atomic.AtomicBoolean;

class R15Scanner {

    private Context myContext;


    private static final String RECE_DATA_ACTION = "com.se4500.onDecodeComplete";
    private static final String SERVICE_ELSE = "com.geomobile.BarcodeService";
    private static final String SERVICE_6603 = "com.geomobile.oemscanservice";

    private static final String START_SCAN = "com.geomobile.se4500barcode";

    private static final String STOP_SCAN = "com.geomobile.se4500barcodestop";
    private final String TAG = "scandecode";

    public R15Scanner(Context context) {
        myContext = context;
    }
    /**
     * Stored by getBarCode; the receiver calls it on every decode broadcast.
     */
    private ScanInterface.OnScanListener listener;
    /**
     * Mode that initService saved for onDestroy to restore. It stays empty when initService
     * returns early or the property holds a value other than one, two or three.
     */
    private String scanmode = "";
    /**
     * save current scan mode, switch to mode two and register the decode receiver
     *
     */
    public void initService() {
        String keyReport=SystemProperties.get("persist.sys.keyreport","false");/*默认是false*/
        Log.i(TAG,"keyreport:"+keyReport);
        // When key reporting is off, initService does nothing: no receiver is registered and the
        // mode is unchanged. A later onDestroy then only stops scanning and sets the key property.
        if ("false".equals(keyReport)) {
            Log.i(TAG,"init error");
            return;
        }
        SystemProperties.set("persisy.sys.scankeydisable","false");
        if (SystemProperties.get("persist.sys.scanmode","one").equals("one")) {
            scanmode = "one";
            Log.i(TAG, "ScanDecode: " + scanmode);
        } else if (SystemProperties.get("persist.sys.scanmode","one").equals("three")) {
            scanmode = "three";
            Log.i(TAG, "ScanDecode: " + scanmode);
        }  else if (SystemProperties.get("persist.sys.scanmode","one").equals("two")) {
            scanmode = "two";
            Log.i(TAG, "ScanDecode: " + scanmode);
        }

        // The previous value was read just above, before this overwrite; onDestroy restores it.
        SystemProperties.set("persist.sys.scanmode","two");
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(RECE_DATA_ACTION);
        myContext.registerReceiver(receiver, iFilter);
        // This flag lets onDestroy unregister the receiver only if initService actually registered
        // it.
        isRegister.set(true);
        Log.i(TAG,"beep:"+getBeep());
        Log.i(TAG,"Vibrator:"+getVibrator());

    }


    /**
     *start scan
     */
    public void startScan() {
        // Stops any running scan and sets the immediate-stop property, then waits 20 ms before the
        // start broadcast. The property is cleared once the start is sent.
        sendBroadcasts(STOP_SCAN);
        SystemProperties.set("persist.sys.scanstopimme","true");
        SystemClock.sleep(20);
        sendBroadcasts(START_SCAN);
        SystemProperties.set("persist.sys.scanstopimme","false");


    }

    /**
     *stop scan
     */
    public void stopScan() {
        sendBroadcasts(STOP_SCAN);
        SystemProperties.set("persist.sys.scanstopimme","true");


    }

    /**
     * send broadcast
     */
    private void sendBroadcasts(String action) {
        final Intent intent = new Intent();
        intent.setAction(action);
        // Sends an implicit broadcast with no extras, so delivery depends on whatever component
        // listens for that action.
        myContext.sendBroadcast(intent);
    }

    /**
     *close service
     */
    public void onDestroy() {
        stopScan();
        // getAndSet clears the flag as it reads it, so a second onDestroy does not unregister the
        // receiver again.
        if(isRegister.getAndSet(false)) {
            myContext.unregisterReceiver(receiver);
        }
        // Restores the saved mode. When nothing was saved, the property is left at its current
        // value.
        switch (scanmode) {
            case "one":
                SystemProperties.set("persist.sys.scanmode","one");
                break;
            case "three":
                SystemProperties.set("persist.sys.scanmode","three");
                break;
            case "two":
                SystemProperties.set("persist.sys.scanmode","two");
                break;
            default:
                scanmode = "";
        }
        //open system key
        SystemProperties.set("persisy.sys.scankeydisable","false");
        Log.i(TAG,"scankeydisable:"+SystemProperties.get("persisy.sys.scankeydisable","false"));

    }


    public void setBeep(boolean isPlay) {
        // Boolean.toString yields "true" or "false", the same strings getBeep returns.
        String sound = Boolean.toString(isPlay);

        SystemProperties.set("persist.scan.sound", sound);
    }

    /**
     *get beep switch status
     *
     * @return is play beep
     */
    public String getBeep() {
        return SystemProperties.get("persist.scan.sound", "false");
    }


    public void setVibrator(boolean isOpen) {
        String vibrator = Boolean.toString(isOpen);
        SystemProperties.set("persist.scan.vibrator",vibrator);
    }


    //default is false
    public String getVibrator() {
        return SystemProperties.get("persist.scan.vibrator", "false");
    }


    //default is false
    public String getPicture() {
        return SystemProperties.get("persist.scan.picture", "false");
    }


    public void setPicture(boolean flag) {
        // The value is written only when it differs. An unset property reads as an empty string,
        // which matches neither value, so the first call always writes.
        String pictureStr = SystemProperties.get("persist.scan.picture");

        String flagStr = Boolean.toString(flag);

        if (!flagStr.equals(pictureStr)) {
            SystemProperties.set("persist.scan.picture", flagStr);
        }
    }


    public void setScanMode(String mode) {
        // Any other value is ignored without notice.
        if ("one".equals(mode) || "two".equals(mode) || "three".equals(mode)) {
            SystemProperties.set("persist.sys.scanmode", mode);
        }
    }


    public String getScanMode() {
        return SystemProperties.get("persist.sys.scanmode");
    }


    public void setPrefix(String prefix) {
        SystemProperties.set("persist.scan.prefix", prefix);
    }


    public String getPrefix() {
        return SystemProperties.get("persist.scan.prefix");
    }


    public void setSuffix(String suffix) {
        SystemProperties.set("persist.scan.suffix", suffix);
    }


    public String getSuffix() {
        return SystemProperties.get("persist.scan.suffix");
    }

    private final AtomicBoolean isRegister = new AtomicBoolean();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Text and bytes are handled independently: a broadcast that carries both extras
            // triggers both callbacks, text first.
            if (RECE_DATA_ACTION.equals(action)) {

                String barcode_str = intent.getStringExtra("se4500");
                byte[] barcode = intent.getByteArrayExtra("se4500_byte");
                if (barcode_str != null) {
                    listener.getBarcode(barcode_str);


                }
                if (barcode != null) {
                    listener.getBarcodeByte(barcode);

                }

            }
        }
    };


    /**
     * Only stores the listener. Call it before any decode broadcast can arrive so the receiver has
     * a target.
     */
    public void getBarCode(ScanInterface.OnScanListener listener) {
        this.listener=listener;
    }


}
