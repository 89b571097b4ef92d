package com.mivevo.bean;

/**
 * Floor materials of the rooms of a map.
 */
public class MatericalInfo {

    /**
     * The floor material of one room: 1 smooth, 2 tiles, 3 wood, 10 carpet.
     */
    public static class Materical {
        private byte roomId;
        private int matericalId;

        public byte getRoomId() {
            return roomId;
        }

        public int getMatericalId() {
            return matericalId;
        }
    }
}
