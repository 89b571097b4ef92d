package com.mivevo.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.mivevo.bean.AIRelationInfo;
import com.mivevo.bean.CleanPlanInfo;
import com.mivevo.bean.MapHeadInfo;
import com.mivevo.bean.MemoryMap;
import com.mivevo.bean.StatusInfo;
import com.mivevo.glview.GlobalView;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.utils.LogUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Shows a stored (memory) map with its rooms in a GlobalView and keeps what the last map packet
 * held: the map head id, the rooms (CleanPlanInfo) and the room kinds (AIRelationInfo).
 *
 * <p><b>Map packet 4016</b> (one stored map with its rooms). The robot sends it as the binary
 * push PACK_TYPE_MAP_DATA_PLAN_ALL (the whole packet is BinaryBean.getBinaryData()) when asked
 * for its maps (getAllMemoryMapByID, getAllMemoryMap); the same bytes are kept as
 * MemoryMap.getmMapData(). Numbers are little-endian; u8, u16, u32 are unsigned, f32 is an IEEE
 * 754 float; "text" is a u8 byte count followed by that many UTF-8 bytes.
 * <pre>
 * offset   size         field
 * 0        4            u32 map head id (the map's id, as in the status field map_head_id)
 * 4        2            u16 sizeX, cells per row
 * 6        2            u16 sizeY, rows
 * 8        4            f32 resolution, metres per cell (e.g. 0.05)
 * 12       4            f32 minX, world x of the grid's left edge, metres
 * 16       4            f32 minY, world y of the grid's bottom edge, metres
 * 20       sizeX*sizeY  cells, int8, row-major, row 0 at minY: cell (x, y) at 20 + y * sizeX + x
 * then     1+n          text: map name
 * then     1            u8 room count
 * then, for each room:
 *          1            u8 room id, 10..59
 *          1            u8 clean state: 1 selected for cleaning, 0 not
 *          2            u16 room type id: 2001 bedroom, 2002 dining room, 2003 bathroom,
 *                       2004 hall, 2005 kitchen, 2006 living room, 2007 balcony, 0 unknown
 *          1+n          text: room name (empty: a default name for the room type)
 * </pre>
 * Cell values, as com.mivevo.main.GridMap draws them: 0 background, -1 wall, 1 and 2 floor outside
 * any room, 10..59 a room (the room id), 60..127 a cleaned part of room v - 50, -108..-60 a part of
 * room -v - 50 cleaned twice.
 */
public class RobotMapApi {
    private static final String TAG = "Robot/RobotMapApi";

    private static final int CMD_MAP_PLAN = 4016;

    /**
     * The kind of map data asked for with getAllMemoryMap; the home screen sets 1 (every map) for
     * all device types but 21.
     */
    public static int MAP_DATA_ALL = 0;

    /**
     * Set while a new plan is being added.
     */
    public boolean add_new_plan;

    private GlobalView mGlobalView;
    private int mCleanMode;
    private boolean mShowRoomName = true;
    private MapHeadInfo mMapHeadInfo;
    private CleanPlanInfo mCleanPlanInfo;
    private AIRelationInfo mAIRelationInfo;
    private final ArrayList<MemoryMap> mMemoryMapList = new ArrayList<>();

    private MapListener mMapListener;
    private GlobalView.RoomListener mRoomListener;
    private MapDataParseListener mMapDataParseListener;

    /**
     * Every device type's map is drawn alike; the type is only logged.
     */
    public void setDeviceType(int deviceType) {
        LogUtils.i(TAG, "setDeviceType -> " + deviceType);
    }

    /**
     * Puts a new GlobalView into the layout.
     */
    public void initMapView(Context context, FrameLayout layout) {
        mGlobalView = new GlobalView(context);
        mGlobalView.setRoomListener(mRoomListener);
        mGlobalView.setCleanMode(mCleanMode, mShowRoomName);
        layout.addView(mGlobalView);
    }

    /**
     * Map packets carry no robot status, so the listener is never called.
     */
    public void setStatusListener(StatusListener listener) {
    }

    public void setMapListener(MapListener listener) {
        mMapListener = listener;
    }

    public void setRoomListener(GlobalView.RoomListener listener) {
        mRoomListener = listener;
        if (mGlobalView != null) {
            mGlobalView.setRoomListener(listener);
        }
    }

    /**
     * Map packets carry no recognised objects, so the listener is never called.
     */
    public void setOnAiObjectListener(GlobalView.OnAiObjectListener listener) {
    }

    public void setMapDataParseListener(MapDataParseListener listener) {
        mMapDataParseListener = listener;
    }

    public void setBackground(Drawable background) {
        mGlobalView.setBackground(background);
    }

    public void reLocation() {
        mGlobalView.reLocation();
    }

    /**
     * @param showRoomName whether the room labels are drawn.
     */
    public void setCurrentCleanMode(int mode, boolean showRoomName) {
        mCleanMode = mode;
        mShowRoomName = showRoomName;
        if (mGlobalView != null) {
            mGlobalView.setCleanMode(mode, showRoomName);
        }
    }

    /**
     * Same as parseMapData; msg is the text of commands that carry text, which map packets do
     * not.
     */
    public void parseCMDMsg(int cmd, byte[] data, String msg, int show) {
        parseMapData(cmd, data, show);
    }

    /**
     * Reads a map packet 4016 (see the class comment); other commands are ignored. The map listener
     * then gets every map read so far (one per map id, the newest packet of each) as MemoryMaps.
     *
     * @param show 1 also puts the map and its rooms into the view.
     */
    public void parseMapData(int cmd, byte[] data, int show) {
        if (cmd != CMD_MAP_PLAN) {
            LogUtils.i(TAG, "parseMapData -> cmd " + cmd + " ignored");
            return;
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int mapHeadId = buffer.getInt();
            int sizeX = buffer.getShort() & 0xFFFF;
            int sizeY = buffer.getShort() & 0xFFFF;
            float resolution = buffer.getFloat();
            float minX = buffer.getFloat();
            float minY = buffer.getFloat();
            byte[] grid = new byte[sizeX * sizeY];
            buffer.get(grid);
            String mapName = readText(buffer);
            int roomCount = buffer.get() & 0xFF;
            List<CleanPlanInfo.CleanRoom> rooms = new ArrayList<>();
            List<AIRelationInfo.RoomTypeRef> roomTypes = new ArrayList<>();
            Set<Byte> roomSet = new HashSet<>();
            for (int i = 0; i < roomCount; i++) {
                byte roomId = buffer.get();
                byte cleanState = buffer.get();
                int roomTypeId = buffer.getShort() & 0xFFFF;
                String roomName = readText(buffer);
                rooms.add(new CleanPlanInfo.CleanRoom(roomId, cleanState, roomName, roomTypeId));
                roomTypes.add(new AIRelationInfo.RoomTypeRef(roomId, roomTypeId));
                if (cleanState == 1) {
                    roomSet.add(roomId);
                }
            }
            mMapHeadInfo = new MapHeadInfo(mapHeadId, sizeX, sizeY, resolution, minX, minY, grid);
            mCleanPlanInfo = new CleanPlanInfo(rooms);
            mAIRelationInfo = new AIRelationInfo(roomTypes);
            LogUtils.i(TAG, "parseMapData -> " + mMapHeadInfo + " " + mapName + " " + mCleanPlanInfo);
            if (mMapDataParseListener != null) {
                mMapDataParseListener.isGetGlobalData(true);
            }

            if (show == 1 && mGlobalView != null) {
                mGlobalView.updateGlobalMap(mMapHeadInfo);
                mGlobalView.updateCleanPlan(mCleanPlanInfo);
                mGlobalView.requestRender();
                if (mMapDataParseListener != null) {
                    mMapDataParseListener.callRefreshMap();
                }
            }
            for (int i = 0; i < mMemoryMapList.size(); i++) {
                if (mMemoryMapList.get(i).getmMapId() == mapHeadId) {
                    mMemoryMapList.remove(i);
                    break;
                }
            }
            mMemoryMapList.add(new MemoryMap(mapHeadId, mapName, mMapHeadInfo, mCleanPlanInfo, roomSet, data));
            if (mMapListener != null) {
                mMapListener.onMemoryMapList(new ArrayList<>(mMemoryMapList));
            }
        } catch (BufferUnderflowException e) {
            LogUtils.e(TAG, "parseMapData -> short packet, length " + data.length, e);
            if (mMapDataParseListener != null) {
                mMapDataParseListener.isGetGlobalData(false);
            }
        }
    }

    private static String readText(ByteBuffer buffer) {
        byte[] text = new byte[buffer.get() & 0xFF];
        buffer.get(text);
        return new String(text, StandardCharsets.UTF_8);
    }

    public int getMapHeadId() {
        return mMapHeadInfo == null ? 0 : mMapHeadInfo.getMapHeadId();
    }

    public CleanPlanInfo getCleanPlanInfo() {
        return mCleanPlanInfo;
    }

    public AIRelationInfo getAIRelationInfo() {
        return mAIRelationInfo;
    }

    /**
     * Selects exactly these rooms on the map, and tells the room listener each room's new state.
     */
    public void updateRoomSelect2(List<Integer> roomIds) {
        Set<Byte> rooms = new HashSet<>();
        for (Integer roomId : roomIds) {
            rooms.add(roomId.byteValue());
        }
        mGlobalView.setMapSelectRoom(rooms);
        mGlobalView.requestRender();
        if (mRoomListener != null && mCleanPlanInfo != null) {
            for (CleanPlanInfo.CleanRoom room : mCleanPlanInfo.getCleanRoomList()) {
                mRoomListener.setSelect(room.getRoomId(), rooms.contains(room.getRoomId()));
            }
        }
    }

    /**
     * Restricted areas and virtual walls of a plan: ids, types and x, y point lists. The room map
     * has no layer for them, so they are only logged.
     */
    public void updateAreaData(boolean show, int count, Vector<Integer> ids, Vector<Integer> types, Vector<float[]> points) {
        LogUtils.i(TAG, "updateAreaData -> show " + show + ", count " + count + ", ids " + ids + ", types " + types);
    }

    public interface StatusListener {
        void onStatusListener(StatusInfo statusInfo);

        void onFirstCleanListener();
    }

    /**
     * Only onMemoryMapList is called: map packets carry no map list, room enable info or room
     * clean plans, so the other callbacks are never called and do nothing by default.
     */
    public interface MapListener {
        void onMemoryMapList(ArrayList<MemoryMap> list);

        default void onUpdateMapList(List<CleanPlanInfo.MapInfo> mapList) {
        }

        default void onRoomEnableInfo(int mapId, int roomId, HashSet<Byte> type) {
        }

        default void onRoomEnableNotInfo() {
        }

        default void onUpdateCleanPlanList(int oldPos, List<CleanPlanInfo.RoomCleanPlan> list) {
        }
    }
}
