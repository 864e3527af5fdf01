/*
 * Thin wrappers over android.util.Log that forward debug, error and info messages only when
 * isLoggingEnabled returns true.
 */
package com.cynevia.FreeVPN;

import android.util.Log;

public class AppLog {
    public static void d(String tag, String msg) {
        if (AppLog.isLoggingEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (AppLog.isLoggingEnabled()) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (AppLog.isLoggingEnabled()) {
            Log.i(tag, msg);
        }
    }

    /**
     * Fixed at false, so every AppLog call is dropped.
     */
    private static boolean isLoggingEnabled() {
        return false;
    }
}
