package com.mivevo.crl200gd.map;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.mivevo.utils.LogUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The home screen's live map: a GL surface that draws the GridMap it owns (the map as points or
 * as the beautified bitmap, then the dock and robot icons). MapApi drives it. The camera shows
 * GL y -1..1 over the view height at scale 1, centred on (mCenterX, mCenterY).
 */
public class MapView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "Robot/MapView";

    /**
     * Metres per cell of the default 120 x 120 grid.
     */
    private static final float DEFAULT_RESOLUTION = 0.25f;
    /**
     * Shows the 120-cell grid (120 / 256 GL units) over about 70 % of the view height.
     */
    private static final float DEFAULT_SCALE = 3f;
    private static final float MAX_SCALE = 12f;

    private final GridMap mGridMap;
    private ShaderUtils.TextureProgram mTexture;

    private final float[] mProjectionMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];
    /**
     * Screen pixels per 1/512 GL unit, the cell size of the 300-cell grid, at scale 1.
     */
    private float mPixelWidth = 1f;

    private volatile float mCenterX;
    private volatile float mCenterY;
    private volatile float mScale = DEFAULT_SCALE;
    private volatile boolean mBeautify;
    private volatile boolean mShowMap;

    public MapView(Context context) {
        super(context);
        mGridMap = new GridMap(context, DEFAULT_RESOLUTION);
        setEGLContextClientVersion(2);
        // The robot and dock icons are uploaded once (GridMap.createTexture recycles them), so the
        // context is kept over pauses.
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Covers the surface until MapApi.setBackgroundNull.
        setBackgroundColor(GridMap.INT_BG);
    }

    GridMap getGridMap() {
        return mGridMap;
    }

    /**
     * true draws the beautified bitmap, false the map points.
     */
    void setBeautify(boolean beautify) {
        mBeautify = beautify;
    }

    /**
     * Whether the beautified bitmap is drawn at all; off while there is no map.
     */
    void setShowMap(boolean showMap) {
        mShowMap = showMap;
    }

    /**
     * Centres the camera on {centerX, centerY, width, height} (GL units) and zooms so the area
     * fills 80 % of the view; an area without size keeps the default zoom.
     */
    void fitArea(float[] area) {
        mCenterX = area[0];
        mCenterY = area[1];
        if (area[2] <= 0 || area[3] <= 0) {
            mScale = DEFAULT_SCALE;
        } else {
            float ratio = getHeight() > 0 ? (float) getWidth() / getHeight() : 1f;
            mScale = Math.min(Math.min(2f * ratio / area[2], 2f / area[3]) * 0.8f, MAX_SCALE);
        }
        LogUtils.i(TAG, "fitArea -> center " + mCenterX + "," + mCenterY + " scale " + mScale);
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(GridMap.INT_R_BG / 255f, GridMap.INT_G_BG / 255f, GridMap.INT_B_BG / 255f, 1f);
        mTexture = new ShaderUtils.TextureProgram();
        mGridMap.createProgram();
        mGridMap.createTexture();
        mGridMap.createChargeTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ShaderUtils.setProjection(mProjectionMatrix, width, height);
        mPixelWidth = height / 2f / 512f;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float scale = mScale;
        ShaderUtils.setMapMatrix(mMVPMatrix, mProjectionMatrix, mCenterX, mCenterY, scale);

        if (mBeautify) {
            if (mShowMap) {
                mTexture.use(mMVPMatrix);
                mGridMap.drawMapGlobal(mTexture.positionHandle, mTexture.coordHandle);
            }
        } else {
            // Binds its own point program.
            mGridMap.drawMap(mMVPMatrix, mPixelWidth, scale);
        }
        mTexture.use(mMVPMatrix);
        mGridMap.drawChargeMap(mTexture.positionHandle, mTexture.coordHandle);
        mGridMap.drawRobotMap(mTexture.positionHandle, mTexture.coordHandle);
    }
}
