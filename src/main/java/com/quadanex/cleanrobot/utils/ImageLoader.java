package com.quadanex.cleanrobot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails of the robot's saved maps, kept as PNG files per device and map id.
 */
public class ImageLoader {

    private static final String TAG = "Robot/ImageLoader";

    private final File mDir;

    public ImageLoader(Context context) {
        mDir = new File(context.getCacheDir(), "memoryMapImage");
    }

    public void saveMemoryBitmap(int devId, int mapId, Bitmap bitmap) {
        mDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(getFile(devId, mapId))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.e(TAG, "saveMemoryBitmap " + devId + "_" + mapId, e);
        }
    }

    /**
     * The saved thumbnail, or null when there is none.
     */
    public Bitmap getMemoryBitmap(int devId, int mapId) {
        return BitmapFactory.decodeFile(getFile(devId, mapId).getPath());
    }

    private File getFile(int devId, int mapId) {
        return new File(mDir, devId + "_" + mapId + ".png");
    }
}
