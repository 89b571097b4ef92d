package com.quadanex.cleanrobot.nativecaller;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.BridgeService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the robot SDK's native library (the static methods the app calls). It keeps the
 * user and device it is given, and reaches the robot directly over the robot's local
 * port on this machine: 127.0.0.1, port from system property robot.ap.port (default 6889), one
 * JSON request line and one JSON answer line per connection (see RobotStandIn). Answers go back
 * through the static entry points of com.quadanex.cleanrobot.BridgeService:
 * onApConfigMessage(0, {"devsn","mac"}) for AP pairing and onNetMessage(3517, 0, json, null, 0)
 * for the consumables reset. Numbered commands (InvokeNative) reach no robot: their callers time
 * out.
 */
public class NativeCaller {

    private static final String TAG = "Robot/NativeCaller";
    private static final String PORT_PROPERTY = "robot.ap.port";
    private static final int DEFAULT_PORT = 6889;

    private static int sUid;
    private static int sDeviceId;
    // set by ApModeExit: a pairing answer that comes later is not delivered
    private static volatile boolean sApExited;

    /**
     * The robot's local port needs no session.
     */
    public static void SetUserInfo(int uid, String sessionId) {
        sUid = uid;
    }

    public static void ClearupDeviceInfo() {
        sDeviceId = 0;
    }

    /**
     * Answers go through BridgeService's static entry points, so no context is needed.
     */
    public static void SetCallbackContext(Context context) {
    }

    /**
     * flag 1 sends the Wi-Fi settings, server and bind key to the robot in AP mode; flag 0 tells
     * it to leave AP mode.
     */
    public static void ApModeOfGD(String ssid, String password, int uid, String session, String server, int port,
                                  String bindKey, int flag) {
        JsonObject request = new JsonObject();
        request.addProperty("cmd", "ap_config");
        request.addProperty("ssid", ssid);
        request.addProperty("password", password);
        request.addProperty("uid", uid);
        request.addProperty("session", session);
        request.addProperty("server", server);
        request.addProperty("port", port);
        request.addProperty("bindKey", bindKey);
        request.addProperty("flag", flag);
        if (flag == 1) {
            sApExited = false;
        }
        new Thread(() -> {
            String answer = askRobot(request);
            if (flag == 1 && answer != null && !sApExited) {
                BridgeService.onApConfigMessage(0, answer);
            }
        }, "NativeCaller-ap").start();
    }

    public static void ApModeExit() {
        sApExited = true;
    }

    /**
     * code 11 the water tank, 12 the mop cloth.
     */
    public static void DeviceResetConsumables(int code) {
        JsonObject request = new JsonObject();
        request.addProperty("cmd", "reset_consumables");
        request.addProperty("did", sDeviceId);
        request.addProperty("code", code);
        new Thread(() -> {
            String answer = askRobot(request);
            if (answer != null) {
                BridgeService.onNetMessage(3517, 0, answer, null, 0);
            }
        }, "NativeCaller-reset").start();
    }

    public static void UserGetDeviceTime() {
        Log.i(TAG, "UserGetDeviceTime: device " + sDeviceId);
    }

    public static void SelectedDeviceId(int did) {
        sDeviceId = did;
    }

    public static void GetdeviceCleanRecordImage(int taskId) {
        Log.i(TAG, "GetdeviceCleanRecordImage: " + taskId);
    }

    public static void DeviceMapIDClearHisttoryMap() {
        Log.i(TAG, "DeviceMapIDClearHisttoryMap: device " + sDeviceId);
    }

    /**
     * A numbered command from NativeCallerImpl.invokeNative.
     */
    public static void InvokeNative(int cmd, String[] params) {
        Log.i(TAG, "InvokeNative: " + cmd + " (uid " + sUid + ", device " + sDeviceId + ")");
    }

    /**
     * One request to the robot's local port; null when no robot answers.
     */
    private static String askRobot(JsonObject request) {
        try (Socket socket = new Socket("127.0.0.1", Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT))) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(request + "\n");
            out.flush();
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (IOException e) {
            Log.e(TAG, "no robot on the local port: " + e);
            return null;
        }
    }
}
