package com.geomobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

import devicesim.InReach;

/**
 * Stand-in for the R15 scan service, a system service on the device. On the start broadcast it
 * decodes the label in devicesim.InReach and sends it, with the prefix and suffix kept in the
 * system properties, as com.se4500.onDecodeComplete. A try or test calls register, as the
 * device's system starts the service.
 */
public class ScanServiceReceiver extends BroadcastReceiver {
    public static ScanServiceReceiver register(Context context) {
        ScanServiceReceiver receiver = new ScanServiceReceiver();
        context.getApplicationContext().registerReceiver(receiver,
                new IntentFilter("com.geomobile.se4500barcode"), Context.RECEIVER_EXPORTED);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String label = InReach.barcode;
        if (label == null) {
            return;
        }
        Intent decoded = new Intent("com.se4500.onDecodeComplete");
        decoded.putExtra("se4500", SystemProperties.get("persist.scan.prefix") + label
                + SystemProperties.get("persist.scan.suffix"));
        context.sendBroadcast(decoded);
    }
}
