/*
 * Static helpers that read this app's versionCode, returning 0 if the package lookup fails, and
 * the display metrics from the context's resources.
 */
package com.up72.ftfx.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class DevicePropertyUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static DisplayMetrics getScreenPixel(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
