/*
 * A process-wide singleton that sends cloud requests and receives device pushes. initWebSocket
 * must run first: it stores the Application through which getToken and getUserId read preferences,
 * sets the base URLs and opens the WebSocket. Request methods build a body with json and pass it
 * through post or transmit to sendRequest, which enqueues an OkHttp call; deliver then hands the
 * reply to the main thread. PushListener turns text pushes into onPushMessage and binary frames
 * into BinaryBean, and reopens the channel after a close or failure; a successful login reopens it
 * as well.
 */
package com.quadanex.robotsdk.conn.network;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.conn.listener.OnBinaryDataListener;
import com.quadanex.robotsdk.conn.listener.OnConnListener;
import com.quadanex.robotsdk.conn.rsp.SubscribeTask6090;
import com.quadanex.robotsdk.utils.Constants;
import com.quadanex.robotsdk.utils.SharedPrefUtil;

import java.io.IOException;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud request layer. Requests are HTTP POSTs to HTTP_SERVER_URL + "/" + service path, and
 * the body of each reply goes to the current OnConnListener under the request's cmd id. Device
 * methods go to the robot through the TRANSMIT service; the robot's answers come back as pushes
 * on the WebSocket to the same server. Every callback runs on the main thread.
 */
public class RobotNetWork {

    public static final String TAG = "Robot/RobotNetWork";

    // cmd ids the screens switch on
    public static final int CMD_LOGIN = 101;
    public static final int CMD_DEVICE_LIST = 200;
    public static final int CMD_LOCK = 201;
    public static final int CMD_SET_DEFAULT = 207;
    /**
     * The only device method with its own id, so a screen can tell the HTTP reply to a mode change
     * from other transmits.
     */
    public static final int CMD_SET_MODE = 208;
    public static final int CMD_UNBIND = 230;
    public static final int CMD_RENAME = 234;
    // Device methods whose answer is a push
    public static final int CMD_TRANSMIT = 202;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created by the first getInstance call and kept for the life of the process, so every screen
     * shares the listeners and the socket.
     */
    private static RobotNetWork mInstance;

    /**
     * Every listener call is posted here, and reopen and deliver also read mWebSocket from this
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();
    private Application mApplication;
    /**
     * A single slot: each setOnConnListener call replaces the previous screen's listener, and a
     * reply reads it only when it is delivered.
     */
    private OnConnListener mListener;
    private OnBinaryDataListener mBinaryListener;
    /**
     * The current push channel; reopen compares against it to ignore callbacks from replaced
     * sockets.
     */
    private WebSocket mWebSocket;

    public static synchronized RobotNetWork getInstance() {
        if (mInstance == null) {
            mInstance = new RobotNetWork();
        }
        return mInstance;
    }

    public void setOnConnListener(OnConnListener listener) {
        mListener = listener;
    }

    public void setOnBinaryDataListener(OnBinaryDataListener listener) {
        mBinaryListener = listener;
    }

    /**
     * Sets every base URL from the server URL at once (the login request follows on the next
     * looper pass) and opens the push channel.
     */
    public void initWebSocket(Application application, String serverUrl) {
        mApplication = application;
        Constants.HTTP_SERVER_URL = serverUrl;
        Constants.HTTP_URL_LOG_REPORT = serverUrl;
        Constants.MQTT_HTTP_SERVER_URL = serverUrl;
        // http -> ws, https -> wss
        Constants.WS_SERVER_URL = "ws" + serverUrl.substring(4);
        openWebSocket();
    }

    private void openWebSocket() {
        if (mWebSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            mWebSocket.close(1000, null);
        }
        // The headers carry the token and user id cached at this moment; before sign-in these are
        // the defaults, which is why a successful login reopens the channel.
        Request request = new Request.Builder()
                .url(Constants.WS_SERVER_URL)
                .addHeader("authorization", getToken())
                .addHeader("id", String.valueOf(getUserId()))
                .build();
        mWebSocket = mClient.newWebSocket(request, new PushListener());
    }

    private class PushListener extends WebSocketListener {

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.i(TAG, "push: " + text);
            String control;
            try {
                // optString returns an empty string when there is no control key, so such a push
                // still reaches the listener with an empty control; text that is not a JSON object
                // is dropped here.
                control = new JSONObject(text).optString("control");
            } catch (JSONException e) {
                Log.e(TAG, "push is not a JSON object: " + e);
                return;
            }
            // The listener is read when the posted task runs, so a listener set after the frame
            // arrived still receives it.
            mMainHandler.post(() -> {
                if (mListener != null) {
                    mListener.onPushMessage(control, text);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Parsed on the socket thread into the device id, [packet type, transfer state] and
            // the payload.
            BinaryBean binaryBean = BinaryBean.parse(bytes.toByteArray());
            Log.i(TAG, "binary push: " + binaryBean);
            mMainHandler.post(() -> {
                if (mBinaryListener != null) {
                    mBinaryListener.onBinaryData(binaryBean);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // onClosing means the server began the close; the channel is replaced rather than
            // waiting for the close to finish.
            reopen(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.e(TAG, "push channel failed: " + t);
            // Each failure schedules another attempt, so an unreachable server is retried every 3
            // s for as long as this socket stays current.
            reopen(webSocket);
        }

        private void reopen(WebSocket webSocket) {
            // Only the current channel is re-opened (which also closes it), 3 s later; one closed on
            // purpose is not.
            mMainHandler.postDelayed(() -> {
                // Example: after sign-in, deliver opens socket B and closes A; when A's onClosing
                // or onFailure later calls reopen, A is not B and nothing happens, so only one
                // socket stays open.
                if (webSocket == mWebSocket) {
                    openWebSocket();
                }
            }, 3000);
        }
    }

    /**
     * Paths listed in ServiceProtocol go out with a null token, so sendRequest adds neither
     * header. Every reply on this route goes to mListener.
     */
    public void sendRequestPacketByPost(String path, String json, int cmd) {
        // 登录相关接口无需授权
        sendRequest(path, json, cmd, ServiceProtocol.contains(path) ? null : getToken(), null);
    }

    /**
     * POSTs json to HTTP_SERVER_URL/path, with the auth headers when token is not null. The reply
     * goes to listener (the current one when null) as (cmd, "code" of the body, body), or as
     * (cmd, -1, "") when the request fails.
     */
    public void sendRequest(String path, String json, int cmd, String token, OnConnListener listener) {
        Request.Builder builder = new Request.Builder()
                .url(Constants.HTTP_SERVER_URL + "/" + path)
                .post(RequestBody.create(JSON, json));
        if (token != null) {
            // The id header comes from the cache, not from the caller.
            builder.addHeader("authorization", token)
                    .addHeader("id", String.valueOf(getUserId()));
        }
        Log.i(TAG, "request " + cmd + ": " + path);
        // enqueue runs these callbacks on OkHttp's threads; deliver moves them to the main thread.
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "request " + cmd + " failed: " + e);
                // The text is empty here, which tells a transport failure apart from a body that
                // produced code -1.
                deliver(cmd, -1, "", listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                int code;
                try {
                    // Example: the body {"code":0,...} delivers (cmd, 0, body). The HTTP status
                    // plays no part; a body that is not JSON, or lacks an int code, gives -1 with
                    // the body as text.
                    code = new JSONObject(text).getInt("code");
                } catch (JSONException e) {
                    code = -1;
                }
                deliver(cmd, code, text, listener);
            }
        });
    }

    private void deliver(int cmd, int code, String text, OnConnListener listener) {
        mMainHandler.post(() -> {
            // A listener given with the call wins. Otherwise the reply goes to the listener
            // current at delivery time, not at send time, and with no listener it is dropped.
            OnConnListener target = listener != null ? listener : mListener;
            if (target != null) {
                target.onResponse(cmd, code, text);
            }
            // The push channel was opened before sign-in: open it again under the new token,
            // which the screen has just stored.
            if (cmd == CMD_LOGIN && code == 0) {
                openWebSocket();
            }
        });
    }

    private String getToken() {
        // Both getters need mApplication from initWebSocket; with nothing cached they return an
        // empty token and user id -1.
        return SharedPrefUtil.getFromCache(mApplication, "user_info", "token", "");
    }

    private int getUserId() {
        return SharedPrefUtil.getFromCache(mApplication, "user_info", "userId", -1);
    }

    /**
     * {key1:value1, ...}
     */
    public static JSONObject json(Object... keyValues) throws JSONException {
        JSONObject json = new JSONObject();
        // Even indices are keys, cast to String, and odd ones are their values; a later pair with
        // the same key replaces the earlier one. keyValues must come in pairs, since an odd count
        // indexes past the end. A null key, or a NaN or infinite number, makes put throw
        // JSONException.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    /**
     * Builds {"did":did,"control":control, key1:value1, ...} and sends it to the robot.
     */
    private void transmit(int cmd, int did, String control, Object... keyValues) {
        try {
            // did and control are put after the caller's pairs and so replace any of the same
            // name. Example: transmit(CMD_TRANSMIT, 7, c, "type", 2) sends the fields type 2, did
            // 7 and control c to the TRANSMIT path.
            JSONObject json = json(keyValues).put("did", did).put("control", control);
            sendRequestPacketByPost(ServiceProtocol.TRANSMIT, json.toString(), cmd);
        } catch (JSONException e) {
            // As in post below, a JSONException is only logged: nothing is sent, and the listener
            // hears nothing.
            Log.e(TAG, "transmit " + control + ": " + e);
        }
    }

    private void post(String path, int cmd, Object... keyValues) {
        try {
            sendRequestPacketByPost(path, json(keyValues).toString(), cmd);
        } catch (JSONException e) {
            Log.e(TAG, "post " + path + ": " + e);
        }
    }

    // ============================== 用户 ==============================

    public void login(String account, String password) {
        // Both sign-in routes reply under CMD_LOGIN, so success on either one reopens the push
        // channel in deliver.
        post(ServiceProtocol.LOGIN, CMD_LOGIN, "account", account, "password", password);
    }

    public void loginByToken(String token, int userId) {
        post(ServiceProtocol.LOGIN_TOKEN, CMD_LOGIN, "token", token, "userId", userId);
    }

    public void getDevideList() {
        // With no pairs, the body is an empty JSON object.
        post(ServiceProtocol.USER_GET_BIND_ROBOT, CMD_DEVICE_LIST);
    }

    public void setDeviceDefault(int robotId) {
        post(ServiceProtocol.SET_DEVICE_DEFAULT, CMD_SET_DEFAULT, "robotId", robotId);
    }

    public void deleteDevice(int did) {
        // did is sent under the key robotId.
        post(ServiceProtocol.USER_UNBIND_ROBOT, CMD_UNBIND, "robotId", did);
    }

    public void setDeviceName(int did, String name) {
        post(ServiceProtocol.USER_MODIFY_ROBOT_NICKNAME, CMD_RENAME, "robotId", did, "nickname", name);
    }

    public void lockAtDevice(int userId, int did, boolean lock) {
        // Goes to its own lock service rather than TRANSMIT, sends the caller's userId as uid, and
        // replies under CMD_LOCK.
        post(ServiceProtocol.LOCK_DEVICE_SERVER, CMD_LOCK, "did", did, "uid", userId,
                "control", lock ? ServiceProtocol.METHOD_LOCK_DEVICE : ServiceProtocol.METHOD_UNLOCK_DEVICE);
    }

    // ============================== 设备 ==============================

    public void getDeviceStatus(int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_DEVICE_GET_STATUS);
    }

    public void setCleanMode(int did, int mode, int ctrl) {
        transmit(CMD_SET_MODE, did, ServiceProtocol.METHOD_SET_MODE, "mode", mode, "ctrl", ctrl);
    }

    public void setCleanManualMode(int did, int direction) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_CONTROL_DIRECTION, "direction", direction);
    }

    public void setDeviceCtrl(int did, int ctrlType) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_DEVICE_CTRL, "ctrltype", ctrlType);
    }

    public void setDevicePreference(int did, int type, int value) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_SET_PREFERENCE, "type", type, "value", value);
    }

    public void getDevicePreference(int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_GET_PREFERENCE);
    }

    public void getQuietMode(int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_DEVICE_GET_QUIET_TIME);
    }

    public void setQuietMode(int did, boolean enable, int beginTime, int endTime) {
        // enable becomes 1 or 0; the begin and end times are sent unchanged.
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_DEVICE_SET_QUIET_TIME,
                "is_open", enable ? 1 : 0, "begin_time", beginTime, "end_time", endTime);
    }

    public void getDeviceTime(int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_GET_TIME);
    }

    /**
     * Sends the phone's time and zone offset, both in seconds.
     */
    public void setDeviceTime(int did) {
        long now = System.currentTimeMillis();
        // At UTC+2 the offset is 7,200,000 ms, sent as 7200; it includes daylight saving at this
        // instant, and both divisions truncate.
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_SET_TIME, "deviceTime", now / 1000,
                "deviceTimezone", TimeZone.getDefault().getOffset(now) / 1000);
    }

    public void getDeviceVoice(int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_GET_VOICE);
    }

    public void setDevieVoice(int did, boolean isVoice, int volume) {
        // The voice switch uses the same 1/0 mapping.
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_SET_VOICE, "voiceMode", isVoice ? 1 : 0, "volume", volume);
    }

    public void getDeviceInfo(int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_GET_DEVICE_INFO);
    }

    public void getUpgradePacketInfo(int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_UPGRADE_PACKET_INFO);
    }

    /**
     * Names no device: the cloud sends it to the robot this user holds the lock of.
     */
    public void upgradeDevice() {
        // Goes through post, not transmit, so no did is added.
        post(ServiceProtocol.TRANSMIT, CMD_TRANSMIT, "control", ServiceProtocol.METHOD_CTRL_UPGRADE);
    }

    public void setAiState(int state, int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_SET_AI_STATE, "state", state);
    }

    /**
     * The training screen's photo; the robot answers with the setTakePhoto push.
     */
    public void setTakePhoto(int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_SET_AI_SET_TAKE_PHOTO);
    }

    public void saveMemoryMap(int did, boolean save) {
        // save becomes 1 or 0.
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_SET_SAVE_MAP, "save", save ? 1 : 0);
    }

    /**
     * ctrl 1 selects the map, 2 deletes it.
     */
    public void userSelectMapPlan(int did, int mapHeadId, int type, int ctrl) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_SELECT_MAP_PLAN, "map_head_id", mapHeadId, "type", type, "ctrl", ctrl);
    }

    /**
     * The robot answers with binary map packets on the push channel.
     */
    public void getAllMemoryMap(int type, int did) {
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_GET_MAP, "type", type);
    }

    public void getAllMemoryMapByID(int mapHeadId, int did) {
        // Same method as getAllMemoryMap, but it selects one map by map_head_id instead of by
        // type.
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_GET_MAP, "map_head_id", mapHeadId);
    }

    public void setRoomClean(int did, int cleanType, int ctrl, byte[] roomIds) {
        JSONArray rooms = new JSONArray();
        for (byte roomId : roomIds) {
            // Each signed byte goes in as a number, so a byte holding 200 is sent as -56; an empty
            // array sends rooms as [].
            rooms.put(roomId);
        }
        transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_SET_ROOM_CLEAN, "cleanType", cleanType, "ctrl", ctrl, "rooms", rooms);
    }

    public void setOrder6090(int did, SubscribeTask6090.DataBean.CleanOrder order, boolean add) {
        try {
            // The Gson output is parsed back into a JSONObject so the order nests as an object
            // rather than as a quoted string. A null order serializes to null, which JSONObject
            // rejects, so nothing is sent.
            transmit(CMD_TRANSMIT, did, ServiceProtocol.METHOD_SET_ORDER_THREE,
                    "order", new JSONObject(new Gson().toJson(order)), "add", add);
        } catch (JSONException e) {
            Log.e(TAG, "setOrder6090: " + e);
        }
    }

    /**
     * Names no device: the cloud sends it to the robot this user holds the lock of.
     */
    public void deleteOrder(int orderId, String method) {
        // method is used as the control name exactly as the caller gives it.
        post(ServiceProtocol.TRANSMIT, CMD_TRANSMIT, "control", method, "orderid", orderId);
    }
}
