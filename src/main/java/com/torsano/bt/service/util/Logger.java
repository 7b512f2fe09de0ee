/*
 * Static wrappers that pass tag and message unchanged to android.util.Log at verbose, debug, info
 * and error level, with no filtering or formatting.
 */
package com.torsano.bt.service.util;

import android.util.Log;

/**
 * The app's log calls, handed to android.util.Log.
 */
public class Logger {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
