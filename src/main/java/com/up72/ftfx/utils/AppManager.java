/*
 * Process-wide singleton list of activities that screens add in their init. finishAllActivity
 * finishes every recorded activity and empties the list; until that call, activities stay in the
 * list.
 */
package com.up72.ftfx.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的界面，退出登录时全部关闭
 */
public class AppManager {
    private static AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
