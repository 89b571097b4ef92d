package com.quadanex.robotsdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores Serializable objects as files named after the cache name in the app's cache directory.
 */
public class SerializFileUtil {

    private static final String TAG = "Robot/SerializFileUtil";

    public static void serializ(Object object, Context context, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(context, name)))) {
            out.writeObject(object);
        } catch (Exception e) {
            Log.e(TAG, "serializ " + name + " failed", e);
        }
    }

    /**
     * Returns null when nothing was stored under the name or the file cannot be read back.
     */
    public static Object derializObject(Context context, String name) {
        File file = getFile(context, name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "derializObject " + name + " failed", e);
            return null;
        }
    }

    protected static File getFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }
}
