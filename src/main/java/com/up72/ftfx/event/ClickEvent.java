/*
 * UI event posted on the EventBus with a type and an optional payload; the view argument is not
 * stored.
 */
package com.up72.ftfx.event;

import android.view.View;

public class ClickEvent {
    public enum Type {
        CASE, DOWNLOAD_FAIL, NAME, PICTURE, REGISTER_SUCCESS, UPLOADIMG
    }

    public Type type;
    public Object data;

    public ClickEvent(Type type, View view, Object data) {
        this.type = type;
        this.data = data;
    }
}
