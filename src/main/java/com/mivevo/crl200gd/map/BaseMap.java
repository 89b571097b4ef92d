package com.mivevo.crl200gd.map;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Base of the home-screen map layers: holds the icon bitmaps a layer uploads as GL textures.
 */
public abstract class BaseMap {

    protected Bitmap mBitmap;
    protected Bitmap mChargeBitmap;

    /**
     * The layer keeps its context and resolution (metres per grid cell) itself.
     */
    public BaseMap(Context context, float resolution) {
    }

    public abstract void resetMap();

    /**
     * Uploads the bitmap as a GL texture and returns its name, 0 without a bitmap. GL thread only.
     */
    protected abstract int getTextureId(Bitmap bmp);

    public abstract int createTexture();

    public abstract void recycleBitmap();

    public abstract void onDestroy();
}
