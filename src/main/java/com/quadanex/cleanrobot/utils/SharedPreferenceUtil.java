package com.quadanex.cleanrobot.utils;

import android.content.Context;

import com.quadanex.robotsdk.utils.SharedPrefUtil;

/**
 * The app's side of the SDK's preference cache: the same files and methods, plus whole objects
 * kept in the object file cache (SerializUtil) under "fileName_key".
 */
public class SharedPreferenceUtil extends SharedPrefUtil {

    /**
     * Resets one int key to the given value.
     */
    public static void clearCache(Context context, String fileName, String key, int value) {
        saveToCache(context, fileName, key, value);
    }

    /**
     * Stores a Serializable object; null removes it.
     */
    public static void saveObject(Context context, String fileName, String key, Object object) {
        if (object == null) {
            SerializUtil.deleteCacheFile(context, fileName + "_" + key);
        } else {
            SerializUtil.serializ(object, context, fileName + "_" + key);
        }
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be read back.
     */
    public static Object readObject(Context context, String fileName, String key) {
        return SerializUtil.derializObject(context, fileName + "_" + key);
    }
}
