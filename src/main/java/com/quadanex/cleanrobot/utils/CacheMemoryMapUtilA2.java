package com.quadanex.cleanrobot.utils;

import android.content.Context;

import com.mivevo.a2.bean.MemoryMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's saved maps in the A2 map format, cached on the phone under "memoryMapA2".
 */
public class CacheMemoryMapUtilA2 {

    private static CacheMemoryMapUtilA2 sInstance;

    public static synchronized CacheMemoryMapUtilA2 getInstance() {
        if (sInstance == null) {
            sInstance = new CacheMemoryMapUtilA2();
        }
        return sInstance;
    }

    /**
     * The cached maps; empty when none are cached.
     */
    @SuppressWarnings("unchecked")
    public List<MemoryMap> getMemoryMapListByLocalCache(Context context) {
        Object cache = SerializUtil.derializObject(context, "memoryMapA2");
        if (cache == null) {
            return new ArrayList<>();
        }
        return (List<MemoryMap>) cache;
    }
}
