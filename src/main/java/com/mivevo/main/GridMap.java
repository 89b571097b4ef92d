/*
 * Turns a grid of signed byte cell values into one RGBA colour per cell and draws the result as a
 * single textured quad with OpenGL ES 2.0. updateGlobalMap or updateGlobalMap2 must run first:
 * they store the grid, its size, its world bounds and the resolution, and they colour every cell
 * into mColorData. Later calls repaint cells in mColorData: room selection, material textures,
 * cleaned paths, cover history and local patches. Each update ends in updateBitmap, which packs
 * the bytes into mBitmap only while mIsDataChange is set. On the GL thread, drawMap sees the same
 * flag, uploads a fresh texture and clears it. Points move between world units, grid cells and GL
 * units through mResolution and GlobalView.mScreenResolution.
 */
package com.mivevo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.mivevo.R;
import com.mivevo.bean.MatericalInfo;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the last grid (mGridData), its per-cell RGBA bytes (mColorData) and the bitmap and texture
 * built from them. The material textures are decoded once and then sampled per cell as a repeating
 * pattern.
 */
public class GridMap extends BaseMap {

    private static final String TAG = "RobotM/GridMapNew";

    /**
     * 背景颜色(FFF7F7F7)
     */
    public static final int COLOR_BG = 0xFFF7F7F7;
    /**
     * Integer channels of COLOR_BG, for callers that need the parts separately.
     */
    public static final int INT_R_BG = 0xF7;
    public static final int INT_G_BG = 0xF7;
    public static final int INT_B_BG = 0xF7;
    /**
     * Byte channels of COLOR_BG, compared against mColorData so that coverMap and
     * updateCoverHistoryMap leave background cells unpainted.
     */
    private static final byte R_BG = (byte) 0xF7;
    private static final byte G_BG = (byte) 0xF7;
    private static final byte B_BG = (byte) 0xF7;
    private static final byte A_BG = (byte) 0xFF;

    /**
     * 墙颜色(FF25C7AE)
     */
    public static final int COLOR_WALL = 0xFF25C7AE;
    /**
     * Byte channels of COLOR_WALL in the same RGBA order that setColorData writes, so wall cells
     * can be recognised in mColorData and skipped.
     */
    private static final byte R_WALL = (byte) 0x25;
    private static final byte G_WALL = (byte) 0xC7;
    private static final byte B_WALL = (byte) 0xAE;
    private static final byte A_WALL = (byte) 0xFF;

    /**
     * 高亮
     */
    private static final int HIGH_LIGHT = 0xFFD5F0E8;

    /**
     * 区域颜色(FFD5F0E8)
     */
    public static final int COLOR_AREA = 0xFFD5F0E8;
    private static final byte R_AREA = (byte) 0x00;
    private static final byte G_AREA = (byte) 0x00;
    private static final byte B_AREA = (byte) 0x00;
    private static final byte A_AREA = (byte) 0x00;

    /**
     * 已清扫颜色
     */
    public static final int COLOR_COVER = 0xFF3EB1C8;
    /**
     * Bytes that coverMap and updateCoverHistoryMap write straight into mColorData, and that
     * updateLocalMap compares against to keep covered cells.
     */
    private static final byte R_COVER = (byte) 0xD5;
    private static final byte G_COVER = (byte) 0xF0;
    private static final byte B_COVER = (byte) 0xE8;
    private static final byte A_COVER = (byte) 0xFF;
    /**
     * Painted on cells valued -108..-60 when no material list is set.
     */
    public static final int COLOR_COVER_TWICE = 0xFFFFFFFF;

    /**
     * 分区颜色值.
     */
    public static final int[] ROOM_COLOR = {
            0xFF47D8C1,
            0xFFB0DEFF,
            0xFF2BBAD6,
            0xFFDEDE69,
            0xFFFDD536,
            0xFFFF7E6E,};

    /**
     * Colours for seam lines in getColorMatral, written as signed decimal ARGB ints. The array has
     * five entries.
     */
    public static final int[] ROOM_COLOR_SPLIT = {
            -6628644,
            -5518601,
            -7687459,
            -9057587,
            -4539423,};

    /**
     * Same RGB as ROOM_COLOR with alpha 0x80. It is used for unselected rooms and is indexed with
     * ROOM_COLOR.length, so both arrays must stay the same length.
     */
    public static final int[] ROOM_COLOR_A = {

            0x8047D8C1,
            0x80B0DEFF,
            0x802BBAD6,
            0x80DEDE69,
            0x80FDD536,
            0x80FF7E6E,
    };
    /**
     * Seam colours for getColorMatralSelect, as signed decimal ARGB ints, with five entries.
     */
    public static final int[] ROOM_COLOR_A_SPLIT = {
            -10316098,
            -9728308,
            -10845505,
            -11497801,
            -9271359,
    };

    /**
     * World-unit bounds of the current grid: the left and bottom edges and the right and top
     * edges. Every point-to-cell conversion subtracts mMinX and mMinY.
     */
    private float mMinX, mMinY, mMaxX, mMaxY;
    /**
     * Set by setCurrentMode. updateGlobalMap2 reads it to choose between COLOR_AREA and the room
     * palette.
     */
    private int mCurrentMode;

    /**
     * Decoded floor textures, one per material and state. Each has a matching mPixels array that
     * the colour lookups read instead of the bitmap.
     */
    Bitmap mBitmapSmoothCleaned;
    Bitmap mBitmapTilesCleaned;
    Bitmap mBitmapWoodCleaned;
    Bitmap mBitmapSmoothCleanedDouble;
    Bitmap mBitmapTilesCleanedDouble;
    Bitmap mBitmapWoodCleanedDouble;
    Bitmap mBitmapSmoothNone;
    Bitmap mBitmapTilesNone;
    Bitmap mBitmapWoodNone;
    Bitmap mBitmapSmoothSelected;
    Bitmap mBitmapTilesSelected;
    Bitmap mBitmapWoodSelected;

    Bitmap mBitmapCarpetSelected;

    /**
     * Grid width and height in cells. A value of 0 means no map is loaded: drawMap, updateBitmap
     * and the lookups all return early on it.
     */
    private int mSizeX;
    private int mSizeY;
    /**
     * Grid from the last global update, row-major with index y * mSizeX + x. Its values decide
     * each cell's colour, as described in updateGlobalMap.
     */
    private byte[] mGridData;

    /**
     * Four bytes per cell in R, G, B, A order, in the same row-major layout as mGridData. It is
     * replaced on each global update and set to null by resetMap.
     */
    private byte[] mColorData;
    /**
     * ARGB_8888 bitmap of mSizeX by mSizeY pixels, one pixel per cell. It is the source for each
     * texture upload.
     */
    private Bitmap mBitmap;
    /**
     * Set by every update that changed mColorData. updateBitmap does nothing while it is false,
     * and drawMap clears it once the new texture is uploaded.
     */
    private boolean mIsDataChange = false;

    /**
     * Texture coordinates paired with the quad corners from updatePosition: top-left gets (0,1)
     * and bottom-left gets (0,0). Bitmap row 0, the cells at mMinY, therefore lands at the bottom
     * of the quad.
     */
    private float[] mCoordinate = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f};
    /**
     * Non-null once updateMatericalInfo has run. updateGlobalMap and updateGridMapOfMaterial then
     * use the material texture paths instead of flat colours.
     */
    private List<MatericalInfo.Materical> mMatericalList;

    /**
     * Values for mCleanType, which selects the texture family in getColor.
     */
    public static final int MATERICAL_NONE = 0;
    public static final int MATERICAL_CLEANED = 1;
    public static final int MATERICAL_CLEANED_DOUBLE = 2;
    public static final int MATERICAL_SELECTED = 3;
    /**
     * Derived in updateGlobalMap from the values found in the grid. Once setCleanSelectedMaterical
     * sets it to MATERICAL_SELECTED, it stays there and is no longer derived.
     */
    private int mCleanType = MATERICAL_NONE;
    /**
     * List of room ids that getColorSlected matches against. setCleanSelectedMaterical replaces
     * it.
     */
    private List<Byte> selectedRoom;
    /**
     * Maps a room id to a material id (1, 2, 3, or 10 for carpet in the selected case). It is
     * filled by updateMatericalInfo and never cleared.
     */
    private Map<Integer, Integer> materiaMap = new HashMap();

    /**
     * Pixel copies of the decoded textures, read as (y % height) * width + x % width so the
     * texture repeats over the grid.
     */
    int[] mPixelsSmoothCleaned;
    int[] mPixelsTilesCleaned;
    int[] mPixelsWoodCleaned;
    int[] mPixelsSmoothNone;
    int[] mPixelsTilesNone;
    int[] mPixelsWoodNone;

    int[] mPixelsSmoothSelected;
    int[] mPixelsTilesSelected;
    int[] mPixelsWoodSelected;

    int[] mPixelsCarpetSelected;


    int[] mPixelsSmoothCleanedDouble;
    int[] mPixelsTilesCleanedDouble;
    int[] mPixelsWoodCleanedDouble;
    /**
     * Tile cell size for the procedural pattern in getColorMatral: a grid line every 12 rows and
     * every 12 columns.
     */
    private int width_t = 12;
    private int height_t = 12;

    /**
     * Plank size for the procedural wood pattern: bands 8 rows high with a seam every 30 columns.
     */
    private int width_w = 30;
    private int height_w = 8;


    /**
     * Builds the texture-coordinate buffer once. The quad positions are filled later by
     * updatePosition, when the map bounds are known.
     */
    public GridMap(Context context) {
        super(context);
        selectedRoom = new ArrayList<>();

        // The buffer is direct, 4 bytes per float, in native order, because glVertexAttribPointer
        // reads it as client memory. position(0) makes GL read from the first float.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mCoordinate.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mCoordinateBuffer = byteBuffer.asFloatBuffer();
        mCoordinateBuffer.put(mCoordinate);
        mCoordinateBuffer.position(0);

        LogUtils.i(TAG, "mScreenResolution : " + GlobalView.mScreenResolution);

    }

    /**
     * Takes effect only on the next updateGlobalMap2. Cells already painted keep their colours.
     */
    public void setCurrentMode(int currentMode) {
        mCurrentMode = currentMode;
    }

    /**
     * True after a global update with positive sizes, and false again after resetMap.
     */
    public boolean isMapInitialized() {
        return mSizeX > 0 && mSizeY > 0;
    }

    /**
     * 更新地图信息
     *
     * @param sx       地图的x轴宽(行数)
     * @param sy       地图的y轴宽(行数)
     * @param maxX     地图右边位置
     * @param maxY     地图上边位置
     * @param minX     地图左边位置
     * @param minY     地图下边位置
     * @param res      地图分辨率
     * @param gridData 地图网格信息数据 0:表示无数据，-1:表示是墙
     */
    public void updateGlobalMap(int sx, int sy, float maxX, float maxY, float minX, float minY, float res, byte[] gridData) {
        LogUtils.i(TAG, "updateGlobalMap -> sx : " + sx + ", sy : " + sy + ", minX : " + minX + ", minY : " + minY
                + ", maxX : " + maxX + ", maxY : " + maxY + ", res : " + res + ", gridData : " + gridData.length);
        // mResolution must be set before updatePosition, which divides by it.
        mResolution = res;
        updatePosition(maxX, maxY, minX, minY);

        // Collects the distinct cell values. They are logged and then used to derive mCleanType
        // below.
        Set<Byte> set = new HashSet<>();

        // A new zeroed array, so a cell whose value fits none of the branches stays 0,0,0,0, which
        // is fully transparent. This covers 3..9, -2..-59, below -108, and -108..-60 while a
        // material list is set. The array is sized from gridData, while the loop visits sx * sy
        // cells.
        mColorData = new byte[gridData.length * 4];
        for (int y = 0; y < sy; y++) {
            for (int x = 0; x < sx; x++) {
                int index = y * sx + x;
                set.add(gridData[index]);
                // The cleaned-twice range is tested first, before the positive ranges. A byte
                // reaches only 127, so the >= 60 branch covers 60..127.
                if (gridData[index] >= -108 && gridData[index] <= -60) {
                    if (mMatericalList == null) {
                        setColorData(index, COLOR_COVER_TWICE);
                    }

                } else if (gridData[index] >= 60) {
                    // Values of 60 and up are the cleaned form of room v - 50, so they use (v -
                    // 60) % 6, the room's own colour. For example, 62 and 12 both give index 2,
                    // 0xFF2BBAD6.
                    setColorData(index, ROOM_COLOR[(gridData[index] - 60) % ROOM_COLOR.length]);
                } else if (gridData[index] >= 10) {
                    setColorData(index, ROOM_COLOR[(gridData[index] - 10) % ROOM_COLOR.length]);
                } else if (gridData[index] == 1 || gridData[index] == 2) {
                    setColorData(index, COLOR_AREA);
                } else if (gridData[index] == 0) {
                    setColorData(index, COLOR_BG);
                } else if (gridData[index] == -1) {
                    setColorData(index, COLOR_WALL);
                }

            }
        }
        LogUtils.i(TAG, "updateGlobalMap set : " + set);

        // The loop breaks on the first cleaned-twice value, so CLEANED_DOUBLE wins whatever order
        // the HashSet yields. With values {0, -1, 12, 62} the result is CLEANED; with {0, 12} it
        // stays NONE.
        if (mCleanType != MATERICAL_SELECTED) {
            mCleanType = MATERICAL_NONE;
            for (byte b : set) {
                if ((b >= -108 && b <= -60) || b == 3) {
                    mCleanType = MATERICAL_CLEANED_DOUBLE;
                    break;
                } else if (b == 2 || b >= 60) {
                    mCleanType = MATERICAL_CLEANED;
                }
            }
        }

        // The flag must be set before updateBitmap, or that call returns without packing the
        // pixels.
        mIsDataChange = true;
        updateBitmap(sx, sy, mColorData);

        // The new size is stored after updateBitmap on purpose. updateBitmap compares sx and sy
        // against the old mSizeX and mSizeY to decide whether to allocate a new bitmap. On the
        // first call the old size is 0, which forces the allocation.
        mSizeX = sx;
        mSizeY = sy;
        mMinX = minX;
        mMinY = minY;
        mMaxX = maxX;
        mMaxY = maxY;
        mGridData = gridData;
    }

    /**
     * Like updateGlobalMap, but it loops over the whole array without using sx and sy. It has no
     * cleaned-twice branch, does not touch mCleanType, and colours rooms according to
     * mCurrentMode.
     */
    public void updateGlobalMap2(int sx, int sy, float maxX, float maxY, float minX, float minY, float res, byte[] gridData) {
        LogUtils.i(TAG, "updateGlobalMap -> sx : " + sx + ", sy : " + sy + ", minX : " + minX + ", minY : " + minY
                + ", maxX : " + maxX + ", maxY : " + maxY + ", res : " + res + ", gridData : " + gridData.length);
        mResolution = res;
        updatePosition(maxX, maxY, minX, minY);

        Set<Byte> set = new HashSet<>();

        mColorData = new byte[gridData.length * 4];

        for (int index = 0; index < gridData.length; index++) {

            set.add(gridData[index]);
            if (gridData[index] >= 60) {
                // Modes 21, 24..27 and 29 and up paint every room cell with COLOR_AREA. Modes
                // below 20, and 20, 22, 23 and 28, keep the per-room palette colour.
                if (mCurrentMode != 22 && mCurrentMode >= 20 && mCurrentMode != 23 && mCurrentMode != 28
                        && mCurrentMode != 20) {
                    setColorData(index, COLOR_AREA);
                } else {
                    setColorData(index, ROOM_COLOR[(gridData[index] - 60) % ROOM_COLOR.length]);
                }

            } else if (gridData[index] >= 10) {
                if (mCurrentMode != 22 && mCurrentMode >= 20 && mCurrentMode != 23 && mCurrentMode != 28
                        && mCurrentMode != 20) {
                    setColorData(index, COLOR_AREA);
                } else {
                    setColorData(index, ROOM_COLOR[(gridData[index] - 10) % ROOM_COLOR.length]);
                }

            } else if (gridData[index] == 1 || gridData[index] == 2) {
                setColorData(index, COLOR_AREA);
            } else if (gridData[index] == 0) {
                setColorData(index, COLOR_BG);
            } else if (gridData[index] == -1) {
                setColorData(index, COLOR_WALL);
            }

        }
        LogUtils.i(TAG, "updateGlobalMap  mCurrentMode: " + mCurrentMode + ", set : " + set);

        mIsDataChange = true;
        updateBitmap(sx, sy, mColorData);

        mSizeX = sx;
        mSizeY = sy;
        mMinX = minX;
        mMinY = minY;
        mMaxX = maxX;
        mMaxY = maxY;
        mGridData = gridData;

    }

    /**
     * A cell is painted COLOR_AREA when its value is in rooms or is 10 or more, so the list only
     * adds cells valued below 10. The ids in mGridData are not changed.
     */
    public void updateGridMap(List<Byte> rooms) {
        if (mGridData == null) {
            return;
        }

        for (int index = 0; index < mGridData.length; index++) {
            // rooms.contains compares boxed Byte values, so the list must hold Byte, not Integer.
            if (rooms.contains(mGridData[index])) {
                setColorData(index, COLOR_AREA);
            } else if (mGridData[index] >= 10) {
                setColorData(index, COLOR_AREA);
            }
        }

        mIsDataChange = true;
        updateBitmap(mSizeX, mSizeY, mColorData);
    }

    /**
     * Repaints one room, both its plain id cells and its id + 50 cells, with the room's palette
     * colour. Full alpha is used when selected and alpha 0x80 when not. Other rooms keep their
     * colours.
     */
    public void updateGridMap(int roomId, boolean selected) {
        if (mGridData == null) {
            return;
        }
        Log.e(TAG, "updateGlobalMap: " + roomId + " ,mCurrentMode " + mCurrentMode + " , " + selected + " , " + mGridData.length);

        for (int y = 0; y < mSizeY; y++) {
            for (int x = 0; x < mSizeX; x++) {
                int index = y * mSizeX + x;
                // Matches the room and its +50 variant. A selected cell gets the room's opaque
                // palette colour; an unselected one gets the ROOM_COLOR_A entry with alpha 0x80.
                if (mGridData[index] == roomId || mGridData[index] == roomId + 50) {
                    if (selected) {
                        // Example: roomId 13 gives (13 - 10) % 6 = 3, so 0xFFDEDE69 when selected
                        // and 0x80DEDE69 when not. The index is in range only for roomId of 10 or
                        // more.
                        setColorData(index, ROOM_COLOR[(roomId - 10) % ROOM_COLOR.length]);
                    } else {
                            setColorData(index, ROOM_COLOR_A[(roomId - 10) % ROOM_COLOR.length]);
                    }
                }
            }
        }

        mIsDataChange = true;
        updateBitmap(mSizeX, mSizeY, mColorData);
    }


    /**
     * 判断坐标点是否在地图外
     *
     * @param x gl坐标 X
     * @param y gl坐标 Y
     * @return true 该点无地图数据 false 其他
     */
    public boolean isSpotOutOfMap(float x, float y) {
        boolean flag = false;
        if (mGridData == null || mSizeX == 0 || mSizeY == 0 || !(mSizeX * mSizeY == mGridData.length)) {
            return flag;
        }
        // Undoes the GL scaling, where GL = world * mScreenResolution / mResolution, then turns
        // world units into a cell. Example with scale 20, mMinX -5 and res 0.05: GL x 20 gives
        // world 1.0, plus 5 gives 6.0, and 6.0 / 0.05 gives cell 120. The int cast truncates
        // toward zero.
        int rX = (int) ((x * mResolution / GlobalView.mScreenResolution - mMinX) / mResolution);
        int rY = (int) ((y * mResolution / GlobalView.mScreenResolution - mMinY) / mResolution);
        Log.e(TAG, "selectRoomId: x " + rX + " , y " + rY);
        if (rX < 0 || rX >= mSizeX || rY < 0 || rY >= mSizeY) {
            return flag;
        }

        // Only the background value 0 counts as outside the map. A point off the grid, or an
        // invalid map, returns false.
        int id = mGridData[rY * mSizeX + rX];
        if (id == 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Blends three channel pairs at alpha 0.5 and only logs the results. No field is changed.
     */
    private void getRgb() {
        double alpha = 127.5f / 255.0;
        double t_r_d = (0.5f * 43) + ((1 - alpha) * 186);
        double t_G_d = (alpha * 83) + ((1 - alpha) * 187);
        double t_b_d = (alpha * 161) + ((1 - alpha) * 225);

        float t_r_d3 = (float) t_r_d;

        float t_G_d3 = (float) t_G_d;

        float t_b_d3 = (float) t_b_d;
        Log.i(TAG, "getRgb: t_r  " + t_r_d3 + " , t_g " + t_G_d3 + " , t_b  " + t_b_d3);
    }

    /**
     * 按材质更新房间颜色
     *
     * @param roomId 房间号
     * @param selected 是否选中
     */
    public void updateGridMapOfMaterial(int roomId, boolean selected) {
        // Skips the update when the stored size does not match the grid length, since the loop
        // indexes mGridData with y * mSizeX + x.
        if (mGridData == null || mSizeX == 0 || mSizeY == 0 || !(mSizeX * mSizeY == mGridData.length)) {
            return;
        }
        Log.i(TAG, "updateGridMap: " + roomId + " , " + selected + " , " + mGridData.length + " , mCurrentMode=" + mCurrentMode);
        Log.i(TAG, "updateGridMap: select  " + selected + " , mCleanType  " + mCleanType + " ,mMatericalList " + mMatericalList);
        for (int y = 0; y < mSizeY; y++) {
            for (int x = 0; x < mSizeX; x++) {
                int index = y * mSizeX + x;
                // Only cells of roomId or roomId + 50 are repainted. Other cells keep their
                // current colour.
                if (mGridData[index] == roomId || mGridData[index] == roomId + 50) {
                    // Selected cells get the material texture for their state when a material list
                    // exists. Without one they get flat colours: COLOR_COVER_TWICE, COLOR_COVER or
                    // THEME_COLOR.
                    if (selected) {
                        if (mMatericalList != null) {
                            Log.i(TAG, "updateGridMap: ---- -》》  " + mCleanType);
                            if (mCleanType == MATERICAL_SELECTED) {
                                setFloorColor(index, getColorSlected2(x, y, mGridData[index]));
                            } else {
                                // This branch can match only when roomId itself is negative. -v -
                                // 50 turns the cleaned-twice value back into a room id, for
                                // example -62 into 12.
                                if (mGridData[index] >= -108 && mGridData[index] <= -60) {
                                    setFloorColor(index, getColorCleanedDouble(x, y, -mGridData[index] - 50));
                                } else if (mGridData[index] >= 60) {
                                    // v - 50 gives the room id used in materiaMap, for example 62
                                    // into 12. getColorCleaned returns 0, which is transparent,
                                    // when that room has no material entry.
                                    setFloorColor(index, getColorCleaned(x, y, mGridData[index] - 50));
                                } else {
                                    setFloorColor(index, getColorSlected2(x, y, mGridData[index]));
                                }

                            }

                        } else {
                            Log.i(TAG, "updateGridMap: ---- -没有材质  ");
                            if (mGridData[index] >= -108 && mGridData[index] <= -60) {
                                setColorData(index, COLOR_COVER_TWICE);
                            } else if (mGridData[index] >= 60) {
                                setColorData(index, COLOR_COVER);
                            } else {
                                setColorData(index, THEME_COLOR);
                            }
                        }

                    } else {
                        // Deselecting a room with an id below 10 leaves its cells as they are.
                        if (roomId >= 10) {
                            if (mMatericalList != null) {
                                Log.i(TAG, "updateGridMap: -false  --- -   " + mCleanType);
                                if (mCleanType == MATERICAL_SELECTED) {
                                    setFloorColor(index, getColorSlected2(x, y, mGridData[index]));
                                } else {
                                    // Without the selected clean type, a deselected room returns
                                    // to its palette colour, without a texture.
                                    setColorData(index, ROOM_COLOR[(roomId - 10) % ROOM_COLOR.length]);
                                }


                            } else {
                                Log.i(TAG, "updateGridMap: -false  --- -没有材质  ");
                                setColorData(index, COLOR_AREA);
                            }

                        }
                    }
                }
            }
        }

        mIsDataChange = true;
        updateBitmap(mSizeX, mSizeY, mColorData);
    }

    private static final int THEME_COLOR = 0xFF224852;

    /**
     * Returns a selected-texture pixel for the room's material, or THEME_COLOR when the room has
     * no entry or its material is not 1, 2, 3 or 10.
     */
    private int getColorSlected2(int x, int y, int roomId) {
        int color = THEME_COLOR;
        // An id of 60 and above is the cleaned part of room id - 50 and is looked up as that room.
        // The selected pixel arrays are loaded by updateMatericalInfo, which also sets
        // mMatericalList, the condition under which callers reach this method.
        roomId = roomId >= 60 ? roomId - 50 : roomId;
        if (materiaMap.get(roomId) != null) {
            int matericalId = materiaMap.get(roomId);
            if (matericalId == 1) {
                // (y % height) * width + x % width repeats the texture across the grid. For
                // example, with a 16-pixel tile, cell x = 37 samples column 5.
                return mPixelsSmoothSelected[(y % mBitmapSmoothSelected.getHeight()) * mBitmapSmoothSelected.getWidth() + x % mBitmapSmoothSelected.getWidth()];
            } else if (matericalId == 2) {
                return mPixelsTilesSelected[(y % mBitmapTilesSelected.getHeight()) * mBitmapTilesSelected.getWidth() + x % mBitmapTilesSelected.getWidth()];
            } else if (matericalId == 3) {
                return mPixelsWoodSelected[(y % mBitmapWoodSelected.getHeight()) * mBitmapWoodSelected.getWidth() + x % mBitmapWoodSelected.getWidth()];
            } else if (matericalId == 10 && mBitmapCarpetSelected != null) {
                return mPixelsCarpetSelected[(y % mBitmapCarpetSelected.getHeight()) * mBitmapCarpetSelected.getWidth() + x % mBitmapCarpetSelected.getWidth()];
            }
        }
        return color;
    }

    /**
     * 恢复各房间的颜色
     */
    public void updateGridMapReset() {
        // Only cells valued 10 or more are repainted, so walls, background and the values 1..9
        // keep their current colours.
        if (mGridData == null) {
            return;
        }

        for (int index = 0; index < mGridData.length; index++) {
            // Every room from 10 up; values of 60 and above, the cleaned part of room v - 50, use
            // (v - 60) % 6, the room's own colour.
            if (mGridData[index] >= 10) {
                setColorData(index, ROOM_COLOR[(mGridData[index] - (mGridData[index] >= 60 ? 60 : 10)) % ROOM_COLOR.length]);
            }
        }

        mIsDataChange = true;
        updateBitmap(mSizeX, mSizeY, mColorData);
    }

    /**
     * 将原房间改为新房间号对应的颜色
     *
     * @param oldId 原id
     * @param newId 现id
     */
    public void changeRoom(byte oldId, byte newId) {

        // The colour comes from newId. Only the colours change: mGridData keeps oldId, so
        // selectRoomId and later repaints still see the old id. mGridData must be non-null here.
        int newColor = ROOM_COLOR[(newId - 10) % ROOM_COLOR.length];

        // Example: oldId 12 and newId 14 paint cells valued 12 and 62 with ROOM_COLOR[4].
        for (int index = 0; index < mGridData.length; index++) {

            if (mGridData[index] >= 60 && (mGridData[index] - 50) == oldId) {
                setColorData(index, newColor);
            } else if (mGridData[index] == oldId) {
                setColorData(index, newColor);
            }
        }

        mIsDataChange = true;
        updateBitmap(mSizeX, mSizeY, mColorData);
    }

    /**
     * Splits an ARGB int into RGBA bytes. For example, 0xFF25C7AE becomes 0x25, 0xC7, 0xAE, 0xFF.
     * The byte cast keeps only the low 8 bits of each shift.
     */
    private void setColorData(int index, int color) {
        mColorData[index * 4] = (byte) (color >> 16);
        mColorData[index * 4 + 1] = (byte) (color >> 8);
        mColorData[index * 4 + 2] = (byte) color;
        mColorData[index * 4 + 3] = (byte) (color >> 24);
    }

    /**
     * Sets the quad corners in GL units by scaling the world bounds by mScreenResolution /
     * mResolution.
     */
    private void updatePosition(float maxX, float maxY, float minX, float minY) {
        // With no resolution yet, the scale would be infinite, so the old corners are kept.
        if (mResolution == 0) {
            return;
        }

        float scale = GlobalView.mScreenResolution / mResolution;

        // The corners are in triangle-strip order: top-left, bottom-left, top-right, bottom-right.
        // This order matches the pairs in mCoordinate.
        mPosition[0] = minX * scale;
        mPosition[1] = maxY * scale;//左上
        mPosition[2] = minX * scale;
        mPosition[3] = minY * scale;//左下
        mPosition[4] = maxX * scale;
        mPosition[5] = maxY * scale;//右上
        mPosition[6] = maxX * scale;
        mPosition[7] = minY * scale;//右下

        // put writes from the current position, and each call resets the position to 0, so every
        // update overwrites the same eight floats.
        mPositionBuffer.put(mPosition);
        mPositionBuffer.position(0);

        LogUtils.i(TAG, "mPosition : " + Arrays.toString(mPosition));
    }

    /**
     * 获取有效区域
     *
     * @return [center.x, center.y, size.x, size.y]
     */
    public float[] getValidArea() {
        if (mGridData == null || mSizeX == 0 || mSizeY == 0 || !(mSizeX * mSizeY == mGridData.length)) {
            return null;
        }

        // Starts with an inverted box, so any non-zero cell shrinks it.
        int left = mSizeX, right = 0, top = mSizeY, bottom = 0;

        for (int y = 0; y < mSizeY; y++) {
            for (int x = 0; x < mSizeX; x++) {
                if (mGridData[y * mSizeX + x] == 0) {
                    continue;
                }

                if (x < left) {
                    left = x;
                }
                if (x > right) {
                    right = x;
                }
                if (y < top) {
                    top = y;
                }
                if (y > bottom) {
                    bottom = y;
                }
            }
        }
        LogUtils.i(TAG, "getValidArea -> left : " + left + ", right : " + right + ", top : " + top + ", bottom : " + bottom);

        // Also catches a grid with no non-zero cells, where left stays at mSizeX and right at 0. A
        // box only one row or one column wide returns null as well.
        if (left >= right || top >= bottom) {
            return null;
        }

        // Each value is the world position of the cell's lower or left edge, so the size does not
        // include the last row and column. Example: minX -5, maxX 5, 200 cells, left 40 and right
        // 160 give world -3 and 3, so the centre is 0 and the width is 6 * scale.
        float l = getGlX(left);
        float r = getGlX(right);
        float t = getGlY(top);
        float b = getGlY(bottom);

        return new float[] {(l + r) / 2, (t + b) / 2, r - l, b - t};
    }

    /**
     * Linear map from a cell column to a GL x value, through the world position, for the same
     * scale that updatePosition uses.
     */
    private float getGlX(int x) {
        return (mMinX + (mMaxX - mMinX) * x / mSizeX) * GlobalView.mScreenResolution / mResolution;
    }

    /**
     * Same as getGlX for rows, where row 0 is mMinY.
     */
    private float getGlY(int y) {
        return (mMinY + (mMaxY - mMinY) * y / mSizeY) * GlobalView.mScreenResolution / mResolution;
    }

    /**
     * 更新历史清扫地图
     *
     * @param sx:       地图x 后确定
     * @param sy:       地图y 高确定
     * @param maxX:     地图的最大值x
     * @param maxY:     地图的最大值Y
     * @param minX:     地图的最小值x
     * @param minY:     地图的最小值y
     * @param res:      地图分辨率
     * @param gridData: 后台给的一维数字数组
     */
    public void updateCoverHistoryMap(int sx, int sy, float maxX, float maxY, float minX, float minY, float res,
                                      byte[] gridData) {
        LogUtils.i(TAG, "UpdateCoverHistoryMap -> sx : " + sx + ", sy : " + sy + ", minX : " + minX + ", minY : " + minY
                + ", maxX : " + maxX + ", maxY : " + maxY + ", res : " + res + ", gridData : " + gridData.length);
        // Places the history grid inside the current grid by the difference of the two minimum
        // corners in cells, truncated. Example: minX -4.0 against mMinX -5.0 at res 0.05 gives an
        // offset of 20 columns.
        int offsetX = (int) ((minX - mMinX) / res);
        int offsetY = (int) ((minY - mMinY) / res);
        for (int y = 0; y < sy; y++) {
            for (int x = 0; x < sx; x++) {
                int point = y * sx + x;
                // Only history cells with value 0 are applied. A current cell is painted only if
                // it is neither wall nor background.
                if (gridData[point] == 0) {
                    // index is a byte offset into mColorData. The check below skips offsets that
                    // fall outside the array.
                    int index = (y + offsetY) * mSizeX * 4 + (x + offsetX) * 4;
                    if (index + 2 >= mColorData.length || index < 0) {
                        continue;
                    }

                    // A cell is skipped if it has the wall colour, or the background colour below.
                    // Only cells that pass both checks are recoloured.
                    if (mColorData[index] == R_WALL && mColorData[index + 1] == G_WALL
                            && mColorData[index + 2] == B_WALL && mColorData[index + 3] == A_WALL) {
                        continue;
                    }

                    if (mColorData[index] == R_BG && mColorData[index + 1] == G_BG
                            && mColorData[index + 2] == B_BG && mColorData[index + 3] == A_BG) {
                        continue;
                    }

                    mColorData[index] = R_COVER;
                    mColorData[index + 1] = G_COVER;
                    mColorData[index + 2] = B_COVER;
                    mColorData[index + 3] = A_COVER;

                    mIsDataChange = true;

                }
            }
        }

        // mIsDataChange is set only when at least one cell was painted, so this call does nothing
        // when nothing changed.
        updateBitmap(mSizeX, mSizeY, mColorData);
    }

    /**
     * 局部地图信息
     *
     * @param mapBytes 地图数据
     */
    public void updateLocalMap(byte[] mapBytes) {
        // Each record takes 5 bytes: a short x, a short y and one signed value byte, read in
        // native byte order. Leftover bytes after the last full record are not counted.
        int pointNum = mapBytes.length / 5;
        LogUtils.i(TAG, "updateLocalMap -> localData length : " + mapBytes.length);
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(pointNum * 5).order(ByteOrder.nativeOrder());
        byteBuffer.put(mapBytes).position(0);

        for (int i = 0; i < pointNum; i++) {
            // The shorts are the cell column and row in the current grid, with no offset applied.
            short x = byteBuffer.getShort();
            short y = byteBuffer.getShort();
            short value = byteBuffer.get();
            // A byte offset like the one in coverMap. The check skips records outside mColorData.
            int index = y * mSizeX * 4 + x * 4;
            if (index + 2 >= mColorData.length || index < 0) {
                continue;
            }

            // index is a byte offset, setColorData expects a cell index
            if (value > 0) {
                // A positive value repaints a cell to the area colour unless it already has the
                // cover colour. A value of 0 means background and a negative value means wall.
                if (mColorData[index] != R_COVER || mColorData[index + 1] != G_COVER
                        || mColorData[index + 2] != B_COVER || mColorData[index + 3] != A_COVER) {
                    setColorData(index / 4, COLOR_AREA);
                }
            } else if (value == 0) {
                setColorData(index / 4, COLOR_BG);
            } else {
                setColorData(index / 4, COLOR_WALL);
            }
            mIsDataChange = true;
        }

        updateBitmap(mSizeX, mSizeY, mColorData);
    }

    /**
     * Paints cover squares around two world-coordinate poses, and around their midpoint when they
     * are far apart.
     */
    public void updateCoverMapExt(float[] startP, float[] endP) {
        LogUtils.i(TAG, "updateCoverMapExt -> poseFirst : " + Arrays.toString(startP) + ", poseSecond : " + Arrays.toString(endP));
        // World to cell, rounded to the nearest cell.
        int startX = Math.round((startP[0] - mMinX) / mResolution);
        int startY = Math.round((startP[1] - mMinY) / mResolution);

        int endX = Math.round((endP[0] - mMinX) / mResolution);
        int endY = Math.round((endP[1] - mMinY) / mResolution);

        int dx = startX - endX;
        int dy = startY - endY;
        // The distance in cells times the resolution gives world units. Example at res 0.05: cells
        // (100,100) and (110,100) are 0.5 apart, which is more than 0.3, so (105,100) is painted
        // too.
        if ((float) Math.sqrt(dx * dx + dy * dy) * mResolution > 0.3) {
            coverMap(startX, startY, 8);
            coverMap(endX, endY, 8);
            coverMap((startX + endX) / 2, (startY + endY) / 2, 8);
        } else {
            coverMap(startX, startY, 8);
            coverMap(endX, endY, 8);
        }

        updateBitmap(mSizeX, mSizeY, mColorData);
    }

    /**
     * Takes groups of four floats (start x, start y, end x, end y), measured from the grid centre
     * rather than mMinX and mMinY. Each group is painted the same way as in updateCoverMapExt.
     */
    public void updateCoverPath(float[] coverExtArr) {
        // Length / 4. Any trailing floats that do not make a full group are ignored.
        int pairNum = coverExtArr.length / 2 / 2;
        LogUtils.i(TAG, "updateCoverPath -> poseNum : " + pairNum);
        for (int i = 0; i < pairNum; i++) {
            // Example: mSizeX 200 (half 100), res 0.05 and x 1.0 give cell round(20 + 100) = 120.
            // mSizeX / 2 is integer division.
            int startX = Math.round(coverExtArr[i * 4] / mResolution + mSizeX / 2);
            int startY = Math.round(coverExtArr[i * 4 + 1] / mResolution + mSizeY / 2);
            int endX = Math.round(coverExtArr[i * 4 + 2] / mResolution + mSizeX / 2);
            int endY = Math.round(coverExtArr[i * 4 + 3] / mResolution + mSizeY / 2);

            int dx = startX - endX;
            int dy = startY - endY;
            if ((float) Math.sqrt(dx * dx + dy * dy) * mResolution > 0.3) {
                coverMap(startX, startY, 8);
                coverMap(endX, endY, 8);
                coverMap((startX + endX) / 2, (startY + endY) / 2, 8);
            } else {
                coverMap(startX, startY, 8);
                coverMap(endX, endY, 8);
            }
        }
        updateBitmap(mSizeX, mSizeY, mColorData);
    }

    /**
     * Clears the size, offset, resolution and pixel bytes. After this, isMapInitialized is false
     * and drawMap draws nothing.
     */
    @Override
    public void resetMap() {
        LogUtils.i(TAG, "resetMap");

        // mMaxX, mMaxY, mGridData, mBitmap and the texture are kept. The next global update sees
        // the old size as 0, so updateBitmap allocates a new bitmap.
        mSizeX = 0;
        mSizeY = 0;
        mMinX = 0;
        mMinY = 0;
        mResolution = 0;

        mIsDataChange = false;
        mColorData = null;
    }

    /**
     * 通过坐标给地图赋值
     *
     * @param x: 中心点x
     * @param y: 中心点y
     * @param m: 覆盖半径
     */
    private void coverMap(int x, int y, int m) {
        // Clamps a square of side 2m + 1 around the centre to the grid. With m = 8 that is up to
        // 17 by 17 cells.
        int startX = x - m < 0 ? 0 : x - m;
        int startY = y - m < 0 ? 0 : y - m;
        int endX = x + m > mSizeX - 1 ? mSizeX - 1 : x + m;
        int endY = y + m > mSizeY - 1 ? mSizeY - 1 : y + m;

        // Only the cells that are already painted and are neither wall nor background get the
        // cover colour.
        for (int px = startX; px <= endX; px++) {
            for (int py = startY; py <= endY; py++) {
                // Byte offset of the cell: (px + py * mSizeX) * 4.
                int index = px * 4 + py * mSizeX * 4;
                if (index + 2 >= mColorData.length || index < 0) {
                    continue;
                }

                if (mColorData[index] == R_WALL && mColorData[index + 1] == G_WALL
                        && mColorData[index + 2] == B_WALL && mColorData[index + 3] == A_WALL) {
                    continue;
                }

                if (mColorData[index] == R_BG && mColorData[index + 1] == G_BG
                        && mColorData[index + 2] == B_BG && mColorData[index + 3] == A_BG) {
                    continue;
                }

                mColorData[index] = R_COVER;
                mColorData[index + 1] = G_COVER;
                mColorData[index + 2] = B_COVER;
                mColorData[index + 3] = A_COVER;

                mIsDataChange = true;

            }
        }

    }

    /**
     * 将mColorData更新为Bitmap数据
     *
     * @param sx        地图x 后确定
     * @param sy        地图y 高确定
     * @param colorData 字节数据
     */
    private void updateBitmap(int sx, int sy, byte[] colorData) {
        // An empty size means no map is loaded, so there is nothing to pack.
        if (sx == 0 || sy == 0) {
            LogUtils.i(TAG, "sx == 0 or sy == 0");
            return;
        }
        /**
         * 如果数据没有更新, 则不用重新执行此步骤
         */
        if (!mIsDataChange) {
            LogUtils.i(TAG, "mIsDataChange is false");
            return;
        }

        /**
         * 重新规划mBitmap的大小, sx/sy有变化
         */
        if (mSizeX != sx || mSizeY != sy) {
            // Runs only when the size changed, which is why callers store the new mSizeX and
            // mSizeY after this call. The old bitmap is recycled before it is replaced.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            LogUtils.i(TAG, "createBitmap");
            mBitmap = Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);
        }

        int index = 0;
        // One ARGB int per cell. colorData must hold at least sx * sy * 4 bytes.
        int color[] = new int[sx * sy];
        for (int i = 0; i < color.length; i++) {
            index = i * 4;
            int r = (colorData[index] & 0xFF);
            int g = (colorData[index + 1] & 0xFF);
            int b = (colorData[index + 2] & 0xFF);
            int a = (colorData[index + 3] & 0xFF);
            // Rebuilds an ARGB int from the RGBA bytes, the reverse of setColorData. For example,
            // 0x25, 0xC7, 0xAE, 0xFF gives 0xFF25C7AE. The & 0xFF stops sign extension.
            color[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }

        // mIsDataChange is left set, so drawMap still uploads these pixels.
        if (!mBitmap.isRecycled()) {
            mBitmap.setPixels(color, 0, sx, 0, 0, sx, sy);
        }
    }

    /**
     * 获取当前内存地图信息图片
     */
    public Bitmap getMemoryMapBitmap() {
        // Returns the live bitmap, not a copy. Later updates overwrite it, and a size change
        // recycles it.
        return mBitmap;
    }

    /**
     * Must run on the GL thread. It builds the texture lazily, so any number of updates between
     * frames cost one upload.
     */
    @Override
    public void drawMap(int positionHandle, int textureHandle) {
        if (mSizeX == 0) {
            return;
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA adds the source colour unscaled and darkens what is
        // behind by the source alpha. This is the form used for premultiplied-alpha textures.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureHandle);

        // Deletes the previous texture before creating a new one, so an id is not left behind on
        // each update. Clearing the flag here stops a re-upload on the next frame.
        if (mIsDataChange) {
            GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);

            mTextureId = createTexture();

            mIsDataChange = false;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

        // Four vertices as one triangle strip, two floats each, from the position buffer that
        // updatePosition filled and the fixed texture-coordinate buffer.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, 0, mCoordinateBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);


        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureHandle);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Uploads mBitmap into a new texture and returns its id, or 0 when there is no usable bitmap.
     */
    @Override
    public int createTexture() {
        int[] textureId = new int[1];

        if (mBitmap == null || mBitmap.isRecycled()) {
            return 0;
        }

        GLES20.glGenTextures(1, textureId, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        // Nearest filtering when the map is shrunk keeps cell edges sharp. Linear filtering when
        // it is enlarged smooths them.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);

        // Special parameters needed for image sizes that aren't powers of 2.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        // Push bitmap data to the texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

        return textureId[0];
    }

    /**
     * Ignores a null list. Otherwise it stores the list, which switches the other methods to their
     * texture paths, and loads the textures.
     */
    public void updateMatericalInfo(List<MatericalInfo.Materical> matericalInfoList) {
        if (matericalInfoList == null) {
            return;
        }
        mMatericalList = matericalInfoList;

        // Each loader decodes only when its bitmap is still null, so repeated calls reuse the
        // textures already loaded.
        createBitmapCleaned(mContext);
        createBitmapCleanedDouble(mContext);
        createBitmapSelected(mContext);
        createBitmapNone(mContext);
        // Entries are added to materiaMap without clearing it, so rooms from earlier lists stay.
        // For a duplicate room id, the later entry replaces the earlier one.
        for (int i = 0; i < matericalInfoList.size(); i++) {
            MatericalInfo.Materical materical = matericalInfoList.get(i);
            materiaMap.put((int) materical.getRoomId(), materical.getMatericalId());
        }
    }

    /**
     * Decodes each texture and copies its pixels into an int array that the colour lookups index
     * directly.
     */
    private void createBitmapCleaned(Context context) {
        if (mBitmapSmoothCleaned == null) {
            mBitmapSmoothCleaned = BitmapFactory.decodeResource(context.getResources(), R.drawable.m_smooth_cleaned, null);
            mPixelsSmoothCleaned = new int[mBitmapSmoothCleaned.getWidth() * mBitmapSmoothCleaned.getHeight()];
            mBitmapSmoothCleaned.getPixels(mPixelsSmoothCleaned, 0, mBitmapSmoothCleaned.getWidth(), 0, 0, mBitmapSmoothCleaned.getWidth(), mBitmapSmoothCleaned.getHeight());
        }
        if (mBitmapTilesCleaned == null) {
            mBitmapTilesCleaned = BitmapFactory.decodeResource(context.getResources(), R.drawable.m_tiles_cleaned, null);
            mPixelsTilesCleaned = new int[mBitmapTilesCleaned.getWidth() * mBitmapTilesCleaned.getHeight()];
            mBitmapTilesCleaned.getPixels(mPixelsTilesCleaned, 0, mBitmapTilesCleaned.getWidth(), 0, 0, mBitmapTilesCleaned.getWidth(), mBitmapTilesCleaned.getHeight());
        }

        if (mBitmapWoodCleaned == null) {
            mBitmapWoodCleaned = BitmapFactory.decodeResource(context.getResources(), R.drawable.m_wood_cleaned, null);
            mPixelsWoodCleaned = new int[mBitmapWoodCleaned.getWidth() * mBitmapWoodCleaned.getHeight()];
            mBitmapWoodCleaned.getPixels(mPixelsWoodCleaned, 0, mBitmapWoodCleaned.getWidth(), 0, 0, mBitmapWoodCleaned.getWidth(), mBitmapWoodCleaned.getHeight());
        }
    }

    /**
     * Same pattern for the cleaned-twice textures.
     */
    private void createBitmapCleanedDouble(Context context) {
        if (mBitmapSmoothCleanedDouble == null) {
            mBitmapSmoothCleanedDouble = BitmapFactory.decodeResource(context.getResources(), R.drawable.m_smooth_cleaned_double, null);
            mPixelsSmoothCleanedDouble = new int[mBitmapSmoothCleanedDouble.getWidth() * mBitmapSmoothCleanedDouble.getHeight()];
            mBitmapSmoothCleanedDouble.getPixels(mPixelsSmoothCleanedDouble, 0, mBitmapSmoothCleanedDouble.getWidth(), 0, 0, mBitmapSmoothCleanedDouble.getWidth(), mBitmapSmoothCleanedDouble.getHeight());
        }
        if (mBitmapTilesCleanedDouble == null) {
            mBitmapTilesCleanedDouble = BitmapFactory.decodeResource(context.getResources(), R.drawable.m_tiles_cleaned_double, null);
            mPixelsTilesCleanedDouble = new int[mBitmapTilesCleanedDouble.getWidth() * mBitmapTilesCleanedDouble.getHeight()];
            mBitmapTilesCleanedDouble.getPixels(mPixelsTilesCleanedDouble, 0, mBitmapTilesCleanedDouble.getWidth(), 0, 0, mBitmapTilesCleanedDouble.getWidth(), mBitmapTilesCleanedDouble.getHeight());
        }

        if (mBitmapWoodCleanedDouble == null) {
            mBitmapWoodCleanedDouble = BitmapFactory.decodeResource(context.getResources(), R.drawable.m_wood_cleaned_double, null);
            mPixelsWoodCleanedDouble = new int[mBitmapWoodCleanedDouble.getWidth() * mBitmapWoodCleanedDouble.getHeight()];
            mBitmapWoodCleanedDouble.getPixels(mPixelsWoodCleanedDouble, 0, mBitmapWoodCleanedDouble.getWidth(), 0, 0, mBitmapWoodCleanedDouble.getWidth(), mBitmapWoodCleanedDouble.getHeight());
        }
    }

    /**
     * Same pattern for the textures of rooms with no cleaning state.
     */
    private void createBitmapNone(Context context) {
        if (mBitmapSmoothNone == null) {
            mBitmapSmoothNone = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_shui_ni, null);
            mPixelsSmoothNone = new int[mBitmapSmoothNone.getWidth() * mBitmapSmoothNone.getHeight()];
            mBitmapSmoothNone.getPixels(mPixelsSmoothNone, 0, mBitmapSmoothNone.getWidth(), 0, 0, mBitmapSmoothNone.getWidth(), mBitmapSmoothNone.getHeight());
        }
        if (mBitmapTilesNone == null) {
            mBitmapTilesNone = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_cizhuan, null);
            mPixelsTilesNone = new int[mBitmapTilesNone.getWidth() * mBitmapTilesNone.getHeight()];
            mBitmapTilesNone.getPixels(mPixelsTilesNone, 0, mBitmapTilesNone.getWidth(), 0, 0, mBitmapTilesNone.getWidth(), mBitmapTilesNone.getHeight());
        }

        if (mBitmapWoodNone == null) {
            mBitmapWoodNone = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_wood, null);
            mPixelsWoodNone = new int[mBitmapWoodNone.getWidth() * mBitmapWoodNone.getHeight()];
            mBitmapWoodNone.getPixels(mPixelsWoodNone, 0, mBitmapWoodNone.getWidth(), 0, 0, mBitmapWoodNone.getWidth(), mBitmapWoodNone.getHeight());
        }
    }

    /**
     * Same pattern for the selected textures. The carpet texture is not loaded here.
     */
    private void createBitmapSelected(Context context) {
        if (mBitmapSmoothSelected == null) {
            mBitmapSmoothSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.m_smooth_selected, null);
            mPixelsSmoothSelected = new int[mBitmapSmoothSelected.getWidth() * mBitmapSmoothSelected.getHeight()];
            mBitmapSmoothSelected.getPixels(mPixelsSmoothSelected, 0, mBitmapSmoothSelected.getWidth(), 0, 0, mBitmapSmoothSelected.getWidth(), mBitmapSmoothSelected.getHeight());
        }
        if (mBitmapTilesSelected == null) {
            mBitmapTilesSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.m_tiles_selected, null);
            mPixelsTilesSelected = new int[mBitmapTilesSelected.getWidth() * mBitmapTilesSelected.getHeight()];
            mBitmapTilesSelected.getPixels(mPixelsTilesSelected, 0, mBitmapTilesSelected.getWidth(), 0, 0, mBitmapTilesSelected.getWidth(), mBitmapTilesSelected.getHeight());
        }

        if (mBitmapWoodSelected == null) {
            mBitmapWoodSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.m_wood_selected, null);
            mPixelsWoodSelected = new int[mBitmapWoodSelected.getWidth() * mBitmapWoodSelected.getHeight()];
            mBitmapWoodSelected.getPixels(mPixelsWoodSelected, 0, mBitmapWoodSelected.getWidth(), 0, 0, mBitmapWoodSelected.getWidth(), mBitmapWoodSelected.getHeight());
        }
    }

    /**
     * Recycles and nulls the decoded bitmaps so that the next createBitmap call decodes them
     * again. The mPixels arrays are kept.
     */
    private void recycleBitmapClened() {

        if (mBitmapSmoothCleaned != null && !mBitmapSmoothCleaned.isRecycled()) {
            mBitmapSmoothCleaned.recycle();
            mBitmapSmoothCleaned = null;
        }
        if (mBitmapTilesCleaned != null && !mBitmapTilesCleaned.isRecycled()) {
            mBitmapTilesCleaned.recycle();
            mBitmapTilesCleaned = null;
        }
        if (mBitmapWoodCleaned != null && !mBitmapWoodCleaned.isRecycled()) {
            mBitmapWoodCleaned.recycle();
            mBitmapWoodCleaned = null;
        }
        if (mBitmapSmoothCleanedDouble != null && !mBitmapSmoothCleanedDouble.isRecycled()) {
            mBitmapSmoothCleanedDouble.recycle();
            mBitmapSmoothCleanedDouble = null;
        }
        if (mBitmapTilesCleanedDouble != null && !mBitmapTilesCleanedDouble.isRecycled()) {
            mBitmapTilesCleanedDouble.recycle();
            mBitmapTilesCleanedDouble = null;
        }
        if (mBitmapWoodCleanedDouble != null && !mBitmapWoodCleanedDouble.isRecycled()) {
            mBitmapWoodCleanedDouble.recycle();
            mBitmapWoodCleanedDouble = null;
        }
        if (mBitmapSmoothNone != null && !mBitmapSmoothNone.isRecycled()) {
            mBitmapSmoothNone.recycle();
            mBitmapSmoothNone = null;
        }
        if (mBitmapTilesNone != null && !mBitmapTilesNone.isRecycled()) {
            mBitmapTilesNone.recycle();
            mBitmapTilesNone = null;
        }
        if (mBitmapWoodNone != null && !mBitmapWoodNone.isRecycled()) {
            mBitmapWoodNone.recycle();
            mBitmapWoodNone = null;
        }
        if (mBitmapSmoothSelected != null && !mBitmapSmoothSelected.isRecycled()) {
            mBitmapSmoothSelected.recycle();
            mBitmapSmoothSelected = null;
        }
        if (mBitmapTilesSelected != null && !mBitmapTilesSelected.isRecycled()) {
            mBitmapTilesSelected.recycle();
            mBitmapTilesSelected = null;
        }
        if (mBitmapWoodSelected != null && !mBitmapWoodSelected.isRecycled()) {
            mBitmapWoodSelected.recycle();
            mBitmapWoodSelected = null;
        }
    }

    /**
     * A non-empty list switches to the selected clean type. An empty list only replaces
     * selectedRoom and leaves mCleanType unchanged.
     */
    public void setCleanSelectedMaterical(List<Byte> selectedRoom) {
        if (selectedRoom.size() > 0) {
            mCleanType = MATERICAL_SELECTED;
        }
        this.selectedRoom = selectedRoom;
    }

    /**
     * Paints every cell of mapData with the texture for its state, sampled for the given roomId.
     * Cells valued below 10 that are not 2 or 3 are left unchanged.
     */
    private void setFloorColorMaterical(byte[] mapData, int sizex, int sizey, int value, int roomId) {

        if (mapData == null) {
            return;
        }
        for (int y = 0; y < sizey; y++) {
            for (int x = 0; x < sizex; x++) {
                int index = y * sizex + x;
                // The checks run in this order: cleaned twice (-108..-60, or 3), then cleaned (2,
                // or 60 and up), then any other room from 10.
                if ((mapData[index] >= -108 && mapData[index] <= -60) || mapData[index] == 3) {
                    setFloorColor(index, getColorCleanedDouble(x, y, roomId));
                } else if (mapData[index] == 2 || mapData[index] >= 60) {
                    setFloorColor(index, getColorCleaned(x, y, roomId));
                } else if (mapData[index] >= 10) {
                    setFloorColor(index, getColorNone(x, y, roomId));
                }
            }
        }
    }

    /**
     * Picks a texture family from mCleanType and a material from value (1, 2 or 3). Any other
     * value returns 0.
     */
    private int getColor(int x, int y, int value) {
        int color = 0;
        if (mCleanType == MATERICAL_CLEANED) {
            switch (value) {
                case 1:
                    color = mPixelsSmoothCleaned[(y % mBitmapSmoothCleaned.getHeight()) * mBitmapSmoothCleaned.getWidth() + x % mBitmapSmoothCleaned.getWidth()];
                    break;

                case 2:
                    color = mPixelsTilesCleaned[(y % mBitmapTilesCleaned.getHeight()) * mBitmapTilesCleaned.getWidth() + x % mBitmapTilesCleaned.getWidth()];
                    break;

                case 3:
                    color = mPixelsWoodCleaned[(y % mBitmapWoodCleaned.getHeight()) * mBitmapWoodCleaned.getWidth() + x % mBitmapWoodCleaned.getWidth()];
                    break;
            }
        } else if (mCleanType == MATERICAL_CLEANED_DOUBLE) {

            switch (value) {
                case 1:
                    color = mPixelsSmoothCleanedDouble[(y % mBitmapSmoothCleanedDouble.getHeight()) * mBitmapSmoothCleanedDouble.getWidth() + x % mBitmapSmoothCleanedDouble.getWidth()];
                    break;

                case 2:
                    color = mPixelsTilesCleanedDouble[(y % mBitmapTilesCleanedDouble.getHeight()) * mBitmapTilesCleanedDouble.getWidth() + x % mBitmapTilesCleanedDouble.getWidth()];
                    break;

                case 3:
                    color = mPixelsWoodCleanedDouble[(y % mBitmapWoodCleanedDouble.getHeight()) * mBitmapWoodCleanedDouble.getWidth() + x % mBitmapWoodCleanedDouble.getWidth()];
                    break;
            }

        } else if (mCleanType == MATERICAL_SELECTED) {

            switch (value) {
                case 1:
                    color = mPixelsSmoothSelected[(y % mBitmapSmoothSelected.getHeight()) * mBitmapSmoothSelected.getWidth() + x % mBitmapSmoothSelected.getWidth()];
                    break;

                case 2:
                    color = mPixelsTilesSelected[(y % mBitmapTilesSelected.getHeight()) * mBitmapTilesSelected.getWidth() + x % mBitmapTilesSelected.getWidth()];
                    break;

                case 3:
                    color = mPixelsWoodSelected[(y % mBitmapWoodSelected.getHeight()) * mBitmapWoodSelected.getWidth() + x % mBitmapWoodSelected.getWidth()];
                    break;
            }

        } else {
            switch (value) {
                case 1:
                    color = mPixelsSmoothNone[(y % mBitmapSmoothNone.getHeight()) * mBitmapSmoothNone.getWidth() + x % mBitmapSmoothNone.getWidth()];
                    break;

                case 2:
                    color = mPixelsTilesNone[(y % mBitmapTilesNone.getHeight()) * mBitmapTilesNone.getWidth() + x % mBitmapTilesNone.getWidth()];
                    break;

                case 3:
                    color = mPixelsWoodNone[(y % mBitmapWoodNone.getHeight()) * mBitmapWoodNone.getWidth() + x % mBitmapWoodNone.getWidth()];
                    break;
            }
        }

        return color;
    }

    /**
     * Material texture for a room with no cleaning state. It falls back to COLOR_AREA when the
     * room has no entry or an unknown material.
     */
    private int getColorNone(int x, int y, int roomId) {
        if (materiaMap.get(roomId) != null) {
            int matericalId = materiaMap.get(roomId);
            if (matericalId == 1) {
                return mPixelsSmoothNone[(y % mBitmapSmoothNone.getHeight()) * mBitmapSmoothNone.getWidth() + x % mBitmapSmoothNone.getWidth()];
            } else if (matericalId == 2) {
                return mPixelsTilesNone[(y % mBitmapTilesNone.getHeight()) * mBitmapTilesNone.getWidth() + x % mBitmapTilesNone.getWidth()];
            } else if (matericalId == 3) {
                return mPixelsWoodNone[(y % mBitmapWoodNone.getHeight()) * mBitmapWoodNone.getWidth() + x % mBitmapWoodNone.getWidth()];
            }
        }
        return COLOR_AREA;

    }

    /**
     * Draws a pattern in the room colour with seam lines. Tiles (material 2) get lines every 12
     * rows and columns. Wood (material 3) gets a line every 8 rows, with vertical seams every 30
     * columns that move by 15 on alternate bands.
     */
    private int getColorMatral(int x, int y, int roomId) {
        int color = ROOM_COLOR[roomId % ROOM_COLOR.length];
        if (materiaMap.get(roomId) != null) {
            Log.i(TAG, "getColorMatral: " + materiaMap.get(roomId));
            int matericalId = materiaMap.get(roomId);
            if (matericalId == 2) {
                // Example for tiles: cell (24, 5) is on a column line, since 24 % 12 is 0, so it
                // gets the seam colour.
                if (y % height_t == 0 || x % width_t == 0) {
                    return ROOM_COLOR_SPLIT[roomId % ROOM_COLOR.length];
                }
                color = ROOM_COLOR[roomId % ROOM_COLOR.length];
            } else {
                if (matericalId == 3) {
                    // Example for wood: row 9 is in band 1, which is odd, so seams fall where (x -
                    // 15) % 30 is 0, at x = 15, 45 and so on. In even bands they fall at x = 0, 30
                    // and so on.
                    if (y % height_w == 0) {
                        return ROOM_COLOR_SPLIT[roomId % ROOM_COLOR.length];
                    } else if ((y / height_w) % 2 == 0 && x % width_w == 0) {
                        return ROOM_COLOR_SPLIT[roomId % ROOM_COLOR.length];
                    } else if ((y / height_w) % 2 != 0 && (x - width_w / 2) % width_w == 0) {
                        return ROOM_COLOR_SPLIT[roomId % ROOM_COLOR.length];
                    }
                    color = ROOM_COLOR[roomId % ROOM_COLOR.length];
                }
            }

        }
        return color;
    }

    /**
     * Same pattern as getColorMatral, using the alpha-0x80 palettes.
     */
    private int getColorMatralSelect(int x, int y, int roomId) {
        int color = ROOM_COLOR_A[roomId % ROOM_COLOR.length];
        if (materiaMap.get(roomId) != null) {
            Log.i(TAG, "getColorMatral: " + materiaMap.get(roomId));
            int matericalId = materiaMap.get(roomId);
            if (matericalId == 2) {
                if (y % height_t == 0 || x % width_t == 0) {
                    return ROOM_COLOR_A_SPLIT[roomId % ROOM_COLOR.length];
                }
                color = ROOM_COLOR_A[roomId % ROOM_COLOR.length];
            } else {
                if (matericalId == 3) {
                    if (y % height_w == 0) {
                        return ROOM_COLOR_A_SPLIT[roomId % ROOM_COLOR.length];
                    } else if ((y / height_w) % 2 == 0 && x % width_w == 0) {
                        return ROOM_COLOR_A_SPLIT[roomId % ROOM_COLOR.length];
                    } else if ((y / height_w) % 2 != 0 && (x - width_w / 2) % width_w == 0) {
                        return ROOM_COLOR_A_SPLIT[roomId % ROOM_COLOR.length];
                    }
                    color = ROOM_COLOR_A[roomId % ROOM_COLOR.length];
                }
            }

        }
        return color;
    }


    /**
     * Cleaned texture pixel for the room's material, with a null check on each bitmap. It returns
     * 0, which is fully transparent, when the room has no entry or its bitmap is not loaded.
     */
    private int getColorCleaned(int x, int y, int roomId) {
        if (materiaMap.get(roomId) != null) {
            int matericalId = materiaMap.get(roomId);
            switch (matericalId) {
                case 1:

                    if (mBitmapSmoothCleaned != null) {
                        return mPixelsSmoothCleaned[(y % mBitmapSmoothCleaned.getHeight()) * mBitmapSmoothCleaned.getWidth() + x % mBitmapSmoothCleaned.getWidth()];
                    }
                    break;
                case 2:
                    if (mBitmapTilesCleaned != null) {
                        return mPixelsTilesCleaned[(y % mBitmapTilesCleaned.getHeight()) * mBitmapTilesCleaned.getWidth() + x % mBitmapTilesCleaned.getWidth()];
                    }
                    break;

                case 3:

                    if (mBitmapWoodCleaned != null) {
                        return mPixelsWoodCleaned[(y % mBitmapWoodCleaned.getHeight()) * mBitmapWoodCleaned.getWidth() + x % mBitmapWoodCleaned.getWidth()];
                    }
                    break;

            }

        }

        return 0;

    }

    /**
     * Cleaned-twice texture pixel. It has no bitmap null check, so the double textures must be
     * loaded first. It returns 0 when the room has no material.
     */
    private int getColorCleanedDouble(int x, int y, int roomId) {
        if (materiaMap.get(roomId) != null) {
            int matericalId = materiaMap.get(roomId);
            if (matericalId == 1) {
                return mPixelsSmoothCleanedDouble[(y % mBitmapSmoothCleanedDouble.getHeight()) * mBitmapSmoothCleanedDouble.getWidth() + x % mBitmapSmoothCleanedDouble.getWidth()];
            } else if (matericalId == 2) {
                return mPixelsTilesCleanedDouble[(y % mBitmapTilesCleanedDouble.getHeight()) * mBitmapTilesCleanedDouble.getWidth() + x % mBitmapTilesCleanedDouble.getWidth()];
            } else if (matericalId == 3) {
                return mPixelsWoodCleanedDouble[(y % mBitmapWoodCleanedDouble.getHeight()) * mBitmapWoodCleanedDouble.getWidth() + x % mBitmapWoodCleanedDouble.getWidth()];
            }

        }

        return 0;
    }

    /**
     * Returns a selected texture only for a room listed in selectedRoom. The Byte is unboxed for
     * the == against the int. It falls back to COLOR_AREA when the room is unlisted or has no
     * matching material.
     */
    private int getColorSlected(int x, int y, int roomId) {
        for (int i = 0; i < selectedRoom.size(); i++) {
            if (selectedRoom.get(i) == roomId) {
                int color = COLOR_AREA;
                if (materiaMap.get(roomId) != null) {
                    int matericalId = materiaMap.get(roomId);
                    if (matericalId == 1) {
                        return mPixelsSmoothSelected[(y % mBitmapSmoothSelected.getHeight()) * mBitmapSmoothSelected.getWidth() + x % mBitmapSmoothSelected.getWidth()];
                    } else if (matericalId == 2) {
                        return mPixelsTilesSelected[(y % mBitmapTilesSelected.getHeight()) * mBitmapTilesSelected.getWidth() + x %
                                mBitmapTilesSelected.getWidth()];
                    } else if (matericalId == 3) {
                        return mPixelsWoodSelected[(y % mBitmapWoodSelected.getHeight()) * mBitmapWoodSelected.getWidth() + x % mBitmapWoodSelected.getWidth()];
                    }

                }
                return color;
            }
        }
        return COLOR_AREA;
    }

    /**
     * Same RGBA layout as setColorData. The masks are applied before the shift, and the byte cast
     * gives the same bytes.
     */
    private void setFloorColor(int index, int color) {
        mColorData[index * 4] = (byte) ((color & 0x00FF0000) >> 16);
        mColorData[index * 4 + 1] = (byte) ((color & 0x0000FF00) >> 8);
        mColorData[index * 4 + 2] = (byte) (color & 0x000000FF);
        mColorData[index * 4 + 3] = (byte) ((color & 0xFF000000) >> 24);
    }

    /**
     * 选择房间
     *
     * @param position gl坐标
     * @return 房间号
     */
    public int selectRoomId(float[] position) {
        // Returns 0 for an invalid map, the same value as a background cell, so callers cannot
        // tell the two apart.
        if (mGridData == null || mSizeX == 0 || mSizeY == 0 || !(mSizeX * mSizeY == mGridData.length)) {
            return 0;
        }
        // Same conversion from GL to cell as in isSpotOutOfMap.
        int rX = (int) ((position[0] * mResolution / GlobalView.mScreenResolution - mMinX) / mResolution);
        int rY = (int) ((position[1] * mResolution / GlobalView.mScreenResolution - mMinY) / mResolution);
        Log.e(TAG, "selectRoomId: x " + rX + " , y " + rY);
        if (rX < 0 || rX >= mSizeX || rY < 0 || rY >= mSizeY) {
            return 0;
        }

        // Returns the raw value. A cleaned cell gives id + 50 (for example 62 for room 12), and a
        // wall gives -1.
        int id = mGridData[rY * mSizeX + rX];
        Log.i(TAG, "selectRoomId: id " + id);
        return id;
    }

}
