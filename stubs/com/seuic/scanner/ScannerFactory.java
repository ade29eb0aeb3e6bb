package com.seuic.scanner;

import android.content.Context;

/** Stand-in for the R20 scanner factory: one scanner for the process. */
public class ScannerFactory {
    private static Scanner scanner;

    public static synchronized Scanner getScanner(Context context) {
        if (scanner == null) {
            scanner = new Scanner();
        }
        return scanner;
    }
}
