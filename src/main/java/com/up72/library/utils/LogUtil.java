/*
 * Wraps android.util.Log so each instance logs error and info messages under its class's simple
 * name.
 */
package com.up72.library.utils;

import android.util.Log;

public class LogUtil {
    private final String tag;

    public LogUtil(Class<?> clazz) {
        tag = clazz.getSimpleName();
    }

    public void e(Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void i(Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
