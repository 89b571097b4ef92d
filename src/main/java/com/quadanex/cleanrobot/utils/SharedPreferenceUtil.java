package com.quadanex.cleanrobot.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.quadanex.robotsdk.utils.SharedPrefUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's side of the SDK's preference cache: the same files and methods, plus whole objects
 * stored as Base64 text.
 */
public class SharedPreferenceUtil extends SharedPrefUtil {

    private static final String TAG = "Robot/SharedPreferenceUtil";

    /**
     * Resets one int key to the given value.
     */
    public static void clearCache(Context context, String fileName, String key, int value) {
        getPreferences(context, fileName).edit().putInt(key, value).apply();
    }

    /**
     * Stores a Serializable object; null removes it.
     */
    public static void saveObject(Context context, String fileName, String key, Object object) {
        if (object == null) {
            getPreferences(context, fileName).edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            String text = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            getPreferences(context, fileName).edit().putString(key, text).apply();
        } catch (Exception e) {
            Log.e(TAG, "saveObject " + key + " failed", e);
        }
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be read back.
     */
    public static Object readObject(Context context, String fileName, String key) {
        String text = getPreferences(context, fileName).getString(key, null);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "readObject " + key + " failed", e);
            return null;
        }
    }
}
