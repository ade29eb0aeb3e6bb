/*
 * Enforces a minimum gap between actions. updateTime stamps the wall-clock time, waitTime sleeps
 * until interval ms have passed since that stamp, and getWaitTime returns the ms still remaining.
 * For example, with interval 100 and 30 ms elapsed, waitTime sleeps 70 ms.
 */
package com.prirotix.rfid;

import android.os.SystemClock;

class TimeIntervalUtils {
    private long time;
    private long interval;  //ms

    /**
     * With this constructor the interval stays 0, so the waits last at most the few ms until the
     * clock moves past the stamp.
     */
    public TimeIntervalUtils() {
        super();
    }

    public TimeIntervalUtils(long interval) {
        super();
        this.interval = interval;
    }


    public void updateTime() {
        this.time = System.currentTimeMillis();
    }


    public void waitTime() {
        long t = System.currentTimeMillis() - time;

        if (t <= interval) {
            SystemClock.sleep(interval - t);
        }
    }


    public long getWaitTime() {
        long t = System.currentTimeMillis() - time;

        if (t <= interval) {
            return interval - t;
        } else {
            return 0;
        }
    }


}
