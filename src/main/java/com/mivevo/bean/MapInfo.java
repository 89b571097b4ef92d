package com.mivevo.bean;

/**
 * Size of the home-screen grid map, from the text block of a map file (see
 * com.mivevo.crl200gd.map.MapProcessUtil). The last parsed map is kept in a static slot that
 * the live map reads.
 */
public class MapInfo {

    private static MapInfo sMapInfo;

    /**
     * Map width and height in metres.
     */
    private int width;
    private int height;
    /**
     * World position of the grid's lower left corner, in metres.
     */
    private int minX;
    private int minY;
    /**
     * Metres per cell, 0.25 for the 120 x 120 grid and 0.1 for the 300 x 300 grid.
     */
    private double radio;
    private int compressIndex;
    /**
     * Grid size in cells.
     */
    private int pixelWidth;
    private int pixelHeight;

    public static void setMapInfo(MapInfo mapInfo) {
        sMapInfo = mapInfo;
    }

    public static MapInfo getMapInfo() {
        return sMapInfo;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public void setRadio(double radio) {
        this.radio = radio;
    }

    public void setCompressIndex(int compressIndex) {
        this.compressIndex = compressIndex;
    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    public void setPixelWidth(int pixelWidth) {
        this.pixelWidth = pixelWidth;
    }

    public int getPixelHeight() {
        return pixelHeight;
    }

    public void setPixelHeight(int pixelHeight) {
        this.pixelHeight = pixelHeight;
    }

    @Override
    public String toString() {
        return "MapInfo{" + pixelWidth + "x" + pixelHeight + " radio=" + radio + " size=" + width + "x" + height
                + " min=" + minX + "," + minY + " compressIndex=" + compressIndex + "}";
    }
}
