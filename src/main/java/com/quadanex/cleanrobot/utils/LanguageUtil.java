package com.quadanex.cleanrobot.utils;

import android.content.Context;

/**
 * The language the app shows.
 */
public class LanguageUtil {

    /**
     * The language code ("en", "zh", ...) the app shows its texts in: the one the system has
     * configured.
     */
    public static String getAppLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
