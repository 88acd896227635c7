/*
 * Stores and reads boolean flags in the default SharedPreferences of whatever Context is passed
 * in.
 */
package com.up72.library.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsUtil {

    public static boolean read(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    /**
     * @return 是否写入成功
     */
    public static boolean write(Context context, String key, boolean value) {
        // commit() writes synchronously and returns whether it succeeded, unlike apply().
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
