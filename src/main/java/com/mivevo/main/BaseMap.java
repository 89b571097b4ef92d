package com.mivevo.main;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the layers of a room map (the grid and the room labels): one textured quad each, drawn
 * with the texture program the host (GlobalView) has bound. Vertices are in GL units, in the
 * order top-left, bottom-left, top-right, bottom-right (a triangle strip).
 */
public abstract class BaseMap {

    protected Context mContext;
    /**
     * Metres per grid cell; 0 until the host or a map sets it.
     */
    protected float mResolution;
    protected float[] mPosition = new float[8];
    protected FloatBuffer mPositionBuffer;
    /**
     * Texture coordinates of an upright bitmap for the vertex order above.
     */
    protected FloatBuffer mCoordinateBuffer;
    protected int mTextureId;
    /**
     * Set by resetMap; a layer draws nothing new until it gets a position again.
     */
    protected boolean mResetMap;

    private final float[] mCoordinate = {
            0f, 0f,
            0f, 1f,
            1f, 0f,
            1f, 1f};

    public BaseMap(Context context) {
        mContext = context;
        mPositionBuffer = floatBuffer(mPosition);
        mCoordinateBuffer = floatBuffer(mCoordinate);
    }

    /**
     * A direct buffer in native order holding the values, as GLES20 reads vertex data.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    public void setResolution(float resolution) {
        mResolution = resolution;
    }

    public void resetMap() {
        mResetMap = true;
    }

    /**
     * Uploads the layer's bitmap as a GL texture and returns its name, 0 without a bitmap. GL
     * thread only.
     */
    public abstract int createTexture();

    /**
     * Draws the layer. GL thread only. The base has nothing to draw; the grid draws its quad here,
     * room labels use their own drawMap with the clean mode.
     *
     * @param positionHandle vertex position attribute of the bound program.
     * @param textureHandle  texture coordinate attribute of the bound program.
     */
    public void drawMap(int positionHandle, int textureHandle) {
    }

    /**
     * The base holds no bitmap; layers that do recycle theirs.
     */
    public void recycleBitmap() {
    }

    /**
     * Deletes the layer's texture. GL thread only.
     */
    public void onDestroy() {
        recycleBitmap();
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
    }
}
