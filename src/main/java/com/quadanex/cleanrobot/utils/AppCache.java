package com.quadanex.cleanrobot.utils;

import com.quadanex.networkmqtt.caller.ProductType;
import com.quadanex.robotsdk.conn.rsp.DeviceInfo;

/**
 * Process-wide state of the signed-in user and the current device.
 */
public class AppCache {

    public static int uid;
    public static String sessionId;

    // Current device
    public static DeviceInfo deviceInfo;
    public static int did;
    public static int devId;
    public static String alia;
    public static String devsn;
    public static String mac;
    public static int deviceType;
    public static ProductType produceType = ProductType.P200GD;
    public static String version;
    public static String ctrlVersion;
    public static boolean isConnected;
    // 1 once a find-robot command succeeded
    public static int method_device_ctrl;

    /**
     * Forgets the user and the device, as on sign-out.
     */
    public static void init() {
        uid = 0;
        sessionId = null;
        deviceInfo = null;
        did = 0;
        devId = 0;
        alia = null;
        devsn = null;
        mac = null;
        deviceType = 0;
        produceType = ProductType.P200GD;
        version = null;
        ctrlVersion = null;
        isConnected = false;
        method_device_ctrl = 0;
    }
}
