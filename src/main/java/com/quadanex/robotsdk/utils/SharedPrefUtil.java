package com.quadanex.robotsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain key/value cache on SharedPreferences: one preferences file per name, private mode.
 * Values come back with the type they were saved with.
 */
public class SharedPrefUtil {

    /**
     * Returns the stored value, or null when the key was never saved.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFromCache(Context context, String fileName, String key) {
        return (T) getPreferences(context, fileName).getAll().get(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFromCache(Context context, String fileName, String key, T defaultValue) {
        SharedPreferences preferences = getPreferences(context, fileName);
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return (T) preferences.getAll().get(key);
    }

    /**
     * Saves an Integer, Long, Float, Boolean or String. A null value removes the key.
     */
    public static void saveToCache(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context, fileName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static void clearShareCache(Context context, String fileName) {
        getPreferences(context, fileName).edit().clear().apply();
    }

    protected static SharedPreferences getPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
