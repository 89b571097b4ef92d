package com.mivevo.bean;

import java.io.Serializable;

/**
 * Head and grid of one stored (memory) map, as read from the map packet 4016 by
 * com.mivevo.common.RobotMapApi; drawn by com.mivevo.main.GridMap.updateGlobalMap.
 */
public class MapHeadInfo implements Serializable {

    private int mapHeadId;
    private int sizeX;
    private int sizeY;
    /**
     * Metres per cell.
     */
    private float resolution;
    /**
     * World position of the grid's lower left corner, in metres.
     */
    private float minX;
    private float minY;
    /**
     * sizeX * sizeY cells, row-major, row 0 at minY.
     */
    private byte[] gridData;

    public MapHeadInfo(int mapHeadId, int sizeX, int sizeY, float resolution, float minX, float minY, byte[] gridData) {
        this.mapHeadId = mapHeadId;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.resolution = resolution;
        this.minX = minX;
        this.minY = minY;
        this.gridData = gridData;
    }

    public int getMapHeadId() {
        return mapHeadId;
    }

    public int getSizeX() {
        return sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public float getResolution() {
        return resolution;
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxX() {
        return minX + sizeX * resolution;
    }

    public float getMaxY() {
        return minY + sizeY * resolution;
    }

    public byte[] getGridData() {
        return gridData;
    }

    @Override
    public String toString() {
        return "MapHeadInfo{id=" + mapHeadId + ", " + sizeX + "x" + sizeY + " res=" + resolution + " min=" + minX + "," + minY + "}";
    }
}
