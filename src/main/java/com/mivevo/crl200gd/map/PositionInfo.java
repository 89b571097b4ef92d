package com.mivevo.crl200gd.map;

import java.io.Serializable;

/**
 * One cell of the home-screen grid map. type: 0 none, 1 cover (cleaned), 2 wall, 3 the robot's
 * current cell, 4 and 5 obstacle. packId is the package id of the map or real-time packet the
 * cell came in. A parse failure is reported as a single cell (0, 0) carrying an error text.
 */
public class PositionInfo implements Serializable {

    private int x;
    private int y;
    private int type;
    public long packId;
    private String errorText;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + type + ",pk" + packId + ")";
    }
}
