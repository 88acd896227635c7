/*
 * Stores one object per key as a private app file using Java object streams, so the object must be
 * Serializable. Write failures are only printed. readObject returns null when the file is missing
 * or unreadable, or holds a class that cannot be found.
 */
package com.up72.ftfx.utils;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以key为文件名，在应用私有目录中保存可序列化的对象
 */
public class FileCache {

    public static void writeObject(Context context, String key, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 保存的对象，没有或读取失败时为null
     */
    public static Object readObject(Context context, String key) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static void deleteFile(Context context, String key) {
        context.deleteFile(key);
    }
}
