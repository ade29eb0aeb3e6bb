/*
 * Stores string settings in a private preferences file named "dascompda" through one lazily built
 * instance, which keeps the application context rather than the caller's context.
 */
package com.example.dascompda;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class SharedUtils {
    private static SharedUtils instance;
    private final SharedPreferences preferences;

    private SharedUtils(Context context) {
        preferences = context.getSharedPreferences("dascompda", Context.MODE_PRIVATE);
    }

    public static synchronized SharedUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so the caller waits until the file is saved.
        preferences.edit().putString(key, value).commit();
    }
}
