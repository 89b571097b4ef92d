/*
 * Renders a robot's grid map with OpenGL ES 2.0. PositionInfo cells are turned into GL coordinates
 * by getGlPointX and getGlPointY. The cells are then either drawn as points (updateData, then
 * drawMap) or turned into one bitmap by MapProcessUtil.createBitmap2 and drawn as a texture
 * (updateDataBitmap, then drawMapGlobal). The robot and charger icons are textured quads whose
 * corners live in direct float buffers; updateRobotPose and updateChargePos rewrite them, and
 * drawRobotMap and drawChargeMap draw them. mMapInfo, set through updateWidthAndHeight, chooses
 * the centre and scale of every conversion, so it should be set before data arrives. GL calls need
 * the GL context current, and createProgram and the create texture methods must run before
 * drawing.
 */
package com.mivevo.crl200gd.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.mivevo.R;
import com.mivevo.a2.utils.LogUtils;
import com.mivevo.bean.MapInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridMap extends BaseMap {
    private static final String TAG = "Robot/GridMap";

    public static final int INT_BG = 0xFFF9F9F9;

    /**
     * Channel values from 0 to 255 for the background, wall and cover colours. They agree with the
     * packed ARGB constants: INT_WALL 0xFF25C7AE splits into 0x25 = 37, 0xC7 = 199 and 0xAE = 174.
     */
    public static final int INT_R_BG = 249;
    public static final int INT_R_WALL = 37;
    public static final int INT_R_COVER = 213;

    public static final int INT_G_BG = 249;
    public static final int INT_G_WALL = 199;
    public static final int INT_G_COVER = 240;

    public static final int INT_B_BG = 249;
    public static final int INT_B_WALL = 174;
    public static final int INT_B_COVER = 232;

    public static final int INT_A_BG = 255;
    public static final int INT_TESTRED = 0xFFFF0000;

    /**
     * Raw shader resources that createProgram compiles for the point pass of drawMap.
     */
    private static final int POINT_VERTEX = R.raw.map_vertex;
    private static final int POINT_FRAGMENT = R.raw.position_fragment;

    private static final int RES_ID = R.drawable.map_position;

    private static final int RES_ID_CHARGE_POS = R.drawable.map_charge;
    public static final int INT_WALL = 0xFF25C7AE;

    public static final int INT_OBSTACLE = 0xFFF0FFF0;

    public static final int INT_COVER = 0xFFD5F0E8;

    /**
     * Third coordinate of each point triple in mPointList, chosen by cell type in updateData and
     * passed to the point shader as the z of aPosition. A trailing triple whose z equals CURRENT_Z
     * is removed by the update methods.
     */
    private static final float NONE_Z = 1.0f;
    private static final float WALL_Z = 0.4f;
    private static final float COVER_Z = 0.2f;
    private static final float CURRENT_Z = 0.8f;

    /**
     * Texture names from createTexture, drawMapGlobal and createChargeTexture. 0 means no texture,
     * which the create methods return when their bitmap is missing or recycled.
     */
    protected int mTextureId;
    int mTextureIdGlobal;
    protected int mChargeTextureId;

    /**
     * Eight floats for the robot quad: four x,y corners in triangle-strip order, rewritten in
     * place by updateRobotPose.
     */
    protected FloatBuffer mPositionBuffer;

    protected FloatBuffer mChargePositionBuffer;

    /**
     * Zero-filled eight floats, used only to size and seed the three quad buffers in the
     * constructor.
     */
    protected float[] mPosition = new float[8];

    protected FloatBuffer mMapPositionBuffer;

    private Bitmap mMapBitmap;
    private MapInfo mMapInfo;

    private static final float ROBOTSIZE = 0.0028f;

    private static final float CHARGE_SIZE = 0.0022f;

    /**
     * Texture coordinates shared by all three quads. The corner order (0,0), (0,1), (1,0), (1,1)
     * must match the order in which each position buffer lists its corners.
     */
    protected float[] mCoordinate = new float[]{
            0f, 0f,
            0f, 1f,
            1f, 0f,
            1f, 1f
    };

    protected FloatBuffer mCoordinateBuffer;

    private float[] mMVPMatrix = new float[16];

    private int mPointProgram;
    private int mPointPositionHandle;
    private int mPointMatrixHandler;
    private int mPointSizeHandler;

    /**
     * Base point size, multiplied in drawMap by pixel width and map scale.
     */
    private static final float SIZE = 2.3f;

    private FloatBuffer mPointBuffer;

    /**
     * Raw list of Float values in x, y, z triples, one triple per drawn cell; updatePointBuffer
     * copies it into mPointBuffer.
     */
    private ArrayList mPointList = new ArrayList();
    protected Context mContext;
    /**
     * True after resetMap. drawRobotMap and drawChargeMap draw nothing until updateRobotPose
     * clears it.
     */
    protected boolean mResetMap;
    protected float mResolution;

    /**
     * Cell span of the square drawn by updateMapPos, and the start value for bounding-box minima.
     */
    private int maxMapSize = 256;

    private float[] mChargePointList;
    /**
     * Robot cell, kept across updates. The two-argument updateDataBitmap always replaces it, the
     * other update methods replace it only on a type 3 cell, and clearRobotPos sets it to null.
     */
    private PositionInfo mCurrentInfo;
    /**
     * The last list passed to an update method, held by reference and not copied. The area
     * queries, isHasMapToShowCharge and clearPointList all read it.
     */
    List<PositionInfo> mPositionInfoList;

    /**
     * Decodes the robot and charger icons and allocates the quad and texture-coordinate buffers as
     * direct, native-order buffers, which GLES20.glVertexAttribPointer needs. Each float takes 4
     * bytes, so 8 floats take 32 bytes.
     */
    public GridMap(Context context, float resolution) {
        super(context, resolution);
        mContext = context;
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), RES_ID, null);
        ByteBuffer buffer = ByteBuffer.allocateDirect(mPosition.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        mPositionBuffer = buffer.asFloatBuffer();
        mPositionBuffer.put(mPosition);
        // position(0) lets GL read from the first float, and lets later puts overwrite the buffer
        // from its start.
        mPositionBuffer.position(0);

        mChargeBitmap = BitmapFactory.decodeResource(mContext.getResources(), RES_ID_CHARGE_POS, null);
        ByteBuffer chargeBuffer = ByteBuffer.allocateDirect(mPosition.length * 4);
        chargeBuffer.order(ByteOrder.nativeOrder());
        mChargePositionBuffer = chargeBuffer.asFloatBuffer();
        mChargePositionBuffer.put(mPosition);
        mChargePositionBuffer.position(0);


        ByteBuffer mapBuffer = ByteBuffer.allocateDirect(mPosition.length * 4);
        mapBuffer.order(ByteOrder.nativeOrder());
        mMapPositionBuffer = mapBuffer.asFloatBuffer();
        mMapPositionBuffer.put(mPosition);
        mMapPositionBuffer.position(0);

        ByteBuffer coordinateBuffer = ByteBuffer.allocateDirect(mCoordinate.length * 4);
        coordinateBuffer.order(ByteOrder.nativeOrder());
        mCoordinateBuffer = coordinateBuffer.asFloatBuffer();
        mCoordinateBuffer.put(mCoordinate);
        mCoordinateBuffer.position(0);
    }

    /**
     * Needs a current GL context. The handles it looks up are the ones drawMap binds, so it must
     * run before the first drawMap.
     */
    public void createProgram() {
        mPointProgram = ShaderUtils.createProgram(mContext.getResources(), POINT_VERTEX, POINT_FRAGMENT);
        mPointPositionHandle = GLES20.glGetAttribLocation(mPointProgram, "aPosition");
        mPointSizeHandler = GLES20.glGetUniformLocation(mPointProgram, "aPointSize");
        mPointMatrixHandler = GLES20.glGetUniformLocation(mPointProgram, "aMatrix");
    }

    /**
     * Drops all drawn points and hides the robot and charger quads; the empty point buffer makes
     * drawMap return early until new data arrives. mCurrentInfo is not cleared, so the next
     * updateData shows the robot again at its old cell even without a type 3 cell.
     */
    @Override
    public void resetMap() {
        mPointList.clear();
        mResetMap = true;
        updatePointBuffer();
        float[] list = new float[0];
        if(mChargePositionBuffer == null){
            ByteBuffer chargeBuffer = ByteBuffer.allocateDirect(list.length + 4);
            chargeBuffer.order(ByteOrder.nativeOrder());
            mChargePositionBuffer = chargeBuffer.asFloatBuffer();
        }
        mChargePositionBuffer.put(list);
        mChargePositionBuffer.position(0);
    }

    /**
     * Appends one triple per cell, so successive calls add points rather than replace them. Types
     * 0, 1 and 2 get NONE_Z, COVER_Z and WALL_Z. Type 3 keeps NONE_Z and also becomes the robot
     * position.
     */
    public void updateData(List<PositionInfo> positionInfoList) {
        if (positionInfoList == null)
            return;
        // A trailing triple with z equal to CURRENT_Z is taken as the previous robot point, and
        // its three floats are removed from the end.
        if (mPointList.size() > 0) {
            if ((float) mPointList.get(mPointList.size() - 1) == CURRENT_Z) {
                mPointList.remove(mPointList.size() - 1);
                mPointList.remove(mPointList.size() - 1);
                mPointList.remove(mPointList.size() - 1);
            }
        }
        this.mPositionInfoList = positionInfoList;
        for (PositionInfo info : positionInfoList) {
            float z = NONE_Z;
            switch (info.getType()) {
                case 0:
                    break;
                case 3:
                    mCurrentInfo = info;
                    break;
                case 1:
                    z = COVER_Z;
                    break;
                case 2:
                    z = WALL_Z;
                    break;
                default:
                    // continue skips the add below, so a cell of any other type leaves no point.
                    continue;
            }
            mPointList.add(getGlPointX(info.getX()));
            mPointList.add(getGlPointY(info.getY()));
            mPointList.add(z);
        }
        // The buffer is rebuilt once after the loop, and only then is the robot quad moved, using
        // the current mMapInfo for the conversion.
        updatePointBuffer();
        if (mCurrentInfo != null) {
            updateRobotPose(getGlPointX(mCurrentInfo.getX()), getGlPointY(mCurrentInfo.getY()));
        }
    }

    /**
     * Builds the whole-map bitmap instead of points; a null or empty list leaves the previous
     * bitmap in place. Type 3 cells become the robot position and are rewritten to type 1 in the
     * caller's list, so later getMapValidArea calls count them as cover.
     */
    public void updateDataBitmap(List<PositionInfo> positionInfoList) {
        if (positionInfoList == null)
            return;
        if (positionInfoList.size() == 0)
            return;
        if (mPointList.size() > 0) {
            if ((float) mPointList.get(mPointList.size() - 1) == CURRENT_Z) {
                mPointList.remove(mPointList.size() - 1);
                mPointList.remove(mPointList.size() - 1);
                mPointList.remove(mPointList.size() - 1);
            }
        }
        this.mPositionInfoList = positionInfoList;
        // Used only as a set of the distinct type values for the log line.
        Map<String, String> map = new HashMap<>();
        int wallSize = 0;
        int coverSize = 0;
        int obstacleSize = 0;
        int currentSize = 0;
        for (PositionInfo info : positionInfoList) {
            int type = info.getType();
            String value = String.valueOf(type);
            map.put(value, value);
            switch (type) {
                case 0:
                    break;
                case 3:
                    mCurrentInfo = info;
                    currentSize++;
                    info.setType(1);
                    // continue leaves a rewritten robot cell out of coverSize, even though its
                    // type is now 1.
                    continue;
                case 1:
                    coverSize++;
                    break;
                case 2:
                    wallSize++;
                    break;
                case 4:
                case 5:
                    obstacleSize++;
                    break;
            }
        }
        Log.i(TAG, "---99-->展示地图中的数据:" + map.keySet() + " 总个数:" + positionInfoList.size() + " 墙个数:" + wallSize + " 覆盖个数:" + coverSize + " 障碍物个数:" + obstacleSize + ",current:" + currentSize);
        // maxMapSize follows the map info's width, as in getValidArea: 512 for width 300,
        // otherwise 256.
        if (mMapInfo != null) {
            maxMapSize = mMapInfo.getPixelWidth() == 300 ? 512 : 256;
        }
        // The map quad spans cells 0 to maxMapSize on both axes. For width 300, getGlPointX(0) =
        // -150/512 ≈ -0.293 and getGlPointX(512) = 362/512 ≈ 0.707.
        updateMapPos(maxMapSize, maxMapSize);
        // The new bitmap reaches the screen only on the next drawMapGlobal, which rebuilds the
        // texture from mMapBitmap.
        mMapBitmap = MapProcessUtil.createBitmap2(positionInfoList, MapInfo.getMapInfo());
        if (mCurrentInfo != null) {
            updateRobotPose(getGlPointX(mCurrentInfo.getX()), getGlPointY(mCurrentInfo.getY()));
        }
    }

    /**
     * Same as the one-argument form, but the robot cell comes from currentInfo, which may be null,
     * and cell types are left unchanged. A list entry at the robot's x,y only has its type logged.
     */
    public void updateDataBitmap(List<PositionInfo> positionInfoList, PositionInfo currentInfo) {
        if (positionInfoList == null)
            return;
        if (positionInfoList.size() == 0)
            return;
        if (mPointList.size() > 0) {
            if ((float) mPointList.get(mPointList.size() - 1) == CURRENT_Z) {
                mPointList.remove(mPointList.size() - 1);
                mPointList.remove(mPointList.size() - 1);
                mPointList.remove(mPointList.size() - 1);
            }
        }
        this.mCurrentInfo = currentInfo;
        this.mPositionInfoList = positionInfoList;
        Map<String, String> map = new HashMap<>();
        int wallSize = 0;
        int coverSize = 0;
        int obstacleSize = 0;
        for (PositionInfo info : positionInfoList) {
            int type = info.getType();
            String value = String.valueOf(type);
            map.put(value, value);
            switch (type) {
                case 0:
                    break;
                case 1:
                    coverSize++;
                    break;
                case 2:
                    wallSize++;
                    break;
                case 4:
                case 5:
                    obstacleSize++;
                    break;
            }
            if (mCurrentInfo != null && info.getX() == mCurrentInfo.getX() && info.getY() == mCurrentInfo.getY()) {
                Log.i(TAG, "---99-->展示全图中机器人的type值:" + info.getType());
            }
        }
        Log.i(TAG, "---99-->展示地图中的数据1:" + map.keySet() + " 总个数:" + positionInfoList.size() + " 墙个数:" + wallSize + " 覆盖个数:" + coverSize + " 障碍物个数:" + obstacleSize);
        if (mMapInfo != null) {
            maxMapSize = mMapInfo.getPixelWidth() == 300 ? 512 : 256;
        }
        updateMapPos(maxMapSize, maxMapSize);
        recycleBitmap();
        mMapBitmap = MapProcessUtil.createBitmap2(positionInfoList, MapInfo.getMapInfo());
        if (mCurrentInfo != null) {
            updateRobotPose(getGlPointX(mCurrentInfo.getX()), getGlPointY(mCurrentInfo.getY()));
        }
    }

    /**
     * Moves the robot quad to cell (-1000, -1000); with no map info that is x = (-1000 - 60) / 256
     * ≈ -4.14 in GL units. Through updateRobotPose it also clears mResetMap.
     */
    public void clearRobotPos() {
        mCurrentInfo = null;
        Log.e(TAG, "---99-->清除点当前地图中的实时位置点");
        updateRobotPose(-1000, -1000);
    }

    /**
     * Draws the whole-map bitmap on the quad from updateMapPos with the caller's program, whose
     * attribute locations are passed in. The texture is deleted and rebuilt from mMapBitmap on
     * every call, so only one global texture name is alive at a time. When the bitmap is unusable
     * the name is 0, and GL ignores deleting 0.
     */
    public void drawMapGlobal(int vPosition, int aCoord) {
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends premultiplied colour, the form in which
        // GLUtils.texImage2D uploads Android bitmaps.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        //设置坐标点
        GLES20.glEnableVertexAttribArray(vPosition);
        GLES20.glEnableVertexAttribArray(aCoord);

        GLES20.glDeleteTextures(1, new int[]{mTextureIdGlobal}, 0);
        mTextureIdGlobal = createTextureMap();
        //绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIdGlobal);

        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mMapPositionBuffer);
        GLES20.glVertexAttribPointer(aCoord, 2, GLES20.GL_FLOAT, false, 0, mCoordinateBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(vPosition);
        GLES20.glDisableVertexAttribArray(aCoord);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Nearest filtering and edge clamping keep each map cell a sharp block that does not wrap at
     * the borders. The icon textures use linear magnification and repeat instead.
     */
    public int createTextureMap() {
        int[] texture = new int[1];
        Log.i(TAG, "createTextureMap111:" + mMapBitmap + "<--->");
        if (mMapBitmap != null && !mMapBitmap.isRecycled()) {
            //生成纹理
            GLES20.glGenTextures(1, texture, 0);
            //绑定纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //设置放大过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            //根据以上指定的参数，生成一个2D纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mMapBitmap, 0);
            return texture[0];
        }
        return 0;
    }

    /**
     * Maps a cell column to GL space as (x - center) / size. Without map info, center is 60 and
     * size 256; with it, center is half the pixel width, and size is 512 only for a width of
     * exactly 300. For width 300 and x = 406: (406 - 150) / 512 = 0.5.
     */
    public float getGlPointX(int x) {
        float center = 60f;
        float size = 256.0f;
        if (mMapInfo != null) {
            center = mMapInfo.getPixelWidth() / 2;
            size = 256.0f;
            if (mMapInfo.getPixelWidth() == 300) {
                size = 512.0f;
            }
        }
        return (x - center) / size;
    }

    /**
     * Same rule on rows, driven by pixel height, so width and height can choose different scales.
     */
    public float getGlPointY(int y) {
        float center = 60f;
        float size = 256.0f;
        if (mMapInfo != null) {
            center = mMapInfo.getPixelHeight() / 2;
            size = 256.0f;
            if (mMapInfo.getPixelHeight() == 300) {
                size = 512.0f;
            }
        }
        return (y - center) / size;
    }

    /**
     * Copies the boxed floats into a new direct buffer on each call; an empty list gives a
     * zero-length buffer.
     */
    private void updatePointBuffer() {
        float[] list = new float[mPointList.size()];
        for (int i = 0; i < mPointList.size(); i++) {
            list[i] = (float) mPointList.get(i);
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(list.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        mPointBuffer = buffer.asFloatBuffer();
        mPointBuffer.put(list);
        mPointBuffer.position(0);
    }

    /**
     * Draws mPointList as GL_POINTS with the program from createProgram and the given matrix; it
     * draws nothing for one point or none, since size / 3 <= 1. Point size is SIZE * pixelWidth *
     * mapScale, for example 2.3 * 2 * 1.5 = 6.9.
     */
    public void drawMap(float[] matrix, float pixelWidth, float mapScale) {
        if (mPointList.size() / 3 <= 1)
            return;
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        System.arraycopy(matrix, 0, mMVPMatrix, 0, mMVPMatrix.length);

        GLES20.glUseProgram(mPointProgram);
        GLES20.glUniformMatrix4fv(mPointMatrixHandler, 1, false, mMVPMatrix, 0);

        GLES20.glEnableVertexAttribArray(mPointPositionHandle);
        GLES20.glVertexAttribPointer(mPointPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mPointBuffer);

        float point_size = SIZE * pixelWidth * mapScale;
        Log.i(TAG, "drawMapSIZE: " + point_size + " , " + pixelWidth + " , " + mapScale);
        GLES20.glUniform1f(mPointSizeHandler, point_size);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mPointList.size() / 3);
        GLES20.glDisableVertexAttribArray(mPointPositionHandle);

        GLES20.glDisable(GLES20.GL_BLEND);
    }


    /**
     * True only when the last update list held at least 14400 entries; a null list counts as none.
     */
    public boolean isHasMapToShowCharge() {
        return mPositionInfoList != null && mPositionInfoList.size() >= 14400;
    }

    /**
     * 返回 centerX centerY width height
     * type 1、2 返回以 60 为中心的固定区域
     * 其他 type 按覆盖点(type 为 1)的范围计算
     *
     * @param type
     */
    public float[] getMapValidArea(int type) {
        float minX = 0, maxX = 0;
        float minY = 0, maxY = 0;
        // Types 1 and 2 give a zero-size area at cell (60, 60). With no map info that converts to
        // the GL origin; with width 300 it converts to (60 - 150) / 512 ≈ -0.176.
        if (type == 1 || type == 2) {
            minX = 60;
            maxX = 60;
            minY = 60;
            maxY = 60;
        } else {
            if (mPositionInfoList == null)
                return null;
            if (mMapInfo != null) {
                if (mMapInfo.getPixelWidth() == 300)
                    maxMapSize = 512;
                else
                    maxMapSize = 256;
            }
            // Minima start at maxMapSize and maxima at 0, so the first cover cell sets both. Only
            // type 1 cells take part.
            minX = maxMapSize;
            maxX = 0;
            minY = maxMapSize;
            maxY = 0;
            List<PositionInfo> list = new ArrayList<>();
            for (int i = 0; i < mPositionInfoList.size(); i++) {
                if (mPositionInfoList.get(i).getType() == 1) {
                    list.add(mPositionInfoList.get(i));
                }
            }
            if (list.isEmpty()) {
                return null;
            }
            for (int i = 0; i < list.size(); i++) {
                int x = list.get(i).getX();
                int y = list.get(i).getY();
                if (x < minX)
                    minX = x;
                if (x > maxX)
                    maxX = x;
                if (y < minY)
                    minY = y;
                if (y > maxY)
                    maxY = y;
            }
            // A single cover cell passes with width and height 0. Two or more cells sharing one
            // column, or sharing one row, return null.
            if (list.size() > 1) {
                if (minX >= maxX || minY >= maxY)
                    return null;
            }
        }
        float x0 = getGlPointX((int) minX);
        float x1 = getGlPointX((int) maxX);
        float y0 = getGlPointY((int) minY);
        float y1 = getGlPointY((int) maxY);
        float centerX = (x0 + x1) / 2;
        float centerY = (y0 + y1) / 2;
        // The third value is the width x1 - x0. For cover x 100 to 200 and y 50 to 150
        // with size 512 and center 150, this gives centerX 0, centerY -0.0977, width 0.195 and
        // height 0.195.
        float width = x1 - x0;
        float height = y1 - y0;
        LogUtils.i(TAG, "getValidArea -> centerX : " + centerX + ", centerY : " + centerY + ", width : " + width + ", height : " + height);
        return new float[]{centerX, centerY, width, height};
    }

    /**
     * Same bounding box as getMapValidArea, but over cells of every type, returned as GL centre,
     * width and height. An empty list returns null because minX stays maxMapSize and maxX stays 0.
     * A list whose cells all share a row or a column also returns null.
     */
    public float[] getValidArea() {
        if (mPositionInfoList == null)
            return null;
        if (mMapInfo != null) {
            if (mMapInfo.getPixelWidth() == 300)
                maxMapSize = 512;
            else
                maxMapSize = 256;
        }
        int minX = maxMapSize;
        int maxX = 0;
        int minY = maxMapSize;
        int maxY = 0;
        for (int i = 0; i < mPositionInfoList.size(); i++) {
            int x = mPositionInfoList.get(i).getX();
            int y = mPositionInfoList.get(i).getY();
            if (x < minX)
                minX = x;
            if (x > maxX)
                maxX = x;
            if (y < minY)
                minY = y;
            if (y > maxY)
                maxY = y;
        }

        if (minX >= maxX || minY >= maxY)
            return null;
        float x0 = getGlPointX(minX);
        float x1 = getGlPointX(maxX);
        float y0 = getGlPointY(minY);
        float y1 = getGlPointY(maxY);
        float centerX = (x0 + x1) / 2;
        float centerY = (y0 + y1) / 2;
        float width = x1 - x0;
        float height = y1 - y0;
        LogUtils.i(TAG, "getValidArea -> centerX : " + centerX + ", centerY : " + centerY + ", width : " + width + ", height : " + height);
        return new float[]{centerX, centerY, width, height};
    }

    /**
     * Takes GL coordinates, not cells, and writes a square of side 2 * ROBOTSIZE = 0.0056 around
     * (x, y), moved by the same fixed amount on both axes. Corners go left-top, left-bottom,
     * right-top, right-bottom to pair with mCoordinate. Clearing mResetMap here is what enables
     * the robot and charger draws again after resetMap.
     */
    public void updateRobotPose(float x, float y) {
        Log.i(TAG, "updateRobotPose: ---- x=" + x + ",y=" + y);
        mResetMap = false;
        float[] points = new float[8];
        points[0] = (x - ROBOTSIZE) + 0.0018666666f;
        points[1] = (y + ROBOTSIZE) + 0.0018666666f;
        points[2] = (x - ROBOTSIZE) + 0.0018666666f;
        points[3] = (y - ROBOTSIZE) + 0.0018666666f;
        points[4] = (x + ROBOTSIZE) + 0.0018666666f;
        points[5] = (y + ROBOTSIZE) + 0.0018666666f;
        points[6] = (x + ROBOTSIZE) + 0.0018666666f;
        points[7] = (y - ROBOTSIZE) + 0.0018666666f;

        if (mPositionBuffer == null) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(points.length + 4);
            buffer.order(ByteOrder.nativeOrder());
            mPositionBuffer = buffer.asFloatBuffer();
        }
        mPositionBuffer.put(points);
        mPositionBuffer.position(0);
    }

    @Override
    protected int getTextureId(Bitmap bmp) {
        int[] texture = new int[1];
        if (bmp != null && !bmp.isRecycled()) {
            //生成纹理
            GLES20.glGenTextures(1, texture, 0);
            //绑定纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            //设置环绕方向S
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            //设置环绕方向T
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            //根据以上指定的参数，生成一个2D纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
            return texture[0];
        }
        return 0;
    }

    @Override
    public int createTexture() {
        this.mTextureId = getTextureId(mBitmap);
        recycleBitmap();
        return mTextureId;
    }

    /**
     * Draws the robot quad with the caller's program and the shared texture coordinates; skipped
     * while mResetMap is set.
     */
    public void drawRobotMap(int aPosition, int aCoord) {
        if (mResetMap)
            return;
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        //设置坐标点
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aCoord);
        //传递坐标点
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
        GLES20.glVertexAttribPointer(aCoord, 2, GLES20.GL_FLOAT, false, 0, mCoordinateBuffer);
        //绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aCoord);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Releases only mBitmap, the robot icon.
     */
    @Override
    public void recycleBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Converts the charger cell with getGlPointX and getGlPointY, then builds the same ROBOTSIZE
     * square and offset as updateRobotPose. The corners are also kept in mChargePointList.
     */
    public void updateChargePos(int x, int y) {
        float x0 = getGlPointX(x);
        float y0 = getGlPointY(y);
        Log.i(TAG, "updateChargePos:x0: " + x0 + " , y0:" + y0);
        float[] points = new float[8];
        points[0] = (x0 - ROBOTSIZE) + 0.0018666666f;
        points[1] = (y0 + ROBOTSIZE) + 0.0018666666f;
        points[2] = (x0 - ROBOTSIZE) + 0.0018666666f;
        points[3] = (y0 - ROBOTSIZE) + 0.0018666666f;
        points[4] = (x0 + ROBOTSIZE) + 0.0018666666f;
        points[5] = (y0 + ROBOTSIZE) + 0.0018666666f;
        points[6] = (x0 + ROBOTSIZE) + 0.0018666666f;
        points[7] = (y0 - ROBOTSIZE) + 0.0018666666f;
        this.mChargePointList = points;
        if (mChargePositionBuffer == null) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(points.length + 4);
            buffer.order(ByteOrder.nativeOrder());
            mChargePositionBuffer = buffer.asFloatBuffer();
        }
        mChargePositionBuffer.put(points);
        mChargePositionBuffer.position(0);
    }

    /**
     * Moves the charger quad to cell (-1000, -1000), as clearRobotPos does for the robot, but
     * leaves mResetMap unchanged.
     */
    public void clearChargePos() {
        Log.e(TAG, "---99-->清除点当前地图中的充电座");
        updateChargePos(-1000, -1000);
    }

    /**
     * Like updateChargePos, but shifted by -0.0058 on x and -0.002 on y instead of the shared
     * offset.
     */
    public void updateChargePos2(int x, int y) {
        Log.i(TAG, "updateChargePos:x0: " + x + " , y0:" + y);
        float x0 = getGlPointX(x);
        float y0 = getGlPointY(y);
        float[] points = new float[8];
        points[0] = (x0 - ROBOTSIZE) - 0.0058f;
        points[1] = (y0 + ROBOTSIZE) - 0.002f;
        points[2] = (x0 - ROBOTSIZE) - 0.0058f;
        points[3] = (y0 - ROBOTSIZE) - 0.002f;
        points[4] = (x0 + ROBOTSIZE) - 0.0058f;
        points[5] = (y0 + ROBOTSIZE) - 0.002f;
        points[6] = (x0 + ROBOTSIZE) - 0.0058f;
        points[7] = (y0 - ROBOTSIZE) - 0.002f;
        this.mChargePointList = points;
        if (mChargePositionBuffer == null) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(points.length + 4);
            buffer.order(ByteOrder.nativeOrder());
            mChargePositionBuffer = buffer.asFloatBuffer();
        }
        mChargePositionBuffer.put(points);
        mChargePositionBuffer.position(0);
    }

    /**
     * Sets the whole-map quad to cells (0,0) through (width,height). The corner order matches
     * mCoordinate, so texture (0,0) lands on cell (0,0).
     */
    public void updateMapPos(int width, int height) {
        float[] points = new float[8];
        points[0] = getGlPointX(0);
        points[1] = getGlPointY(0);
        points[2] = getGlPointX(0);
        points[3] = getGlPointY(height);
        points[4] = getGlPointX(width);
        points[5] = getGlPointY(0);
        points[6] = getGlPointX(width);
        points[7] = getGlPointY(height);
        Log.i(TAG, "updateMapPos: + + ++ " + Arrays.toString(points));
        if (mMapPositionBuffer == null) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(points.length + 4);
            buffer.order(ByteOrder.nativeOrder());
            mMapPositionBuffer = buffer.asFloatBuffer();
        }
        mMapPositionBuffer.put(points);
        mMapPositionBuffer.position(0);
    }

    protected int getChargeTextureId(Bitmap bmp) {
        int[] texture = new int[1];
        if (bmp != null && !bmp.isRecycled()) {
            //生成纹理
            GLES20.glGenTextures(1, texture, 0);
            //绑定纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            //设置环绕方向S
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            //设置环绕方向T
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            //根据以上指定的参数，生成一个2D纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
            return texture[0];
        }
        return 0;
    }

    /**
     * Uploads the charger icon and recycles it, so like createTexture it works once.
     */
    public int createChargeTexture() {
        this.mChargeTextureId = getChargeTextureId(mChargeBitmap);
        recycleChargeBitmap();
        return mChargeTextureId;
    }

    /**
     * Draws the charger quad. It shares mResetMap with the robot quad, so resetMap hides both.
     */
    public void drawChargeMap(int aPosition, int aCoord) {
        if (mResetMap)
            return;
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        //设置坐标点
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aCoord);
        //传递坐标点
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, mChargePositionBuffer);
        GLES20.glVertexAttribPointer(aCoord, 2, GLES20.GL_FLOAT, false, 0, mCoordinateBuffer);
        //绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mChargeTextureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aCoord);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void recycleChargeBitmap() {
        if (mChargeBitmap != null && !mChargeBitmap.isRecycled()) {
            mChargeBitmap.recycle();
            mChargeBitmap = null;
        }
    }

    /**
     * After this, createTextureMap returns 0 until an updateDataBitmap call builds a new bitmap.
     */
    public void recycleMapBitmap() {
        if (mMapBitmap != null && !mMapBitmap.isRecycled()) {
            mMapBitmap.recycle();
            mMapBitmap = null;
        }
    }

    /**
     * Recycles the three bitmaps, then deletes the robot and charger texture names; the deletes
     * need the GL context current.
     */
    @Override
    public void onDestroy() {
        recycleBitmap();
        recycleChargeBitmap();
        recycleMapBitmap();
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
        GLES20.glDeleteTextures(1, new int[]{mChargeTextureId}, 0);
    }

    /**
     * Empties the list object itself, which is the caller's list, because the update methods keep
     * it by reference. Later area queries then see no cells.
     */
    public void clearPointList() {
        if (mPositionInfoList != null) {
            mPositionInfoList.clear();
        }
    }

    /**
     * Later conversions use this map info, but points already in mPointList keep the coordinates
     * computed under the earlier setting.
     */
    public void updateWidthAndHeight(MapInfo mMapInfo) {
        this.mMapInfo = mMapInfo;
    }

}
