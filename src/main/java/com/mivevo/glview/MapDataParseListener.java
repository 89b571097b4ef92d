package com.mivevo.glview;

/**
 * Told by com.mivevo.common.RobotMapApi how parsing a map packet went.
 */
public interface MapDataParseListener {

    /**
     * The map needs the robot's lidar map.
     */
    void callGetLidarMap();

    /**
     * A parsed map has been put into the view.
     */
    void callRefreshMap();

    /**
     * @param flag true when a map packet was read, false when it could not be.
     */
    void isGetGlobalData(boolean flag);
}
