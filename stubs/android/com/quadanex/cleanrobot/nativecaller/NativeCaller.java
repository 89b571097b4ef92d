package com.quadanex.cleanrobot.nativecaller;

import android.content.Context;

/**
 * Stand-in for the robot SDK's native library (the JNI methods the app calls). Its answers go
 * back through the static entry points of com.quadanex.cleanrobot.BridgeService:
 * onApConfigMessage(rs_cmd, json) for AP pairing ({"devsn":...,"mac":...}) and
 * onNetMessage(cmd, msgType, json, data, len) for numbered commands (reply cmd = request cmd).
 * Pairing with the robot stand-in is not done here yet: every call is accepted and answered by
 * nothing.
 */
public class NativeCaller {

    public static void SetUserInfo(int uid, String sessionId) {
    }

    public static void ClearupDeviceInfo() {
    }

    public static void SetCallbackContext(Context context) {
    }

    /**
     * flag 1 sends the Wi-Fi settings, server and bind key to the robot in AP mode; flag 0 tells
     * it to leave AP mode.
     */
    public static void ApModeOfGD(String ssid, String password, int uid, String session, String server, int port,
                                  String bindKey, int flag) {
    }

    public static void ApModeExit() {
    }

    public static void DeviceResetConsumables(int code) {
    }

    public static void UserGetDeviceTime() {
    }

    public static void SelectedDeviceId(int did) {
    }

    public static void GetdeviceCleanRecordImage(int taskId) {
    }

    public static void DeviceMapIDClearHisttoryMap() {
    }

    /**
     * A numbered command from NativeCallerImpl.invokeNative.
     */
    public static void InvokeNative(int cmd, String[] params) {
    }
}
