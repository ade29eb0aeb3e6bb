/*
 * Keeps one process-wide settings store, built on the application context, that writes integers to
 * preferences.
 */
package com.speedata.libuhf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the R15 UHF SDK's settings store, kept in SharedPreferences. */
public class SharedXmlUtil {
    private static SharedXmlUtil instance;
    private final SharedPreferences preferences;

    private SharedXmlUtil(Context context) {
        preferences = context.getSharedPreferences("uhf_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SharedXmlUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedXmlUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void write(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
