package com.speedata.libuhf;

import android.content.Context;

/** Stand-in for the R15 UHF SDK's entry point: one reader service for the process. */
public class UHFManager {
    private static IUHFService service;

    public static synchronized IUHFService getUHFService(Context context) {
        if (service == null) {
            service = new UHFReader();
        }
        return service;
    }

    public static synchronized void closeUHFService() {
        service = null;
    }
}
