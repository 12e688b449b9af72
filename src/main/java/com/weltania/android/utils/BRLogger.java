/*
 * Logs everything under one fixed tag. d formats its message with String.format, so a literal % in
 * format must be written as %%.
 */
package com.weltania.android.utils;

import android.util.Log;

public class BRLogger {
    private static final String TAG = "WELTANIA";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    public static void w(Throwable e, String msg) {
        Log.w(TAG, msg, e);
    }
}
