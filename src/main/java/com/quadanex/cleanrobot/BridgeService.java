package com.quadanex.cleanrobot;

/**
 * The static hub the robot SDK's native library calls back into. It hands each message to the
 * screen that registered last.
 */
public class BridgeService {

    public interface MessageCallback {
        // msgType 0 JSON, 1 binary, 2 both
        void NetMessage(int cmd, int msgType, String json, byte[] data, int len);
    }

    public interface ApConfigCallback {
        void ApConfigMessage(int rs_cmd, String data);
    }

    private static MessageCallback sMessageCallback;
    private static ApConfigCallback sApConfigCallback;

    public static void setMessageCallbackInterface(MessageCallback callback) {
        sMessageCallback = callback;
    }

    public static void setApConfigCallbackInterface(ApConfigCallback callback) {
        sApConfigCallback = callback;
    }

    // ============================== 由 native 库调用 ==============================

    public static void onNetMessage(int cmd, int msgType, String json, byte[] data, int len) {
        MessageCallback callback = sMessageCallback;
        if (callback != null) {
            callback.NetMessage(cmd, msgType, json, data, len);
        }
    }

    public static void onApConfigMessage(int rs_cmd, String data) {
        ApConfigCallback callback = sApConfigCallback;
        if (callback != null) {
            callback.ApConfigMessage(rs_cmd, data);
        }
    }
}
