package com.quadanex.robotsdk.utils;

/**
 * Process-wide addresses and counters of the robot SDK.
 */
public class Constants {

    /**
     * Base URLs without a trailing "/". They follow the selected server URL and are set by
     * RobotNetWork.initWebSocket before the first request.
     */
    public static String HTTP_SERVER_URL;
    public static String WS_SERVER_URL;
    public static String MQTT_SERVER_URL;
    public static String MQTT_HTTP_SERVER_URL;
    public static String HTTP_URL_LOG_REPORT;

    // Phone identifier appended to the MQTT client id; null is sent as "0".
    public static String IMEI;

    // Newest full-map package id received from the device; 0 means none yet.
    public static long PACKAGE_ID;
}
