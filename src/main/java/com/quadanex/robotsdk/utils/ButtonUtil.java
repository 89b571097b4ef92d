package com.quadanex.robotsdk.utils;

import android.util.SparseArray;

/**
 * Throttles repeated actions per key. Each check returns true when the same key was let through
 * less than the window ago; otherwise it records the time and returns false.
 */
public class ButtonUtil {

    private static ButtonUtil sInstance;

    private final SparseArray<Long> mLastTimes = new SparseArray<>();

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

    private synchronized boolean isFast(int key, long window) {
        long now = System.currentTimeMillis();
        Long last = mLastTimes.get(key);
        if (last != null && now - last < window) {
            return true;
        }
        mLastTimes.put(key, now);
        return false;
    }
}
