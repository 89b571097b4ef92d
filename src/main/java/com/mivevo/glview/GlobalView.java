package com.mivevo.glview;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.mivevo.bean.AIObjectBean;
import com.mivevo.bean.CleanPlanInfo;
import com.mivevo.bean.MapHeadInfo;
import com.mivevo.crl200gd.map.ShaderUtils;
import com.mivevo.main.GridMap;
import com.mivevo.main.RoomTexture;
import com.mivevo.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A stored (memory) map with its rooms: a GL surface drawing a GridMap and one RoomTexture label
 * per room. A tap on a room or its label selects or deselects it. The camera shows GL y -1..1 over
 * the view height at scale 1, centred on (mCenterX, mCenterY). The data calls (updateGlobalMap,
 * updateCleanPlan, the selection) work on the CPU and may come from any thread.
 */
public class GlobalView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "Robot/GlobalView";

    /**
     * GL units per map cell at camera scale 1, i.e. per screen pixel (2 / screen height), so a
     * cell starts as one pixel. Set by the first GlobalView, before any map is drawn.
     */
    public static float mScreenResolution;

    protected final GridMap mGridMap;
    protected volatile List<RoomTexture> mRoomTextures = new ArrayList<>();
    private MapHeadInfo mMapHeadInfo;
    private CleanPlanInfo mCleanPlanInfo;
    private final Set<Byte> mSelectRooms = new HashSet<>();
    private volatile int mCleanMode;
    private boolean mShowRoomName = true;
    private RoomListener mRoomListener;

    private ShaderUtils.TextureProgram mTexture;
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];

    protected volatile float mCenterX;
    protected volatile float mCenterY;
    protected volatile float mScale = 1f;

    private float mDownX;
    private float mDownY;

    public GlobalView(Context context) {
        super(context);
        mScreenResolution = 2f / context.getResources().getDisplayMetrics().heightPixels;
        mGridMap = new GridMap(context);
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Covers the surface until the caller clears it with setBackground(null).
        setBackgroundColor(GridMap.COLOR_BG);
    }

    public void setRoomListener(RoomListener listener) {
        mRoomListener = listener;
    }

    public void setCleanMode(int mode) {
        setCleanMode(mode, true);
    }

    /**
     * @param mode         clean mode, as RoomTexture.drawMap draws labels for it (28 plan room
     *                     select, 20 plain).
     * @param showRoomName whether the room labels are drawn.
     */
    public void setCleanMode(int mode, boolean showRoomName) {
        mCleanMode = mode;
        mShowRoomName = showRoomName;
        mGridMap.setCurrentMode(mode);
        for (RoomTexture texture : mRoomTextures) {
            texture.setHide(!showRoomName);
        }
    }

    public void updateGlobalMap(MapHeadInfo info) {
        mMapHeadInfo = info;
        mGridMap.updateGlobalMap(info.getSizeX(), info.getSizeY(), info.getMaxX(), info.getMaxY(),
                info.getMinX(), info.getMinY(), info.getResolution(), info.getGridData());
    }

    /**
     * Labels each room of the plan at the middle of its cells and selects the rooms whose clean
     * state is 1. Needs the map (updateGlobalMap) first.
     */
    public void updateCleanPlan(CleanPlanInfo planInfo) {
        mCleanPlanInfo = planInfo;
        List<RoomTexture> textures = new ArrayList<>();
        for (CleanPlanInfo.CleanRoom room : planInfo.getCleanRoomList()) {
            RoomTexture texture = new RoomTexture(getContext());
            texture.setRoomId(room.getRoomId());
            texture.setResolution(mMapHeadInfo.getResolution());
            texture.processPose(getRoomCenter(room.getRoomId()), room.getCleanName());
            texture.setRoomType(room.getRoomTypeId());
            texture.setHide(!mShowRoomName);
            textures.add(texture);
        }
        mRoomTextures = textures;
        mSelectRooms.clear();
        for (CleanPlanInfo.CleanRoom room : planInfo.getCleanRoomList()) {
            selectRoom(room.getRoomId(), room.getCleanState() == 1);
        }
    }

    /**
     * Selects exactly the given rooms of the plan.
     */
    public void setMapSelectRoom(Set<Byte> rooms) {
        for (RoomTexture texture : mRoomTextures) {
            selectRoom(texture.getRoomId(), rooms.contains(texture.getRoomId()));
        }
    }

    public void resetSelectRoom() {
        for (RoomTexture texture : mRoomTextures) {
            selectRoom(texture.getRoomId(), false);
        }
        requestRender();
    }

    /**
     * Centres the camera on the cells that hold anything and zooms them to 90 % of the view.
     */
    public void reLocation() {
        float[] area = mGridMap.getValidArea();
        if (area == null) {
            return;
        }
        float ratio = getHeight() > 0 ? (float) getWidth() / getHeight() : 1f;
        mCenterX = area[0];
        mCenterY = area[1];
        mScale = Math.min(2f * ratio / area[2], 2f / area[3]) * 0.9f;
        LogUtils.i(TAG, "reLocation -> center " + mCenterX + "," + mCenterY + " scale " + mScale);
        requestRender();
    }

    private void selectRoom(byte roomId, boolean select) {
        if (select) {
            mSelectRooms.add(roomId);
        } else {
            mSelectRooms.remove(roomId);
        }
        mGridMap.updateGridMap(roomId, select);
        for (RoomTexture texture : mRoomTextures) {
            if (texture.getRoomId() == roomId) {
                texture.setSelect(select);
            }
        }
    }

    /**
     * Middle of the room's cells (id, id + 50 cleaned, -id - 50 cleaned twice) in GL units, null
     * when the map has none.
     */
    private float[] getRoomCenter(byte roomId) {
        byte[] grid = mMapHeadInfo.getGridData();
        int sizeX = mMapHeadInfo.getSizeX();
        long sumX = 0;
        long sumY = 0;
        int count = 0;
        for (int i = 0; i < mMapHeadInfo.getSizeX() * mMapHeadInfo.getSizeY(); i++) {
            if (grid[i] == roomId || grid[i] == roomId + 50 || grid[i] == -roomId - 50) {
                sumX += i % sizeX;
                sumY += i / sizeX;
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        float res = mMapHeadInfo.getResolution();
        float x = mMapHeadInfo.getMinX() + ((float) sumX / count + 0.5f) * res;
        float y = mMapHeadInfo.getMinY() + ((float) sumY / count + 0.5f) * res;
        return new float[]{x * mScreenResolution / res, y * mScreenResolution / res};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) < slop && Math.abs(event.getY() - mDownY) < slop) {
                    performClick();
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A tap on a label reports its screen rectangle through clickRoomRect; a tap on a label or a
     * room cell then toggles the room's selection and reports it through setSelect.
     */
    private void onTap(float screenX, float screenY) {
        float ratio = getHeight() > 0 ? (float) getWidth() / getHeight() : 1f;
        float x = (2f * screenX / getWidth() - 1f) * ratio / mScale + mCenterX;
        float y = (1f - 2f * screenY / getHeight()) / mScale + mCenterY;
        int roomId = 0;
        for (RoomTexture texture : mRoomTextures) {
            float[] quad = texture.isInRoom(x, y);
            if (quad != null) {
                roomId = texture.getRoomId();
                if (mRoomListener != null) {
                    int[] rect = {toScreenX(quad[0], ratio), toScreenY(quad[1]), toScreenX(quad[4], ratio), toScreenY(quad[3])};
                    mRoomListener.clickRoomRect(rect, texture.getRoomId(), getRoomTypeId(texture.getRoomId()));
                }
                break;
            }
        }
        if (roomId == 0) {
            int value = mGridMap.selectRoomId(new float[]{x, y});
            roomId = value >= 60 ? value - 50 : value <= -60 ? -value - 50 : value;
        }
        LogUtils.i(TAG, "onTap -> gl " + x + "," + y + " room " + roomId);
        if (roomId < 10 || roomId >= 60) {
            return;
        }
        boolean select = !mSelectRooms.contains((byte) roomId);
        selectRoom((byte) roomId, select);
        requestRender();
        if (mRoomListener != null) {
            mRoomListener.setSelect((byte) roomId, select);
        }
    }

    private int toScreenX(float glX, float ratio) {
        return Math.round(((glX - mCenterX) * mScale / ratio + 1f) * getWidth() / 2f);
    }

    private int toScreenY(float glY) {
        return Math.round((1f - (glY - mCenterY) * mScale) * getHeight() / 2f);
    }

    private int getRoomTypeId(byte roomId) {
        for (CleanPlanInfo.CleanRoom room : mCleanPlanInfo.getCleanRoomList()) {
            if (room.getRoomId() == roomId) {
                return room.getRoomTypeId();
            }
        }
        return 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(GridMap.INT_R_BG / 255f, GridMap.INT_G_BG / 255f, GridMap.INT_B_BG / 255f, 1f);
        mTexture = new ShaderUtils.TextureProgram();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ShaderUtils.setProjection(mProjectionMatrix, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float scale = mScale;
        ShaderUtils.setMapMatrix(mMVPMatrix, mProjectionMatrix, mCenterX, mCenterY, scale);

        mTexture.use(mMVPMatrix);
        mGridMap.drawMap(mTexture.positionHandle, mTexture.coordHandle);
        for (RoomTexture texture : mRoomTextures) {
            // Labels keep their size on screen whatever the zoom.
            texture.setScale(scale);
            texture.drawMap(mTexture.positionHandle, mTexture.coordHandle, mCleanMode);
        }
    }

    public interface RoomListener {
        void setSelect(byte roomId, boolean select);

        /**
         * @param rectPoint the tapped label in view pixels: left, top, right, bottom.
         */
        void clickRoomRect(int[] rectPoint, byte roomId, int roomTypeId);

        /**
         * Never called: the map view has no mode buttons.
         */
        default void setModeStatus(int clickStatus) {
        }
    }

    /**
     * Objects the robot's camera recognised on the map.
     */
    public interface OnAiObjectListener {
        void onMoveUpdate(List<AIObjectBean> list);

        void onObjectList(List<AIObjectBean> list, int mapIndex);

        void onObjectClick(AIObjectBean aiObjectBean);
    }
}
