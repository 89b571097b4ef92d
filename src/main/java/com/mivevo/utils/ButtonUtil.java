package com.mivevo.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Throttles repeated actions per key: each check returns true when the same key was accepted less
 * than its time window ago, otherwise it records the time and returns false.
 */
public class ButtonUtil {

    private static ButtonUtil sInstance;

    private final Map<Integer, Long> mLastTimes = new HashMap<>();

    public static synchronized ButtonUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ButtonUtil();
        }
        return sInstance;
    }

    /**
     * Double-tap guard, 500 ms.
     */
    public boolean isFastMoreClick(int key) {
        return isFast(key, 500);
    }

    public boolean isFastOneSecondClick(int key) {
        return isFast(key, 1000);
    }

    public boolean isFastTwoSecond(int key) {
        return isFast(key, 2000);
    }

    protected synchronized boolean isFast(int key, long window) {
        long now = SystemClock.elapsedRealtime();
        Long last = mLastTimes.get(key);
        if (last != null && now - last < window) {
            return true;
        }
        mLastTimes.put(key, now);
        return false;
    }
}
