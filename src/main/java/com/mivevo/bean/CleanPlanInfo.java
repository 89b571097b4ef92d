package com.mivevo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The rooms of one stored map, as read from the map packet 4016 by com.mivevo.common.RobotMapApi.
 */
public class CleanPlanInfo implements Serializable {

    private List<CleanRoom> mCleanRoomList;

    public CleanPlanInfo(List<CleanRoom> cleanRoomList) {
        mCleanRoomList = cleanRoomList;
    }

    public List<CleanRoom> getCleanRoomList() {
        return mCleanRoomList;
    }

    @Override
    public String toString() {
        return "CleanPlanInfo{rooms=" + mCleanRoomList + "}";
    }

    public static class CleanRoom implements Serializable {
        /**
         * Room id, 10..59, as in the map grid.
         */
        private byte roomId;
        /**
         * 1 when the room is selected for cleaning, else 0.
         */
        private byte cleanState;
        private String cleanName;
        /**
         * 2001..2007 room kind (see com.mivevo.main.RoomTexture.setRoomType), 0 when unknown.
         */
        private int roomTypeId;

        public CleanRoom(byte roomId, byte cleanState, String cleanName, int roomTypeId) {
            this.roomId = roomId;
            this.cleanState = cleanState;
            this.cleanName = cleanName;
            this.roomTypeId = roomTypeId;
        }

        public byte getRoomId() {
            return roomId;
        }

        public byte getCleanState() {
            return cleanState;
        }

        public void setCleanState(byte cleanState) {
            this.cleanState = cleanState;
        }

        public String getCleanName() {
            return cleanName;
        }

        public int getRoomTypeId() {
            return roomTypeId;
        }

        @Override
        public String toString() {
            return roomId + ":" + cleanName + "(" + cleanState + ")";
        }
    }

    /**
     * A map entry of the map list.
     */
    public static class MapInfo implements Serializable {
        private int mapHeadId;
        private String mapName;
        private long taskId;

        public int getMapHeadId() {
            return mapHeadId;
        }

        public String getMapName() {
            return mapName;
        }

        public long getTaskId() {
            return taskId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }
    }

    /**
     * A room clean plan entry of the clean plan list.
     */
    public static class RoomCleanPlan implements Serializable {
        private int roomCleanPlanId;
        private String planName;

        public int getRoomCleanPlanId() {
            return roomCleanPlanId;
        }

        public String getPlanName() {
            return planName;
        }
    }
}
