package com.mivevo.bean;

import java.io.Serializable;
import java.util.Set;

/**
 * One map the robot keeps (a memory map): the raw map packet 4016 it came from and what
 * com.mivevo.common.RobotMapApi read out of it. The map id is the map head id.
 */
public class MemoryMap implements Serializable {

    private int mMapId;
    private String mMapName;
    private MapHeadInfo mMapHeadInfo;
    private CleanPlanInfo mCleanPlanInfo;
    /**
     * Rooms marked for cleaning in the packet.
     */
    private Set<Byte> mRoomSet;
    private byte[] mMapData;

    public MemoryMap(int mapId, String mapName, MapHeadInfo mapHeadInfo, CleanPlanInfo cleanPlanInfo,
                     Set<Byte> roomSet, byte[] mapData) {
        mMapId = mapId;
        mMapName = mapName;
        mMapHeadInfo = mapHeadInfo;
        mCleanPlanInfo = cleanPlanInfo;
        mRoomSet = roomSet;
        mMapData = mapData;
    }

    public int getmMapId() {
        return mMapId;
    }

    public String getMapName() {
        return mMapName;
    }

    public MapHeadInfo getMapHeadInfo() {
        return mMapHeadInfo;
    }

    public CleanPlanInfo getCleanPlanInfo() {
        return mCleanPlanInfo;
    }

    public Set<Byte> getmRoomSet() {
        return mRoomSet;
    }

    public byte[] getmMapData() {
        return mMapData;
    }
}
