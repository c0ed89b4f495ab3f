/*
 * Thin wrappers over the Android log that write a message under a tag; info always writes, and
 * each of the other four writes only when the platform reports the tag loggable at the level it
 * checks.
 */
package com.zalvilix.blood.transf;

import android.util.Log;

public class BellLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
    
    public static void debug(String tag, String msg) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg);
        }
    }
    
    public static void error(String tag, String msg) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
        }
    }
    
    public static void verbose(String tag, String msg) {
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }
    
    public static void warning(String tag, String msg) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
        }
    }
}
