/*
 * Keeps one MQTT connection for the app and turns its traffic into EventBus events. mqttConnet
 * stores the app's authorization and user id, then posts to an HTTP endpoint for a broker token
 * and client id. The response goes through mqttTokenLogin into connect, which builds the Paho
 * Android client and starts an async connect; on success the remembered topics are subscribed.
 * Arriving messages become MQTTMessage events, and published and received lines become LogMessage
 * events. A Timer started in the private constructor repeats the token request, reconnects, and
 * resubscribes after 20 s without traffic, sharing clientId, mToken, mTopics and
 * lastReceieveSuccessTime with the OkHttp and Paho callback threads.
 */
package com.quadanex.networkmqtt.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.networkmqtt.bean.MQTTMessage;
import com.quadanex.robotsdk.conn.bean.LogMessage;
import com.quadanex.robotsdk.utils.ButtonUtil;
import com.quadanex.robotsdk.utils.Constants;
import com.quadanex.robotsdk.utils.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：MQTT连接管理类
 */

public class MqttManager {

    public static final String TAG = "Robot/" + MqttManager.class.getSimpleName();

    /**
     * Created by getInstance and set back to null by release, so the next getInstance builds a new
     * manager with a new timer.
     */
    private static MqttManager mInstance = null;
    /**
     * App-level token sent as the authorization header of the token request; once non-empty it
     * lets the timer repeat that request.
     */
    private String mAuthorization;
    private int mUserId;
    /**
     * One callback object, attached to every client that connect() creates.
     */
    private MqttCallback mCallback = new MqttCallback();

    /**
     * Static, so it outlives release(); connect() replaces it only when the formatted clientId
     * changes.
     */
    private static MqttAndroidClient mMqttClient;
    /**
     * Both builders are cleared before each append, so each posted LogMessage carries a single
     * line.
     */
    private StringBuilder logPushBuilders = new StringBuilder();
    private StringBuilder logReceieveBuilders = new StringBuilder();

    /**
     * Rebuilt on every connect() call; doConnect and doClientConnection reuse whatever the last
     * connect() built.
     */
    private MqttConnectOptions conOpt;

    private String mUserName;
    /**
     * Broker token used as the MQTT password; when it is empty, connect() requests a new one
     * instead of connecting.
     */
    private String mToken;
    private Context mContext;
    /**
     * Null until a token response arrives; connect() returns early while it is null.
     */
    private String clientId;
    /**
     * Time in ms of the last arrived message; 0 switches off the timer's resubscribe check until
     * another message arrives.
     */
    private long lastReceieveSuccessTime;

    /**
     * Remembered so doClientConnection and the timer can subscribe again after a reconnect.
     */
    private String[] mTopics;
    private int[] mQos;
    private final Timer mTimer = new Timer();


    /**
     * Private, so the only instance and its timer come from getInstance.
     */
    private MqttManager() {
        //定时轮询MQTT连接，如果断连就重新调用MQTT重连函数
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Every 3000 ms, first run after 3000 ms. Any exception that escapes, including
                // the RuntimeException after connect's attempts run out or a client's
                // "Invalid ClientHandle" just after its disconnect, is caught here so the timer
                // keeps running.
                try {
                    // A token request that failed left no clientId, so once mqttConnet has given
                    // the app token it is asked for again.
                    if (clientId == null && !TextUtils.isEmpty(mAuthorization)) {
                        getMqttToken("getToken", mAuthorization, mUserId + "");
                    }
                    // A missing or dropped client triggers connect(50).
                    if (mMqttClient == null || (mMqttClient != null && !mMqttClient.isConnected())) {
                        connect(50);
                    }
                    // Example: last message at t, timer tick at t+21000 gives a gap of at least
                    // 20000 ms, so the topics are subscribed again and the stamp is reset to 0,
                    // and this does not repeat until a new message arrives.
                    if (null != mMqttClient && mMqttClient.isConnected()
                            && System.currentTimeMillis() - lastReceieveSuccessTime >= 20000 && lastReceieveSuccessTime != 0) {
                        if (mTopics != null) {
                            Log.i(TAG, "messageArrived11113---->>> topic=" + mTopics);
                            subscribe(mTopics, mQos);
                            lastReceieveSuccessTime = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000, 3000);
    }


    /**
     * 多次重连服务器，当连接次数到达一定次数后仍然无法连上 主动抛出异常
     *
     * @param times 尝试连接的次数
     */
    public void connect(int times) {
        // When the ButtonUtil check keyed by 10056 returns true, the call ends with no attempt at
        // all.
        if (ButtonUtil.getInstance().isFastSecondCheck(10056)) {
            return;
        }
        int attempt = 0;
        // Up to 999 the count is a limit; a larger value loops until connect() returns without
        // throwing.
        if (times <= 999) {
            while (attempt < times) {
                try {
                    // A normal return, including connect()'s early return while clientId is null
                    // or the token is empty, ends the loop.
                    connect();//如果重连成功就不再尝试重连回直接退出
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("连接失败,正在第" + attempt + "次尝试");
                }
                ++attempt;
            }
            // Reached after times failed attempts in a row with no delay between them, e.g. 50 for
            // the timer and mqttTokenLogin, both of which catch it.
            throw new RuntimeException("无法连接服务器");
        } else {
            while (true) {
                try {
                    connect();//如果重连成功就不再尝试重连回直接退出
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("连接失败,正在第" + attempt + "次尝试");
                }
                ++attempt;
            }
        }

    }

    //双重检查的懒加载单例
    public static MqttManager getInstance() {

        if (mInstance == null) {
            synchronized (MqttManager.class) {
                if (mInstance == null) {
                    mInstance = new MqttManager();
                }
            }
        }
        // The first call creates the instance, and its constructor starts the reconnect timer;
        // release() stops it.
        return mInstance;
    }

    /*
     * 释放资源
     * */
    public void release() {
        try {
            if (mInstance != null) {
                // A cancelled Timer cannot be scheduled again, so only a new instance from
                // getInstance restarts the polling.
                mTimer.cancel();
                disConnect();
                mInstance = null;
            }
        } catch (Exception e) {
            Log.e("MqttManager", "release : " + e.toString());
        }
    }

    /**
     * 重连
     */
    public void doConnect() {
        // Reconnects with the last built options and no listener; nothing happens before connect()
        // has created a client.
        if (null != mMqttClient) {
            try {
                mMqttClient.connect(conOpt);
            } catch (Exception e) {
                Log.e("MqttManager", "doConnect : " + e.toString());
            }
        }
    }

    public void publish(String topicName, String payload) {
        // The Unix time in seconds becomes the last topic level and QoS is 0; e.g. "a/b" at
        // 1700000000123 ms is sent on "a/b/1700000000".
        this.publish(topicName + "/" + ((int) (System.currentTimeMillis() / 1000)), 0, payload);
    }

    /**
     * 发布，非持久化
     *
     * @param qos 推送消息执行质量策略： 0,1,2 三种
     */
    public void publish(String topicName, int qos, String payload) {
        Log.i(TAG, "发布： publish: topicName：" + topicName + " ,payload:  " + payload);
        // The payload is posted locally first, whether or not the broker send below happens.
        EventBus.getDefault().post(new MQTTMessage(payload));

        if (logPushBuilders.length() > 0) {
            logPushBuilders.delete(0, logPushBuilders.length());
        }
        logPushBuilders.append(getCurrentTime() + "MqttPublish-->TopicName: " + topicName + ", Content: " + payload + "\n");
        EventBus.getDefault().post(new LogMessage("run_log_message", logPushBuilders.toString(), 2));
        if (mMqttClient != null) {
            Log.i(TAG, "发布： MqttClient状态: ：" + mMqttClient.isConnected());
        }
        // Only a connected client sends; the result arrives later on the listener, which only logs
        // it.
        if (mMqttClient != null && mMqttClient.isConnected()) {
            //创建MqttMessage对象
            final MqttMessage message = new MqttMessage(payload.getBytes());
            message.setPayload(payload.getBytes());
            message.setQos(qos);//设置消息的服务质量
            message.setRetained(false);//设置是否在服务器中保存消息体
            try {
                mMqttClient.publish(topicName, message, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.e(TAG, "publish onSuccess: 发送成功");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(TAG, "publish onFailure: 发送失败******");
                    }
                });
            } catch (MqttException e) {
                Log.e("MqttManager", "publish : " + e.toString());
            }
        } else {//如果当前没有连接，就重新连接mqtt
            try {
                // While disconnected the payload is not kept for later; only a connect attempt is
                // made.
                connect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 订阅，失败时重新订阅
     *
     * @param topicName 订阅的topic
     * @param qos       订阅消息执行质量策略
     */
    public void subscribe(String[] topicName, int[] qos) {
        try {
            //记录当前的topic，用于重连后重新订阅
            Log.i(TAG, "subscribe: 订阅 topicName:" + Arrays.toString(topicName));
            // Stored before the null check, so passing null clears the remembered topics and stops
            // later resubscribes.
            this.mTopics = topicName;
            this.mQos = qos;
            if (topicName == null) {
                return;
            }
            if (null != mMqttClient) {
                // When not connected the topics are only stored; doClientConnection subscribes
                // them once a connect succeeds.
                if (mMqttClient.isConnected()) {
                    Log.i(TAG, "开始订阅  subscribe: topicName: " + topicName);
                    mMqttClient.subscribe(topicName, qos, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.e(TAG, "subscribe  onSuccess: 订阅成功  " + Arrays.toString(topicName));
                            Log.i("AcDeviceConnect", "订阅成功 time=" + System.currentTimeMillis());
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.e(TAG, "subscribe  onFailure: 订阅失败 " + Arrays.toString(topicName));
                            // A failed subscribe is tried again at once with the same arrays,
                            // repeating as long as failures continue.
                            subscribe(topicName, qos);
                        }
                    });
                }
            }
        } catch (MqttException e) {
            Log.e("MqttManager", "subscribe : " + e.toString());
        }
    }

    /**
     * Same storing rules, but the caller's listener gets the result and a failure is not retried
     * here.
     */
    public void subscribe(String[] topicName, int[] qos, IMqttActionListener iMqttActionListener) {
        try {
            //记录当前的topic，用于重连后重新订阅
            Log.i(TAG, "subscribe: 订阅 topicName:" + Arrays.toString(topicName));
            this.mTopics = topicName;
            this.mQos = qos;
            if (topicName == null) {
                return;
            }
            if (null != mMqttClient) {
                if (mMqttClient.isConnected()) {
                    Log.i(TAG, "开始订阅  subscribe: topicName: " + topicName);
                    mMqttClient.subscribe(topicName, qos, null, iMqttActionListener);
                }
            }
        } catch (MqttException e) {
            Log.e("MqttManager", "subscribe : " + e.toString());
        }
    }

    /**
     * @param topicName 取消订阅
     */
    public void unsubscribe(final String[] topicName) {
        Log.i(TAG, "subscribe: 订阅 topicName:" + Arrays.toString(topicName));
        if (null != mMqttClient) {
            // Only a connected client unsubscribes; otherwise the remembered topics stay and are
            // subscribed again after a reconnect.
            if (mMqttClient.isConnected()) {
                try {
                    Log.i(TAG, "取消订阅  unsubscribe: topicName: " + topicName);
                    mMqttClient.unsubscribe(topicName, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.e(TAG, "unsubscribe  onSuccess: 取消 订阅成功  " + topicName);
                            // Clearing these stops both the post-connect subscribe and the timer's
                            // 20 s resubscribe.
                            mQos = null;
                            mTopics = null;
                            lastReceieveSuccessTime = 0;
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.e(TAG, "unsubscribe  onFailure: 取消 订阅失败 " + topicName);
                            // A failed unsubscribe is tried again at once.
                            unsubscribe(topicName);
                        }
                    });
                } catch (MqttException e) {
                    Log.e("MqttManager", "unsubscribe : " + e.toString());
                }
            }
        }
    }


    /**
     * 断开连接
     *
     * @throws MqttException
     */
    public void disConnect() throws MqttException {
        // Only acts on a connected client, and returns without waiting for the disconnect to
        // finish.
        if (null != mMqttClient) {
            if (mMqttClient.isConnected()) {
                mMqttClient.disconnect();
            }
        }
    }


    /**
     * 判断是否连接上MQTT服务器
     */
    public boolean isConnected(){
        if (mMqttClient != null) {
            return mMqttClient.isConnected();
        }
        return false;
    }
    /**
     * 保存连接参数并获取MQTT token
     */
    public void mqttConnet(Context context, String userName, String password, int userId, String tokenStr) {
        // The context is needed later when connect() builds the client; the user id also becomes
        // the MQTT username in mqttTokenLogin.
        mContext = context;
        mAuthorization = tokenStr;
        mUserId = userId;
        getMqttToken("getToken", tokenStr, userId + "");
    }

    public class MqttCallback implements MqttCallbackExtended {

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            Log.i(TAG, "connectComplete: -->>reconnect: " + reconnect + " , serverURI: " + serverURI);
            // Posts {"connect":true} only for Paho's automatic reconnects; the first connect posts
            // nothing here.
            if (reconnect) {
                MQTTMessage message = new MQTTMessage();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("connect", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.setMessage(jsonObject.toString());
                EventBus.getDefault().post(message);
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            Log.e(TAG, "连接失败，重连");
            // Starts a connect attempt of its own alongside the automatic reconnect set in the
            // options.
            doClientConnection();//客户端连接
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // Stamped before any parsing, so even a payload dropped below counts as traffic for
            // the timer's 20 s check.
            lastReceieveSuccessTime = System.currentTimeMillis();
            // subscribe后得到的消息会执行到这里面
            String messageStr = topic + ";qos:" + message.getQos() + ";retained:" + message.isRetained();
            Log.i(TAG, "messageArrived ---->>>" + messageStr);

            MQTTMessage mqttMessage = new MQTTMessage();
            mqttMessage.setTopic(topic);
            // Map topics carry raw bytes: no JSON parsing, no log line, just the binary data on
            // the posted event.
            if (topic.contains("/event/map")) {
                Log.i(TAG, "messageArrived11110---->>> topic=" + message.getPayload().length);
                mqttMessage.setBinaryData(message.getPayload());
            } else {
                // Decoded with the platform default charset, UTF-8 on Android.
                String bodyStr = new String(message.getPayload());
                Log.i(TAG, "收到MQTT消息:-------------->>>>" + bodyStr);
                // Other payloads must be a JSON object with a "data" field. Any other payload is
                // dropped here, since an exception leaving messageArrived would drop the connection.
                String dataStr;
                try {
                    // Example: {"data":{"a":1}} gives the text {"a":1}, since getString turns a
                    // nested object into its JSON text.
                    dataStr = new JSONObject(bodyStr).getString("data");
                } catch (JSONException e) {
                    Log.e("MqttManager", "messageArrived : " + e.toString());
                    return;
                }
                mqttMessage.setMessage(dataStr);

                if (logReceieveBuilders.length() > 0) {
                    logReceieveBuilders.delete(0, logReceieveBuilders.length());
                }
                //状态消息限频记录日志
                if(topic.contains("/event/status/")) {
                    // When the ButtonUtil check keyed by 1135104 returns true, nothing is
                    // appended, so the LogMessage below carries an empty string.
                    if (!ButtonUtil.getInstance().isFastTenSecondClick(1135104)) {
                        logReceieveBuilders.append(getCurrentTime() + "MqttReceieve-->Topic：" + topic + ", Message: " + dataStr + "\n");
                    }
                }else {
                    logReceieveBuilders.append(getCurrentTime() + "MqttReceieve-->Topic：" + topic + ", Message: " + dataStr + "\n");
                }
                EventBus.getDefault().post(new LogMessage("run_log_message", logReceieveBuilders.toString(), 2));
            }
            Log.i(TAG, "messageArrived11112---->>> topic=" + mqttMessage.getTopic() + mqttMessage.getMessage());
            EventBus.getDefault().post(mqttMessage);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            // publish后会执行到这里
        }
    }

    //连接MQtt服务器
    public void connect() throws MqttException {
        // Nothing happens until a token response has set clientId; mqttTokenLogin then calls
        // connect(50) again.
        if (clientId == null) {
            LogUtils.i(TAG, "client no value and waiting....");
            return;
        }
        // A new client is built on first use or when the broker assigns a different clientId; the
        // old one is disconnected and unbound first. The client field is static, so it is shared
        // by all instances.
        if (mMqttClient == null || !mMqttClient.getClientId().equals(clientId)) {//clientId变化时重新创建
            if (mMqttClient != null) {
                disConnect();
                mMqttClient.unregisterResources();
            }
            mMqttClient = new MqttAndroidClient(mContext, Constants.MQTT_SERVER_URL, clientId, new MemoryPersistence());//初始化mqttclient
            mMqttClient.setCallback(mCallback);
        }
        conOpt = new MqttConnectOptions();
        // Paho then reconnects by itself after a loss and reports it through connectComplete with
        // reconnect true.
        conOpt.setAutomaticReconnect(true);
        // With a clean session the broker keeps no subscriptions, which is why subscriptions are
        // sent again after each connect.
        conOpt.setCleanSession(true);//设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份连接
        // Paho treats 0 as no connect timeout, so a connect attempt waits until it succeeds or
        // fails.
        conOpt.setConnectionTimeout(0);//设置连接的超时时间，单位：秒
        conOpt.setKeepAliveInterval(60);//设置会话心跳时间，单位为秒
        conOpt.setUserName(mUserName);//设置连接用户名
        conOpt.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);//mqtt版本号
        String passwd = mToken;
        // With no broker token a fresh one is requested; its response leads back here through
        // mqttTokenLogin.
        if (TextUtils.isEmpty(passwd)) {
            getMqttToken("getToken", mAuthorization, mUserId + "");
            return;
        } else {
            conOpt.setPassword(passwd.toCharArray());
        }
        if (!mMqttClient.isConnected()) {
            doClientConnection();
            Log.i(TAG, "connect: 开始连接  doClientConnection");
        } else {
            // An already connected client is disconnected first so the freshly built options are
            // used.
            mMqttClient.disconnect();
            doClientConnection();
            Log.i(TAG, "connect: 重连 doClientConnection");
        }

    }

    private void getMqttToken(String topic, String authorization, String userId) {
        // A new client with 20 s connect, write and read timeouts is built for each request.
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // The body is empty; the only credential is the authorization header.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");

        String tokenUrl = Constants.MQTT_HTTP_SERVER_URL + "/iot-broker/mqtt/token?productName=200GD";
        Request request = new Request.Builder()
                .post(requestBody)
                .url(tokenUrl)
                .addHeader("authorization", authorization)
                .build();
        Log.i(TAG, "sendHttpRequestHeader: " + request.toString());
        // Asynchronous: both callbacks run on an OkHttp thread, not the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Asked again by the timer while no clientId has come.
                Log.e("MqttManager", "getMqttToken : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so the string is kept and reused below.
                String jsonStr = response.body().string();
                LogUtils.i(TAG, "  getMqttToken  onResponse --->>> " + jsonStr);
                MQTTMessage mqttMessage = new MQTTMessage();
                mqttMessage.setMessage(jsonStr);
                // The raw response is posted under the given topic, "getToken" from every caller
                // here, so listeners can tell it from broker messages.
                mqttMessage.setTopic(topic);
                EventBus.getDefault().post(mqttMessage);
                try {
                    JsonObject jsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();
                    // Expects {"result":{"token":...,"clientId":...}}. On a parse failure no login
                    // follows; without a clientId the timer asks again.
                    String tokenStr = jsonObject.get("result").getAsJsonObject().get("token").getAsString();
                    String clientId = jsonObject.get("result").getAsJsonObject().get("clientId").getAsString();
                    // The user id string becomes the MQTT username and the broker token the
                    // password.
                    mqttTokenLogin(userId, tokenStr, clientId);
                } catch (Exception e) {
                    Log.e("MqttManager", "getMqttToken : " + e.toString());
                }
            }
        });
    }

    /**
     * Appends "_" and the IMEI, or "0" when it is null or empty; e.g. "abc" with no IMEI gives
     * "abc_0".
     */
    private String createFormatClientId(String clientId) {
        String imei;
        if (Constants.IMEI == null) {
            imei = "0";
        } else {
            imei = Constants.IMEI;
        }

        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        return clientId + "_" + imei;
    }

    private void mqttTokenLogin(String userName, String token, String clientId) {
        mUserName = userName;
        mToken = token;
        LogUtils.i(TAG, "mqttCreateConnect: MQTT_SERVER_URL：" + Constants.MQTT_SERVER_URL + " ,username ： " + userName + " ,token ： ***");
        try {
            // A new value here makes connect() discard the old client and build a new one.
            this.clientId = createFormatClientId(clientId);
            Log.i(TAG, "MQTT 连接   mqttConnet: ---->>> clientId: " + this.clientId);
            // The RuntimeException thrown when all 50 attempts fail is caught and logged below.
            this.connect(50);
        } catch (Exception e) {
            Log.e("MqttManager", "creatConnect : " + e.toString());
        }
    }

    private void doClientConnection() {
        // Only an existing, disconnected client is connected; in other cases the call does
        // nothing.
        if (mMqttClient != null && !mMqttClient.isConnected()) {
            try {
                // The password is never written to the log, only masked.
                Log.i(TAG, "doClientConnection pwd: -->***" + " username=" + conOpt.getUserName() + " url=" + conOpt.getServerURIs());
                mMqttClient.connect(conOpt, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.i(TAG, "doClientConnection nSuccess: -->MQTT 连接成功");
                        Log.i("AcDeviceConnect", "MQTT 连接成功 并开始订阅 time=" + System.currentTimeMillis());
                        // Subscribes the remembered topics; subscribe returns at once when none
                        // are stored.
                        subscribe(mTopics, mQos);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(TAG, "doClientConnection onFailure: --连接失败, " + exception);
                        // A failure starts a new attempt at once, with no delay, until one
                        // succeeds.
                        doClientConnection();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测网络是否可用
     */
    private boolean isConnectIsNomarl() {
        // Needs mContext, which is set only by mqttConnet.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            String name = info.getTypeName();
            Log.e(TAG, "MQTT当前网络名称：" + name);
            return true;
        } else {
            Log.e(TAG, "MQTT 没有可用网络");
            return false;
        }
    }

    //获取日志时间
    private String getCurrentTime() {
        // A new formatter per call means no instance is shared among the timer, OkHttp and Paho
        // threads that log.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sim.format(new Date());
    }

}
