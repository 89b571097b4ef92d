package com.quadanex.robotsdk.utils;

/**
 * The SDK's throttle: the map library's one, with the SDK's windows and its own instance.
 */
public class ButtonUtil extends com.mivevo.utils.ButtonUtil {

    private static ButtonUtil sInstance;

    public static synchronized ButtonUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ButtonUtil();
        }
        return sInstance;
    }

    public boolean isFastSecondCheck(int key) {
        return isFast(key, 1000);
    }

    public boolean isFastTenSecondClick(int key) {
        return isFast(key, 10 * 1000);
    }
}
