package com.mivevo.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.mivevo.glview.GlobalView;
import com.mivevo.main.RoomTexture;

import java.util.List;

/**
 * A GlobalView that hands out its map as a picture, for the thumbnails of stored maps. The
 * picture is the map grid as GridMap colours it, one pixel per cell, made without GL.
 */
public class GlobalView2 extends GlobalView {
    public GlobalView2(Context context) {
        super(context);
    }

    /**
     * Camera back to the map origin at scale 1.
     */
    public void reLocationDefault() {
        mCenterX = 0;
        mCenterY = 0;
        mScale = 1f;
        requestRender();
    }

    /**
     * Hands the current map picture (upright, null while no map is loaded) to the callback at
     * once.
     */
    public void setBitmapReadyCallbacks(onBitmapReadyCallbacks callbacks) {
        Bitmap map = mGridMap.getMemoryMapBitmap();
        Bitmap bitmap = null;
        if (map != null && !map.isRecycled()) {
            // Grid row 0 is the bottom row of the map but the top row of the bitmap.
            Matrix flip = new Matrix();
            flip.preScale(1f, -1f);
            bitmap = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), flip, false);
        }
        callbacks.onBitmapReady(bitmap);
    }

    /**
     * Frees the GL textures of the map and its labels, on the GL thread.
     */
    public void onDestroy() {
        final List<RoomTexture> textures = mRoomTextures;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mGridMap.onDestroy();
                for (RoomTexture texture : textures) {
                    texture.onDestroy();
                }
            }
        });
    }

    public interface onBitmapReadyCallbacks {
        void onBitmapReady(Bitmap bitmap);
    }
}
