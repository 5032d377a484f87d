/*
 * Thin wrappers over android.util.Log: i and e always write, d writes only in debug builds, and f
 * writes at warning level in every build.
 */
package com.samsung.android.scloud.auth.util;

import android.util.Log;

import com.samsung.android.scloud.auth.BuildConfig;

public class LOG {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** Debug lines may carry stored values, so they are written only in a debug build. */
    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /** Lines that are always written, whatever the build. */
    public static void f(String tag, String msg) {
        Log.w(tag, msg);
    }
}
