/*
 * Draws a room's name label on the OpenGL map as a textured quad: it paints the label into an
 * Android Bitmap, uploads that bitmap as a GL texture and places the quad around the room's centre
 * pose. The constructor decodes the icon and room-type drawables and keeps their pixels as int
 * arrays. processPose and setNameText supply the centre and the text, and the measured text width
 * sets both the bitmap width and the quad's aspect ratio. Each drawMap call recomputes the
 * vertices, repaints the bitmap for the given clean mode, replaces the previous texture and draws
 * a blended triangle strip. isInRoom hit-tests against the same vertices, and every GL call here
 * needs a current GL context on the calling thread.
 */
package com.mivevo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.TextUtils;
import android.util.Log;

import com.mivevo.R;
import com.mivevo.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

/**
 * Fields used here but not declared here (mPosition, mPositionBuffer, mCoordinateBuffer,
 * mTextureId, mContext, mResolution, mResetMap) come from BaseMap.
 */
public class RoomTexture extends BaseMap {

    private static final String TAG = "Robot/RoomTexture";
    private static final float GL_SIZE = 0.08f;
    /**
     * Divisor for the label's GL size; at this default, updatePosition's glSize is 0.128 / 1.6 =
     * 0.08.
     */
    private static final float DEFAULT_SCALE = 1.6f;

    /**
     * Alpha byte is zero, so any shape painted with this colour leaves the bitmap pixels fully
     * transparent.
     */
    private static final int TRANSPARENT_COLOR = 0xffffff;
    private static final int TEXT_WHITE_COLOR = 0xffffffff;
    private static final int TEXT_BLACK_COLOR = 0xff514e4e;
    private static final int RECT_WHITE_COLOR = 0xffffffff;
    private static final int RECT_THEME_COLOR = 0xff25c78e;
    private static final int FRAME_COLOR = 0xff999999;
    private static final int MORE_ID = R.drawable.room_name_more;
    private static final int ENABLE_ID = R.drawable.room_enable_t;
    /**
     * DISABLE_ID and INACTIVE_ID name the same drawable, and ACTIVE_ID is decoded twice: once for
     * the icon pixels in initBitmap and once as mActiveRoomBitmap for room type 20.
     */
    private final static int DISABLE_ID = R.drawable.room_disable;
    private final static int ACTIVE_ID = R.drawable.room_enable;
    private static final int INACTIVE_ID = R.drawable.room_disable;
    /**
     * Dark outline colour that drawText paints behind the white label text.
     */
    private static final int TEXT_WHITE_COLOR_BG = 0xff333333;

    private final static int BED_ROOM_ID = R.drawable.img_bedroom;
    private final static int DINING_ROOM_ID = R.drawable.img_diningroom;
    private final static int BATH_ROOM_ID = R.drawable.img_bathroom;
    private final static int HALL_ID = R.drawable.img_hall;
    private final static int KITCHEN_ID = R.drawable.img_kitchen;
    private final static int LIVING_ROOM_ID = R.drawable.img_livingroom;
    private final static int BALCONY_ID = R.drawable.img_balcony;
    private final static int OTHER_ROOM_ID = R.drawable.img_room;
    /**
     * Room-type images stay decoded for the object's life so initRoomBitmap can copy pixels from
     * them whenever mode 24 is drawn; onDestroy releases them.
     */
    protected Bitmap mBedRoomBitmap;
    protected Bitmap mDiningRoomBitmap;
    protected Bitmap mBathRoomBitmap;
    protected Bitmap mHallBitmap;
    protected Bitmap mKitchenBitmap;
    protected Bitmap mLivingRoomBitmap;
    protected Bitmap mBalconyBitmap;
    protected Bitmap mActiveRoomBitmap;
    protected Bitmap mOtherRoomBitmap;

    private boolean mIsMerge;
    private float mScale = DEFAULT_SCALE;
    protected Bitmap mRoomBitmap;
    protected Bitmap mEnableBitmap;
    protected Bitmap mDisableBitmap;
    protected Bitmap mMoreBitmap;
    protected Bitmap mActiveBitmap;
    protected Bitmap mInactiveBitmap;
    protected Bitmap mBackgroundBitmap;
    protected Bitmap mBitmap;
    private byte mRoomId;
    private boolean mIsHide;
    private int mWidth;
    private int mHeight;
    /**
     * Height in pixels kept at the bottom of the label bitmap for the pointer triangle; the
     * rounded rect stops this far above the bottom edge.
     */
    private int mHeightTriangle = 10;
    private int mPadding;
    private int mUnit;
    private String mNameText;
    private int mTextWidth;
    private Paint mTextPaint;
    private Paint mRectPaint;
    private Paint mFramePaint;
    private int mFontSize;
    private boolean mIsEdit;
    private boolean mIsSelect;
    private int mMoreWidth;
    private int mMoreHeight;
    private int mEnableSize;
    private int mActiveSize;
    private int mRoomSize;
    /**
     * Row-major ARGB copies of the icons. They are taken once so the source bitmaps can be
     * recycled, and createBitmap edits mActivePixels in place.
     */
    private int[] mMorePixels;
    private int[] mEnablePixels;
    private int[] mDisablePixels;
    private int[] mActivePixels;
    private int[] mInactivePixels;
    private int[] mRoomPixels;
    /**
     * Only indices 0 and 1 (the room centre in GL coordinates) are read.
     */
    private float[] mPose;
    private boolean mIsEnable = true;
    private boolean mIsDataChange;
    private int mRoomType = 0;
    /**
     * Last mode passed to createBitmap; initRoomBitmap loads room pixels only while it equals 24.
     */
    private int mCleanMode = 0;

    public RoomTexture(Context context) {
        super(context);

        mHeight = context.getResources().getDimensionPixelSize(R.dimen.room_item_height);
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.room_item_padding);
        mUnit = context.getResources().getDimensionPixelSize(R.dimen.unit);
        // Font size is 40% of the item height, e.g. a 40 px item gives 16 px text.
        mFontSize = (int) (mHeight * 0.4f);

        mBedRoomBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                BED_ROOM_ID, null);
        mDiningRoomBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                DINING_ROOM_ID, null);
        mBathRoomBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                BATH_ROOM_ID, null);
        mHallBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                HALL_ID, null);
        mKitchenBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                KITCHEN_ID, null);
        mLivingRoomBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                LIVING_ROOM_ID, null);
        mBalconyBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                BALCONY_ID, null);
        mActiveRoomBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ACTIVE_ID, null);
        mOtherRoomBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                OTHER_ROOM_ID, null);
        // mCleanMode is still 0 here, so this call returns at once. initBitmap must run before any
        // name is measured, because it creates mTextPaint.
        initRoomBitmap();
        initBitmap();
    }

    /**
     * set edit status of this map.
     * @param isEdit the edit stauts.
     */
    public void setEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }

    /**
     * get edit status of this map.
     * @return the edit stauts.
     */
    public boolean getEdit() {
        return mIsEdit;
    }

    /**
     * set selected status of this map.
     * @param isSelect the selected stauts.
     */
    public void setSelect(boolean isSelect) {
        // Read by createBitmap for modes 22, 23, 26 and 28: when selected, the label gets a white
        // pill, a pointer triangle and the active icon.
        mIsSelect = isSelect;
    }

    /**
     * get selected status of this map.
     * @return the selected stauts.
     */
    public boolean getSelect() {
        return mIsSelect;
    }

    /**
     * Returns {@link RoomTexture} id.
     *
     * @return room id.
     */
    public byte getRoomId() {
        return mRoomId;
    }

    /**
     * set {@link RoomTexture} id.
     */
    public void setRoomId(byte roomId) {
        mRoomId = roomId;
    }

    /**
     * set hide status of this map.
     * @param isHide hide stautas.
     */
    public void setHide(boolean isHide) {
        // While true, drawMap draws nothing and isInRoom returns null.
        mIsHide = isHide;
    }

    /**
     * set enable status of this map.
     * @param isEnable enable stauts.
     */
    public void setEnable(boolean isEnable) {
        // Only read by createBitmap in modes 10, 16 and 17, where it chooses between the enable
        // and disable icons.
        this.mIsEnable = isEnable;
    }

    /**
     * return enable status of this map.
     * @return isEnable stauts.
     */
    public boolean getEnable() {
        return this.mIsEnable;
    }

    /**
     * Sets room name.
     *
     * @param name room name.
     */
    public void setNameText(String name) {
        this.mNameText = name;
        // Width is measured with mTextPaint's size; it fixes the bitmap width (text + padding) and
        // the quad's aspect ratio in updatePosition.
        mTextWidth = Math.round(mTextPaint.measureText(mNameText));

        LogUtils.i(TAG, "setNameText -> mNameText : " + mNameText + ", mTextWidth : " + mTextWidth);
    }

    /**
     * set and process position.
     * @param pose the coordinates of the center of the room.
     * @param nameText the room name.
     */
    public void processPose(float[] pose, String nameText) {
        // Until mResolution is non-zero the pose and name are ignored and mResetMap is left
        // unchanged.
        if (mResolution == 0) {
            LogUtils.i(TAG, "processPose mResolution is 0 !");
            return;
        }
        mResetMap = false;

        mPose = pose;
        mNameText = nameText;
        mTextWidth = Math.round(mTextPaint.measureText(mNameText));

        LogUtils.i(TAG, "processPose -> mNameText : " + mNameText + ", mTextWidth : " + mTextWidth);
    }

    /**
     * Judging whether coordinates are in the room or not.
     * @param cX the x coordinates x.
     * @param cY the y coordinates y.
     * @return the position of this room if the coordinates are in it.
     */
    public float[] isInRoom(float cX, float cY) {
        if (mIsHide) {
            return null;
        }

        // Inclusive bounds test: mPosition[0] and [4] are the left and right x, and [3] and [1]
        // are the bottom and top y. The returned array is the live vertex array, which the next
        // updatePosition overwrites.
        if (cX >= mPosition[0] && cX <= mPosition[4] && cY >= mPosition[3] && cY <= mPosition[1]) {
            LogUtils.i(TAG, "isInRoom : " + mNameText);
            return mPosition;
        }

        return null;
    }

    /**
     * Update the float coordinates of the four vertices.
     */
    private void updatePosition() {
        if (mResolution == 0) {
            return;
        }

        if (mPose == null) {
            return;
        }

        // Returns early when there is no resolution or pose yet, so the buffer keeps the previous
        // vertices.
        float rX = mPose[0];
        float rY = mPose[1];

        // A larger scale shrinks the label in GL units, e.g. the default 1.6 gives 0.08 and 3.2
        // gives 0.04.
        float glSize = 0.128f / mScale;
        // Matches the bitmap's width-to-height ratio, e.g. text 100 px, padding 40, height 40
        // gives 3.5, so the quad is 0.28 wide at glSize 0.08.
        float rectRatio = (float) (mTextWidth + mPadding) / mHeight;
        Log.i(TAG, "updatePosition: size  " + glSize);

        // The pose sits one third up from the bottom of the quad: y runs from rY - glSize/3 to rY
        // + 2·glSize/3. Vertices go top-left, bottom-left, top-right, bottom-right, which is the
        // order GL_TRIANGLE_STRIP needs.
        mPosition[0] = rX - rectRatio * glSize / 2f;
        mPosition[1] = rY + glSize * 2 / 3f;
        mPosition[2] = mPosition[0];
        mPosition[3] = rY - glSize * 1 / 3f;
        mPosition[4] = rX + rectRatio * glSize / 2f;
        mPosition[5] = mPosition[1];
        mPosition[6] = mPosition[4];
        mPosition[7] = mPosition[3];

        // The direct buffer is allocated once (8 floats × 4 bytes) in native byte order, as
        // glVertexAttribPointer requires, and is reused on every call.
        if (mPositionBuffer == null) {
            ByteBuffer bb = ByteBuffer.allocateDirect(mPosition.length * 4);
            bb.order(ByteOrder.nativeOrder());

            mPositionBuffer = bb.asFloatBuffer();
        }
        mPositionBuffer.put(mPosition);
        // put advances the position to 8; rewinding lets GL read from the first vertex and lets
        // the next put overwrite from the start.
        mPositionBuffer.position(0);
    }

    private void createBitmap(int mode) {
        // Dimensions are re-read on every draw.
        mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.room_item_height);
        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.room_item_padding);
        mUnit = mContext.getResources().getDimensionPixelSize(R.dimen.unit);
        // Storing the mode before initRoomBitmap lets mode 24 load the room-type pixels in this
        // same call.
        mCleanMode = mode;
        mFontSize = (int) (mHeight * 0.4f);
        String name = mNameText;

        initRoomBitmap();

        // Recycling is fine because the texture already holds its own copy from texImage2D; the
        // new bitmap is sized to the current text width.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mWidth = mTextWidth + mPadding;
        LogUtils.i(TAG, "createBitmap RoomTexture mIsSelect : " + mIsSelect + " ,mode: " + mCleanMode);
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        int moreStartY = (mHeight - mMoreHeight) / 2;
        // Centres the icon-plus-text group horizontally, e.g. width 140, icon 24, text 100 gives
        // (140 - 24 - 100) / 2 = 8.
        int enabelStartX = (mWidth - mEnableSize - mTextWidth) / 2;
        int enabelStartY = (mHeight - mEnableSize) / 2;
        // The cast applies before the halving: with width 140, icon 24 and text 100, (int)(140 -
        // 31.2 - 100) = 8, so x = 4.
        int activeStartX = (int) (mWidth - mActiveSize * 1.3f - mTextWidth) / 2;
        int activeStartY = (mHeight - mActiveSize) / 2;
        int roomStartX = 0;
        int startX = 0;
        // Text baseline: it centres the font box, then lifts the text by 12% of the font size and
        // by half the triangle. For example, height 40 and font 16 give 12 + 16 - 1 - 5 = 22.
        int startY = (mHeight - mFontSize) / 2 + mFontSize - (int) (mFontSize * 0.12f) - mHeightTriangle / 2;

        // Text x per mode: below 20 it follows the enable icon, 24 and 22/23/26/28 follow an
        // active-size icon, and any other mode centres the text alone.
        if (mode < 20) {
            roomStartX = (mWidth - mEnableSize - mTextWidth) / 2;
            startX = roomStartX + mEnableSize;
        } else if (mode == 24) {
            startX = (mWidth - mActiveSize - mTextWidth) / 2 + mActiveSize;
        } else if (mode == 22 || mode == 23 ||
                mode == 28 || mode == 26) {
            roomStartX = (mWidth - mActiveSize - mTextWidth) / 2;
            startX = roomStartX + mActiveSize;
        } else {
            startX = (mWidth - mTextWidth) / 2;
        }

        Canvas canvas = new Canvas(mBitmap);

        RectF rectF = new RectF(0, 0, mWidth, mHeight - mHeightTriangle);
        RectF rectFBg = new RectF(1, 1, mWidth - 1, mHeight - 1 - mHeightTriangle);

        // Modes of 20 or more, other than 20, 22, 23, 26 and 28, reach this branch and draw the
        // two rounded rects. Every other mode only resets the paint colours here.
        if (mode >= 20 && mode != 20 &&
                mode != 22 && mode != 23 &&
                mode != 28 && mode != 26) {
            if (mIsSelect && (mode == 22 || mode == 23
                    || mode == 28)) {
                mRectPaint.setColor(RECT_WHITE_COLOR);
                mTextPaint.setColor(TEXT_BLACK_COLOR);
                mFramePaint.setColor(FRAME_COLOR);
            } else {
                mRectPaint.setColor(TRANSPARENT_COLOR);
                mTextPaint.setColor(TEXT_WHITE_COLOR);
                mFramePaint.setColor(TRANSPARENT_COLOR);
            }

            canvas.drawRoundRect(rectF, 15, 15, mRectPaint);
            canvas.drawRoundRect(rectFBg, 10, 10, mFramePaint);
        } else {
            mRectPaint.setColor(TRANSPARENT_COLOR);
            mTextPaint.setColor(TEXT_WHITE_COLOR);
            mFramePaint.setColor(FRAME_COLOR);
        }

        // setPixels writes raw ARGB values without blending, so the icon replaces whatever the
        // canvas drew under it.
        if (mode == 10 || mode == 16 ||
                mode == 17) {
            if (mIsEnable) {
                mBitmap.setPixels(mEnablePixels, 0, mEnableSize, enabelStartX, enabelStartY,
                        mEnableSize, mEnableSize);
            } else {
                mBitmap.setPixels(mDisablePixels, 0, mEnableSize, enabelStartX, enabelStartY,
                        mEnableSize, mEnableSize);
            }
        } else if (mode == 24) {
            mBitmap.setPixels(mRoomPixels, 0, mRoomSize, activeStartX, activeStartY, mRoomSize, mRoomSize);
        } else if (mode == 22 || mode == 23 ||
                mode == 28 || mode == 26) {
            Log.e(TAG, "createBitmap: ---->>mIsSelect: " + mIsSelect);

            // Selected: opaque white pill with a grey 2 px frame; the icon and triangle are added
            // below.
            if (mIsSelect) {
                mRectPaint.setColor(RECT_WHITE_COLOR);
                mTextPaint.setColor(TEXT_BLACK_COLOR);
                mFramePaint.setColor(FRAME_COLOR);
                canvas.drawRoundRect(rectF, 100, 100, mRectPaint);
                canvas.drawRoundRect(rectFBg, 100, 100, mFramePaint);
                Set<Integer> set = new HashSet<>();

                // Fully transparent icon pixels become opaque near-white. Because setPixels does
                // not blend, value 0 would cut a transparent hole in the white pill. The change
                // stays in mActivePixels for every later draw.
                for (int i = 0; i < mActivePixels.length; i++) {         //替换颜色
                    set.add(mActivePixels[i]);
                    if (mActivePixels[i] == 0) {
                        mActivePixels[i] = 0xfffffefe;
                    }
                }
                drawTrag(canvas, mTextPaint, mWidth, mHeight);
                Log.i(TAG, "createBitmap:set " + set);
                // The icon is raised by half the triangle height (5 px at 10) to centre it in the
                // rect above the pointer.
                mBitmap.setPixels(mActivePixels, 0, mActiveSize, activeStartX, activeStartY - mHeightTriangle/2,
                        mActiveSize, mActiveSize);
            } else {
                // Unselected: the pill colours have zero alpha, so only the white text shows.
                mTextPaint.setColor(TEXT_WHITE_COLOR);
                mRectPaint.setColor(TRANSPARENT_COLOR);
                mFramePaint.setColor(TRANSPARENT_COLOR);
                canvas.drawRoundRect(rectF, 35, 35, mRectPaint);
                canvas.drawRoundRect(rectFBg, 30, 30, mFramePaint);
            }
        }

        // An empty name still produces a texture; it just has no text.
        if (!TextUtils.isEmpty(name)) {
            // drawText leaves the paint white, so the final text is always white over a dark
            // outline, whatever colour was set above.
            drawText(name, canvas, mTextPaint, startX, startY, RECT_WHITE_COLOR, TEXT_WHITE_COLOR_BG);
        }

        canvas.save();
        canvas.restore();
        mIsDataChange = true;

        // Deletes the previous texture before making a new one; GL ignores name 0, so the first
        // call is harmless.
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);

        mTextureId = createTexture();
    }

    /**
     * Draws an outline by painting four copies offset 1 px left, right, up and down in
     * duplicatedColor, then the text itself in sigleColor. The paint keeps sigleColor afterwards.
     */
    public void drawText(String text, Canvas canvas, Paint paint, int startX, int startY, int sigleColor, int duplicatedColor) {
        paint.setColor(duplicatedColor);
        canvas.drawText(text, startX + 1, startY, paint);
        canvas.drawText(text, startX, startY - 1, paint);
        canvas.drawText(text, startX, startY + 1, paint);
        canvas.drawText(text, startX - 1, startY, paint);
        paint.setColor(sigleColor);
        canvas.drawText(text, startX, startY, paint);
    }

    /**
     * Filled white pointer: the base runs from width/2 - mHeightTriangle to width/2 +
     * mHeightTriangle, 2 px inside the bottom of the rect, and the apex is at the bottom centre.
     * For example, width 140 and height 40 give a base at y 28 from x 60 to 80 and an apex at (70,
     * 40).
     */
    public void drawTrag(Canvas canvas,Paint paint,int width,int height){
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        Path path = new Path();
        path.moveTo(width/2-mHeightTriangle,height-mHeightTriangle-2);
        path.lineTo(width/2+0,height);
        path.lineTo(width/2+mHeightTriangle,height-mHeightTriangle-2);
        path.close();
        canvas.drawPath(path,p);
    }

    /**
     * Creat {@link RoomTexture} texture, and binding data of pictures.
     */
    @Override
    public int createTexture() {
        // Returns 0 when there is no live bitmap; otherwise it returns a new texture name that is
        // left bound to GL_TEXTURE_2D.
        int[] texture = new int[1];

        if (mBitmap != null && !mBitmap.isRecycled()) {
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Uploads mip level 0 from the bitmap. Android bitmaps hold premultiplied alpha, which
            // is why drawMap blends with GL_ONE as the source factor.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

            return texture[0];
        }
        return 0;
    }

    /**
     * Set scale display of {@link RoomTexture}.
     *
     * @param scale scale.
     */
    public void setScale(float scale) {
        // Takes effect on the next drawMap, through updatePosition.
        mScale = scale;
    }


    /**
     * Draw {@link RoomTexture}.
     *
     * @param mPositionHandle vertex position attribute handle.
     * @param mCoordinateHandle texture coordinate attribute handle.
     * @param mode clean mode.
     */
    public void drawMap(int mPositionHandle, int mCoordinateHandle, int mode) {
        if (mIsHide) {
            return;
        }

        // Vertices are computed before the bitmap is rebuilt; both use text width + padding over
        // item height, so the quad's aspect matches the texture's. The texture is deleted and
        // recreated on every call.
        updatePosition();
        createBitmap(mode);

        // GL_ONE with ONE_MINUS_SRC_ALPHA is the blend for premultiplied colour, so transparent
        // bitmap areas show the map underneath.
        GLES20.glEnable(GLES20.GL_BLEND);                                         //启用混合
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);//设置混合模式

        // 启用三角形顶点的句柄
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // 启用纹理坐标的句柄
        GLES20.glEnableVertexAttribArray(mCoordinateHandle);
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        // 准备三角形的坐标数据
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT,
                false, 0, mPositionBuffer);
        // 准备纹理的坐标数据
        GLES20.glVertexAttribPointer(mCoordinateHandle, 2, GLES20.GL_FLOAT,
                false, 0, mCoordinateBuffer);
        // 绘制三角形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // 禁止顶点数组的句柄
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // 禁止纹理坐标的句柄
        GLES20.glDisableVertexAttribArray(mCoordinateHandle);
        GLES20.glDisable(GLES20.GL_BLEND);                                        //禁止混和
    }

    /**
     * Recycle Bitmap.
     */
    @Override
    public void recycleBitmap() {
        // After this, createTexture returns 0 until createBitmap makes a new bitmap.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Recycle Room Bitmap.
     */
    private void recycleStaticBitmapRoom() {
        // Once these are released and nulled, createBitmap must not be called with mode 24,
        // because initRoomBitmap reads their widths.
        if (mBedRoomBitmap != null && !mBedRoomBitmap.isRecycled()) {
            mBedRoomBitmap.recycle();
            mBedRoomBitmap = null;
        }

        if (mDiningRoomBitmap != null && !mDiningRoomBitmap.isRecycled()) {
            mDiningRoomBitmap.recycle();
            mDiningRoomBitmap = null;
        }

        if (mBathRoomBitmap != null && !mBathRoomBitmap.isRecycled()) {
            mBathRoomBitmap.recycle();
            mBathRoomBitmap = null;
        }

        if (mHallBitmap != null && !mHallBitmap.isRecycled()) {
            mHallBitmap.recycle();
            mHallBitmap = null;
        }

        if (mKitchenBitmap != null && !mKitchenBitmap.isRecycled()) {
            mKitchenBitmap.recycle();
            mKitchenBitmap = null;
        }

        if (mLivingRoomBitmap != null && !mLivingRoomBitmap.isRecycled()) {
            mLivingRoomBitmap.recycle();
            mLivingRoomBitmap = null;
        }

        if (mBalconyBitmap != null && !mBalconyBitmap.isRecycled()) {
            mBalconyBitmap.recycle();
            mBalconyBitmap = null;
        }

        if (mActiveRoomBitmap != null && !mActiveRoomBitmap.isRecycled()) {
            mActiveRoomBitmap.recycle();
            mActiveRoomBitmap = null;
        }

        if (mOtherRoomBitmap != null && !mOtherRoomBitmap.isRecycled()) {
            mOtherRoomBitmap.recycle();
            mOtherRoomBitmap = null;
        }
    }

    /**
     * Recycle Bitmap.
     */
    private void recycleStaticBitmap() {
        // initBitmap calls this right after copying the icon pixels, so the pixel arrays become
        // the only copies of those icons.
        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }

        if (mMoreBitmap != null && !mMoreBitmap.isRecycled()) {
            mMoreBitmap.recycle();
            mMoreBitmap = null;
        }

        if (mEnableBitmap != null && !mEnableBitmap.isRecycled()) {
            mEnableBitmap.recycle();
            mEnableBitmap = null;
        }

        if (mDisableBitmap != null && !mDisableBitmap.isRecycled()) {
            mDisableBitmap.recycle();
            mDisableBitmap = null;
        }

        if (mActiveBitmap != null && !mActiveBitmap.isRecycled()) {
            mActiveBitmap.recycle();
            mActiveBitmap = null;
        }

        if (mInactiveBitmap != null && !mInactiveBitmap.isRecycled()) {
            mInactiveBitmap.recycle();
            mInactiveBitmap = null;
        }
    }

    /**
     * onDestroy, recycle textures.
     */
    @Override
    public void onDestroy() {
        // Does not release mBitmap; recycleBitmap does that.
        recycleStaticBitmap();
        recycleStaticBitmapRoom();

        // Must run on the thread that owns the GL context.
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
    }

    public void setRoomType(int roomType) {
        Log.i(TAG, "setRoomType: " + roomType + " , mNameText:" + mNameText);
        this.mRoomType = roomType;
        // Loads room pixels only if the last drawn mode was 24; otherwise the next
        // createBitmap(24) loads them.
        initRoomBitmap();

        // A default name is filled in only when no name is set yet, so a user-given name is never
        // replaced.
        if (TextUtils.isEmpty(mNameText)) {
            switch (roomType) {
                case 2001:
                    mNameText = mContext.getString(R.string.clean_plan_bedroom);
                    break;
                case 2002:
                    mNameText = mContext.getString(R.string.clean_plan_dining_room);
                    break;
                case 2003:
                    mNameText = mContext.getString(R.string.clean_plan_bathroom);
                    break;
                case 2004:
                    mNameText = mContext.getString(R.string.clean_plan_hall);
                    break;
                case 2005:
                    mNameText = mContext.getString(R.string.clean_plan_kitchen);
                    break;
                case 2006:
                    mNameText = mContext.getString(R.string.clean_plan_living_room);
                    break;
                case 2007:
                    mNameText = mContext.getString(R.string.clean_plan_balcony);
                    break;
                // Codes 2001–2007 get specific names; anything else, including 0 and 20, gets the
                // generic room name.
                default:
                    mNameText = mContext.getString(R.string.dialog_room_class_room_other);
                    break;
            }
            // Re-measures the new name so the bitmap and quad widths follow it.
            setNameText(mNameText);
        }
    }

    private void initBitmap() {
        mMoreBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                MORE_ID, null);
        mMoreWidth = mMoreBitmap.getWidth();
        mMoreHeight = mMoreBitmap.getHeight();
        mMorePixels = new int[mMoreWidth * mMoreHeight];
        mMoreBitmap.getPixels(mMorePixels, 0, mMoreWidth, 0, 0, mMoreWidth, mMoreHeight);

        mEnableBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ENABLE_ID, null);
        // Only the width is read, so the icon is treated as square. The disable icon is read with
        // this size, so it must be at least that large or getPixels throws.
        mEnableSize = mEnableBitmap.getWidth();
        mEnablePixels = new int[mEnableSize * mEnableSize];
        mEnableBitmap.getPixels(mEnablePixels, 0, mEnableSize, 0, 0,
                mEnableSize, mEnableSize);

        mDisableBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                DISABLE_ID, null);
        mDisablePixels = new int[mEnableSize * mEnableSize];
        mDisableBitmap.getPixels(mDisablePixels, 0, mEnableSize, 0, 0,
                mEnableSize, mEnableSize);

        mActiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ACTIVE_ID, null);
        // The active and inactive icons share this square size in the same way.
        mActiveSize = mActiveBitmap.getWidth();
        mActivePixels = new int[mActiveSize * mActiveSize];
        mActiveBitmap.getPixels(mActivePixels, 0, mActiveSize, 0, 0,
                mActiveSize, mActiveSize);

        mInactiveBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                INACTIVE_ID, null);
        mInactivePixels = new int[mActiveSize * mActiveSize];
        mInactiveBitmap.getPixels(mInactivePixels, 0, mActiveSize, 0, 0,
                mActiveSize, mActiveSize);

        // The text size is fixed here from the constructor's font size; all measuring and drawing
        // use this one paint.
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setColor(TEXT_WHITE_COLOR);
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        mRectPaint.setColor(RECT_WHITE_COLOR);
        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        mFramePaint.setColor(FRAME_COLOR);
        // The frame paint strokes a 2 px outline rather than filling, so the frame rect draws only
        // a border.
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2);

        // Releases the icon bitmaps now; only their pixel arrays are used from here on.
        recycleStaticBitmap();
    }

    private void initRoomBitmap() {
        // Room-type icons are only drawn in mode 24, so other modes skip the pixel copy.
        if (mCleanMode != 24) {
            return;
        }
        Log.i(TAG, "initRoomBitmap: " + mRoomType);
        switch (mRoomType) {
            // Type 0 keeps whatever room pixels were loaded before.
            case 0:
                break;
            // Type 20 uses the active icon image instead of a room-type picture.
            case 20:
                mRoomBitmap = mActiveRoomBitmap;
                mRoomSize = mRoomBitmap.getWidth();
                mRoomPixels = new int[mRoomSize * mRoomSize];
                mRoomBitmap.getPixels(mRoomPixels, 0, mRoomSize, 0, 0, mRoomSize, mRoomSize);
                break;
            case 2001:
                mRoomBitmap = mBedRoomBitmap;
                mRoomSize = mRoomBitmap.getWidth();
                mRoomPixels = new int[mRoomSize * mRoomSize];
                mRoomBitmap.getPixels(mRoomPixels, 0, mRoomSize, 0, 0, mRoomSize, mRoomSize);
                break;
            case 2002:
                mRoomBitmap = mDiningRoomBitmap;
                mRoomSize = mRoomBitmap.getWidth();
                mRoomPixels = new int[mRoomSize * mRoomSize];
                mRoomBitmap.getPixels(mRoomPixels, 0, mRoomSize, 0, 0, mRoomSize, mRoomSize);
                break;
            case 2003:
                mRoomBitmap = mBathRoomBitmap;
                mRoomSize = mRoomBitmap.getWidth();
                mRoomPixels = new int[mRoomSize * mRoomSize];
                mRoomBitmap.getPixels(mRoomPixels, 0, mRoomSize, 0, 0, mRoomSize, mRoomSize);
                break;
            case 2004:
                mRoomBitmap = mHallBitmap;
                mRoomSize = mRoomBitmap.getWidth();
                mRoomPixels = new int[mRoomSize * mRoomSize];
                mRoomBitmap.getPixels(mRoomPixels, 0, mRoomSize, 0, 0, mRoomSize, mRoomSize);
                break;
            case 2005:
                mRoomBitmap = mKitchenBitmap;
                mRoomSize = mRoomBitmap.getWidth();
                mRoomPixels = new int[mRoomSize * mRoomSize];
                mRoomBitmap.getPixels(mRoomPixels, 0, mRoomSize, 0, 0, mRoomSize, mRoomSize);
                break;
            case 2006:
                mRoomBitmap = mLivingRoomBitmap;
                mRoomSize = mRoomBitmap.getWidth();
                mRoomPixels = new int[mRoomSize * mRoomSize];
                mRoomBitmap.getPixels(mRoomPixels, 0, mRoomSize, 0, 0, mRoomSize, mRoomSize);
                break;
            case 2007:
                mRoomBitmap = mBalconyBitmap;
                mRoomSize = mRoomBitmap.getWidth();
                mRoomPixels = new int[mRoomSize * mRoomSize];
                mRoomBitmap.getPixels(mRoomPixels, 0, mRoomSize, 0, 0, mRoomSize, mRoomSize);
                break;
            // Every unlisted type uses the generic room image.
            default:
                mRoomBitmap = mOtherRoomBitmap;
                mRoomSize = mRoomBitmap.getWidth();
                mRoomPixels = new int[mRoomSize * mRoomSize];
                mRoomBitmap.getPixels(mRoomPixels, 0, mRoomSize, 0, 0, mRoomSize, mRoomSize);
                break;
        }
    }

    /**
     * Alternative label layout: text near the bottom edge and the room icon centred across the
     * top, with no pointer triangle and no outline on the text. It follows the same recycle,
     * repaint and rebuild-texture steps as createBitmap.
     */
    private void createBitmapRoomType(int mode) {
        String name = mNameText;

        initRoomBitmap();

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mWidth = mTextWidth + mPadding;
        LogUtils.i(TAG, "createBitmap width : " + mWidth + " mHeight； " + mHeight
                + " mode； " + mode);
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        int startRoomX = 0;
        int startX = 0;
        // Baseline sits half a font size above the bottom, e.g. height 40 and font 16 give 32.
        int startY = mHeight - mFontSize / 2;

        LogUtils.i(TAG, "createBitmapRoomType mFontSize : " + mFontSize + " ,mWidth  "
                + mWidth + " ,mHeight " + mHeight);

        // The room icon is centred horizontally, e.g. width 140 and icon 24 give x = 58.
        startRoomX = (mWidth - mRoomSize) / 2;

        if (mode == 22 || mode == 24
                || mode == 26) {
            startX = (mWidth - mTextWidth) / 2;
        } else {
            startX = (mWidth - mTextWidth) / 2;
        }

        Canvas canvas = new Canvas(mBitmap);

        // The rects span the full height because this layout has no triangle.
        RectF rectF = new RectF(0, 0, mWidth, mHeight);
        RectF rectFBg = new RectF(1, 1, mWidth - 1, mHeight - 1);

        // In mode 24 the rects have zero alpha and the text is dark grey; other modes keep the
        // paint colours from the last draw.
        if (mode == 24) {
            mRectPaint.setColor(TRANSPARENT_COLOR);
            mTextPaint.setColor(TEXT_BLACK_COLOR);
            mFramePaint.setColor(TRANSPARENT_COLOR);
            canvas.drawRoundRect(rectF, 15, 15, mRectPaint);
            canvas.drawRoundRect(rectFBg, 10, 10, mFramePaint);
        }

        Log.i(TAG, "createBitmap: --->>. drawText  --->> " + name);
        if (!TextUtils.isEmpty(name)) {
            Log.i(TAG, "createBitmap: --->>. startX  --->> " + startX + " , " + startY);
            // Single plain draw, with no outline.
            canvas.drawText(name, startX, startY, mTextPaint);
        }

        canvas.save();
        canvas.restore();

        if (mode == 24 || mode == 26) {
            Log.e(TAG, "createBitmap: ---->>mIsSelect: " + mIsSelect);
            // The icon is stamped only when the bitmap is wider than the icon, so the start x is
            // never negative.
            if (startRoomX > 0) {
                // Placed at the top row; setPixels overwrites the text pixels it covers.
                mBitmap.setPixels(mRoomPixels, 0, mRoomSize, startRoomX, 0, mRoomSize, mActiveSize);
            }

        }

        // The new texture replaces the old one, as in createBitmap.
        mIsDataChange = true;

        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);

        mTextureId = createTexture();

        LogUtils.i(TAG, "mTextureId : " + mTextureId);
    }
}
