package com.mivevo.bean;

import java.util.List;

/**
 * Room kinds of one stored map, as read from the map packet 4016 by com.mivevo.common.RobotMapApi.
 */
public class AIRelationInfo {

    private List<RoomTypeRef> mRoomTypeRefList;

    public AIRelationInfo(List<RoomTypeRef> roomTypeRefList) {
        mRoomTypeRefList = roomTypeRefList;
    }

    public List<RoomTypeRef> getmRoomTypeRefList() {
        return mRoomTypeRefList;
    }

    public static class RoomTypeRef {
        private int room_id;
        /**
         * 2001..2007 room kind, 0 when unknown.
         */
        private int room_type_id;

        public RoomTypeRef(int room_id, int room_type_id) {
            this.room_id = room_id;
            this.room_type_id = room_type_id;
        }

        public int getRoom_id() {
            return room_id;
        }

        public int getRoom_type_id() {
            return room_type_id;
        }
    }
}
