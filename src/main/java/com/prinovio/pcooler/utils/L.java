/*
 * Wraps android.util.Log and drops messages below a global level: e logs from level 0 up, w from
 * 1, i from 2, d from 3 and v from 4. The one-argument forms use a fixed tag.
 */
package com.prinovio.pcooler.utils;

import android.util.Log;

public class L {

    private static final String LOG_TAG = "Moblie Cooler Pro";
    /**
     * The default of 2 lets e, w and i through and silences d and v; a negative level silences
     * everything.
     */
    private static int mLogLevel = 2;

    public static void d(String msg) {
        if (mLogLevel >= 3) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (mLogLevel >= 3) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (mLogLevel >= 0) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (mLogLevel >= 0) {
            Log.e(tag, msg);
        }
    }

    public static void i(String msg) {
        if (mLogLevel >= 2) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (mLogLevel >= 2) {
            Log.i(tag, msg);
        }
    }

    public static void setLogLevel(int level) {
        // Static, so the new level applies to every caller at once.
        mLogLevel = level;
    }

    public static void v(String msg) {
        if (mLogLevel >= 4) {
            Log.v(LOG_TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (mLogLevel >= 4) {
            Log.v(tag, msg);
        }
    }

    public static void w(String msg) {
        if (mLogLevel >= 1) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (mLogLevel >= 1) {
            Log.w(tag, msg);
        }
    }
}
