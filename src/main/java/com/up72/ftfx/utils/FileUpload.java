/*
 * Starts a thread that posts one file as a multipart field through BaseEngine.request. It passes
 * the raw reply text to onSuccess, or the exception message to onFailure. Both callbacks run on
 * that worker thread, not the main thread.
 */
package com.up72.ftfx.utils;

import com.up72.ftfx.net.BaseEngine;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * 在后台以multipart上传一个文件，回调得到应答的文本
 */
public class FileUpload {

    public interface ICallback {
        void onSuccess(Object obj);

        void onFailure(Object obj);
    }

    public static void upload(final File file, final String url, final String field, final ICallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(BaseEngine.request(url, BaseEngine.Method.POST, Collections.<String, Object>singletonMap(field, file), null));
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                }
            }
        }.start();
    }
}
