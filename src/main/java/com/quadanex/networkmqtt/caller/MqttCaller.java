/*
 * Sends robot commands as JSON over MQTT and makes three HTTP calls for the map and the sweeping
 * history. Before a subscribe or publish, ensureMqtt compares the cached sign-in token with mToken
 * and, when they differ, runs initMqttNetwork, which looks up the broker, stores it in
 * Constants.MQTT_SERVER_URL and connects MqttManager. Each command method hands a control name and
 * key/value pairs to publish, which adds did, uid and control. The map download posts its bytes to
 * EventBus itself, while the history calls go through RobotNetWork and reply to mListener.
 */
package com.quadanex.networkmqtt.caller;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.quadanex.networkmqtt.bean.MQTTMessage;
import com.quadanex.networkmqtt.client.MqttManager;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.conn.listener.OnConnListener;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.utils.Constants;
import com.quadanex.robotsdk.utils.SharedPrefUtil;

import java.io.IOException;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MQTT caller: device commands published on the robot's service topic
 * "sweeper/<product>/<did>/service" (MqttManager adds "/<unix seconds>"), the robot's topics to
 * subscribe, and the three HTTP calls of the home and history screens. Device replies arrive as
 * EventBus MQTTMessage from MqttManager.
 */
public class MqttCaller {

    public static final String TAG = "Robot/MqttCaller";

    /**
     * cmd ids that the history replies carry in OnConnListener.onResponse, so a screen can tell
     * them apart from RobotNetWork's own ids.
     */
    public static final int CMD_SWEEPING_INFO = 214;
    public static final int CMD_DELETE_SWEEPING_INFO = 215;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Application mApplication;
    /**
     * Serves the broker lookup and the map download; enqueue runs their callbacks on OkHttp's
     * worker threads, not the main thread.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Passed to RobotNetWork with the history requests; while it is null, RobotNetWork falls back
     * to its own current listener.
     */
    private OnConnListener mListener;
    // The app token MQTT was brought up with
    private String mToken;

    public MqttCaller(Application application) {
        mApplication = application;
    }

    public void setOnConnListener(OnConnListener listener) {
        mListener = listener;
    }

    /**
     * [0] status events, [1] replies to commands, [2] real-time map (binary).
     */
    public String[] getMqttTopics(int did, ProductType productType) {
        // Example: did 7 with P200GD gives the base sweeper/200GD/7/, so the first topic is
        // sweeper/200GD/7/event/status/#, where # is MQTT's wildcard for every deeper level.
        String base = "sweeper/" + productType.getName() + "/" + did + "/";
        return new String[]{base + "event/status/#", base + "response/#", base + "event/map/#"};
    }

    public String[] getMqttTopics(int did) {
        // Other models must call the two-argument form to get their own topics.
        return getMqttTopics(did, ProductType.P200GD);
    }

    public void subscribe(String[] topics, int[] qos) {
        // Runs before MqttManager so that a token stored since the last sign-in brings the
        // connection up first; unsubscribe skips this step.
        ensureMqtt();
        MqttManager.getInstance().subscribe(topics, qos);
    }

    public void unsubscribe(String[] topics) {
        MqttManager.getInstance().unsubscribe(topics);
    }

    /**
     * Asks the cloud for the broker URL (falls back to tcp://<server host>:1883), then signs in to
     * the broker with the user's id and token.
     */
    public void initMqttNetwork(Application application, String serverUrl) {
        // Read once here; the callback below keeps these values even if the cache changes while
        // the lookup runs.
        String token = SharedPrefUtil.getFromCache(application, "user_info", "token", "");
        int uid = SharedPrefUtil.getFromCache(application, "user_info", "userId", -1);
        // Set before the lookup returns, so an ensureMqtt call made in the meantime sees the same
        // token and does not start a second lookup.
        mToken = token;
        post(serverUrl + "/" + ServiceProtocol.SERVICE_UPGRADE_MQTT_SERVER_URL, "{\"robotType\":\"sweeper\"}", null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                connect(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String brokerUrl = null;
                try {
                    // Takes the first entry of result.targetUrls. A body that is not JSON, lacks
                    // these keys or has an empty array throws JSONException and leaves brokerUrl
                    // null, which selects the default broker just as a transport failure does.
                    brokerUrl = new JSONObject(response.body().string()).getJSONObject("result")
                            .getJSONArray("targetUrls").getString(0);
                } catch (JSONException e) {
                    Log.e(TAG, "try_upgrade2MQTT: " + e);
                }
                connect(brokerUrl);
            }

            private void connect(String brokerUrl) {
                Constants.MQTT_SERVER_URL = brokerUrl != null ? brokerUrl : "tcp://" + HttpUrl.parse(serverUrl).host() + ":1883";
                Log.i(TAG, "MQTT broker: " + Constants.MQTT_SERVER_URL);
                // The uid goes in both as a string and as an int, together with the token read at
                // the start.
                MqttManager.getInstance().mqttConnet(application, String.valueOf(uid), "", uid, token);
            }
        });
    }

    /**
     * Brings MQTT up after a sign-in (or a new one), at the first subscribe or publish.
     */
    private void ensureMqtt() {
        String token = SharedPrefUtil.getFromCache(mApplication, "user_info", "token", "");
        // An empty token (not signed in), or the one MQTT was already brought up with, changes
        // nothing. Only a new, non-empty token reconnects, against HTTP_SERVER_URL, which
        // RobotNetWork.initWebSocket sets.
        if (!TextUtils.isEmpty(token) && !token.equals(mToken)) {
            initMqttNetwork(mApplication, Constants.HTTP_SERVER_URL);
        }
    }

    /**
     * Publishes {"did":did,"uid":uid,"control":control, key1:value1, ...} on the robot's service topic.
     */
    private void publish(String product, int did, String control, Object... keyValues) {
        ensureMqtt();
        // Read from the cache at each call; -1 when none is stored.
        int uid = SharedPrefUtil.getFromCache(mApplication, "user_info", "userId", -1);
        try {
            // did, uid and control are put after keyValues, so they replace any pair of the same
            // name that a caller passes.
            JSONObject json = RobotNetWork.json(keyValues).put("did", did).put("uid", uid).put("control", control);
            MqttManager.getInstance().publish("sweeper/" + product + "/" + did + "/service", json.toString());
        } catch (JSONException e) {
            // A JSONException, for instance from a NaN float, is only logged and nothing is
            // published.
            Log.e(TAG, "publish " + control + ": " + e);
        }
    }

    public void LockDevice(String product, int uid, int did, boolean lock) {
        publish(product, did, lock ? ServiceProtocol.METHOD_LOCK_DEVICE : ServiceProtocol.METHOD_UNLOCK_DEVICE);
    }

    public void SetCleanMode(String product, int did, int mode, int ctrl, int cleanTime) {
        publish(product, did, ServiceProtocol.METHOD_SET_MODE, "mode", mode, "ctrl", ctrl, "cleanTime", cleanTime);
    }

    public void SetCleanNavigationMode(String product, int did, int mode, int ctrl, float x, float y) {
        publish(product, did, ServiceProtocol.METHOD_SET_NAVIGATION, "mode", mode, "ctrl", ctrl, "x", x, "y", y);
    }

    public void SetManualControl(String product, int did, int direction, float speed) {
        publish(product, did, ServiceProtocol.METHOD_CONTROL_DIRECTION, "direction", direction, "speed", speed);
    }

    public void SetDeviceCtrl(String product, int did, int ctrlType) {
        publish(product, did, ServiceProtocol.METHOD_DEVICE_CTRL, "ctrltype", ctrlType);
    }

    public void SetDevicePreference(String product, int did, int type, int value) {
        publish(product, did, ServiceProtocol.METHOD_SET_PREFERENCE, "type", type, "value", value);
    }

    public void GetDevicePreference(String product, int did, int type) {
        publish(product, did, ServiceProtocol.METHOD_GET_PREFERENCE, "type", type);
    }

    /**
     * Sends the phone's time and zone offset, both in seconds.
     */
    public void SetDeviceTime(String product, int did) {
        long now = System.currentTimeMillis();
        // The offset includes daylight saving at this instant: at UTC+8, getOffset returns
        // 28,800,000 ms, which is sent as 28800. Both divisions truncate.
        publish(product, did, ServiceProtocol.METHOD_SET_TIME, "deviceTime", now / 1000,
                "deviceTimezone", TimeZone.getDefault().getOffset(now) / 1000);
    }

    public void GetUpgradePacketInfo(String product, int did) {
        publish(product, did, ServiceProtocol.METHOD_UPGRADE_PACKET_INFO);
    }

    public void GetChargingPosition(String product, int did) {
        publish(product, did, ServiceProtocol.METHOD_GET_CHARGING_POSITION);
    }

    /**
     * Asks the robot to upload its map to the cloud; GetGlobalMapData then fetches it.
     */
    public void getMapAll(String product, int uid, int did, boolean mapInfoOnly, long packageId) {
        publish(product, did, ServiceProtocol.METHOD_GET_MAP_ALL, "mapInfoOnly", mapInfoOnly, "packageId", packageId);
    }

    /**
     * Downloads the robot's map file and posts it as MQTTMessage "get_map_bytes".
     */
    public void GetGlobalMapData(int taskId, String product, int did, String token) {
        String json = "{\"did\":" + did + ",\"taskId\":" + taskId + ",\"productName\":\"" + product + "\"}";
        post(Constants.HTTP_SERVER_URL + "/" + ServiceProtocol.USER_GET_SWEEPING_MAP, json, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only a log line is written, so subscribers get no get_map_bytes
                // event.
                Log.e(TAG, "GetGlobalMapData: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MQTTMessage message = new MQTTMessage();
                message.setTopic("get_map_bytes");
                // The whole body is read into memory. The event is posted from OkHttp's worker
                // thread, so each subscriber's thread mode decides where it is handled.
                message.setBinaryData(response.body().bytes());
                EventBus.getDefault().post(message);
            }
        });
    }

    public void GetSweepingInfoMap(int did, String token) {
        // The reply reaches the listener on the main thread as onResponse(CMD_SWEEPING_INFO, code,
        // body) through RobotNetWork.deliver.
        RobotNetWork.getInstance().sendRequest(ServiceProtocol.USER_GET_SWEEPING_INFO, "{\"did\":" + did + "}",
                CMD_SWEEPING_INFO, token, mListener);
    }

    public void DeleteSweepingInfo(int did, int taskId, long startTime, long endTime, String token) {
        RobotNetWork.getInstance().sendRequest(ServiceProtocol.USER_DELETE_SWEEPING_INFO, "{\"did\":" + did + ",\"taskId\":" + taskId
                + ",\"startTime\":" + startTime + ",\"endTime\":" + endTime + "}", CMD_DELETE_SWEEPING_INFO, token, mListener);
    }

    private void post(String url, String json, String token, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        // A null token, as in the broker lookup, sends no authorization header. Unlike
        // RobotNetWork.sendRequest, no id header is added here.
        if (token != null) {
            builder.addHeader("authorization", token);
        }
        mClient.newCall(builder.build()).enqueue(callback);
    }
}
