/*
 * Chained wrapper around AlertDialog.Builder: the setters return this, builder() returns the same
 * object, and show builds and displays the dialog. Button listeners take View callbacks, which
 * wrap adapts to dialog callbacks; the platform dismisses the dialog after a button click.
 */
package com.up72.ftfx.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认对话框：按钮执行其监听并关闭对话框
 */
public class IosAlertDialog {
    private final AlertDialog.Builder builder;

    public IosAlertDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public IosAlertDialog builder() {
        return this;
    }

    public IosAlertDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public IosAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public IosAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public IosAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public IosAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    public void show() {
        builder.show();
    }

    private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the clicked button view, looked up by which (BUTTON_POSITIVE or
                // BUTTON_NEGATIVE), to the View listener, so the listener must not be null.
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
