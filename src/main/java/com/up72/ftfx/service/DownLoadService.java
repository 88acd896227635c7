/*
 * Downloads an installer in the background. Each intent is handled on IntentService's worker
 * thread: the file at the DOWNLOAD_URL extra is copied to update.apk in the external cache
 * directory, overwriting any earlier copy, and the system package view is then started. An I/O
 * failure posts a DOWNLOAD_FAIL ClickEvent and skips the install.
 */
package com.up72.ftfx.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.net.BaseEngine;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载DOWNLOAD_URL的安装包并打开安装界面，失败时发出DOWNLOAD_FAIL
 */
public class DownLoadService extends IntentService {

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File apk = new File(getExternalCacheDir(), "update.apk");
        try (InputStream in = new URL(intent.getStringExtra("DOWNLOAD_URL")).openStream();
             FileOutputStream out = new FileOutputStream(apk)) {
            BaseEngine.copy(in, out);
        } catch (IOException e) {
            EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.DOWNLOAD_FAIL, null, null));
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Required because the activity is started from a service context rather than from an
        // activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
}
