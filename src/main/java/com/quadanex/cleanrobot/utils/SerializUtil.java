package com.quadanex.cleanrobot.utils;

import android.content.Context;

import com.quadanex.robotsdk.utils.SerializFileUtil;

/**
 * The app's side of the SDK's object file cache: the same files, plus deleting one.
 */
public class SerializUtil extends SerializFileUtil {

    public static void deleteCacheFile(Context context, String name) {
        getFile(context, name).delete();
    }
}
