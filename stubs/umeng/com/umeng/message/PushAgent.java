/*
 * Stand-in for the Umeng push SDK, which can't be had here: it only keeps whether push is enabled.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent instance = new PushAgent();
    private boolean enabled = true;

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
