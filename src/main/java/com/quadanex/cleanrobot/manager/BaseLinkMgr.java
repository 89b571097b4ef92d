/*
 * Polls a bind-confirm HTTP endpoint until the server reports the robot bound, then announces its
 * robotId and sn on EventBus. bindConfirm posts an empty JSON body with factoryId, id and
 * authorization headers, and forwards every response body or failure message to the caller's
 * WeakHandler as what 4. Any miss goes to retryBindConfirm, which schedules another bindConfirm
 * one second later on the Handler built in the constructor. retryCount is shared across calls: a
 * first call resets it, each retry adds one, and past 40 the loop ends with a failure event.
 */
package com.quadanex.cleanrobot.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.bean.EventMsg;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.utils.Constants;
import com.quadanex.robotsdk.utils.SharedPrefUtil;
import com.mivevo.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class BaseLinkMgr {

    protected Context context;
    protected int uid;
    /**
     * Filled lazily by getBindKey; bindConfirm reads this field directly, so getBindKey has to run
     * before polling starts.
     */
    protected String bindKey;

    /**
     * Checked only when a delayed retry fires, so setting it stops the next poll but not a request
     * already in flight.
     */
    protected boolean stopConnectServer;
    private WeakHandler mHandler;

    /**
     * Counts retries of the current polling run: 0 on the first call, then 1, 2 and so on for each
     * scheduled retry.
     */
    private int retryCount;
    /**
     * Created on the constructing thread, so retries are posted to that thread's looper.
     */
    protected Handler handler;

    public static final String TAG = "BaseLinkMgr";

    public BaseLinkMgr(Context context, int uid) {
        this.context = context;
        this.uid = uid;
        handler = new Handler();
    }

    /**
     * Creates the key once and reuses it for every later call and for the polling URL.
     */
    public String getBindKey() {
        if (bindKey == null) {
            bindKey = new PwdProcessMgr().createBindKey();
        }
        return bindKey;
    }

    /**
     * The String uid parameter shadows the int uid field and is what goes into the id header and
     * every retry.
     */
    public void bindConfirm(String uid, boolean isFirst, WeakHandler mHandler) {
        this.mHandler = mHandler;
        if (isFirst) {
            retryCount = 0;
        } else {
            retryCount++;
        }
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(20, TimeUnit.SECONDS)//设置写连接超时时间
                .readTimeout(20, TimeUnit.SECONDS)//设置读数据超时时间
                .build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        String url = Constants.MQTT_HTTP_SERVER_URL + "/" + ServiceProtocol.BIND_CONFIRM + bindKey;
        LogUtils.i(TAG, "10、receive ApConfigMessage -> rs_cmd : " + uid + "  data : " + url + " ,retryCount: " + retryCount);
        String token = SharedPrefUtil.getFromCache(context, "user_info", "token");
        client.newCall(new Request.Builder().url(url)
                .addHeader("factoryId", SharedPreferenceUtil.getFromCache(context, "cleanRobot", "factoryIdSF", "1007"))
                .addHeader("id", uid)
                .addHeader("authorization", token)
                .post(body)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtils.i("info", "bind key 轮询失败1110==" + e.getMessage());
                // Only a network failure at exactly retryCount 30 posts EventMsg 7, and only once
                // per run, since the count only grows.
                if (retryCount == 30) {
                    EventBus.getDefault().post(new EventMsg(7));
                }
                if (BaseLinkMgr.this.mHandler != null) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = e.getMessage();
                    BaseLinkMgr.this.mHandler.sendMessage(message);
                }
                retryBindConfirm(uid);

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so it is kept in res and passed both to the
                // handler and to the parser.
                final String res = response.body().string();
                if (BaseLinkMgr.this.mHandler != null) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = res;
                    BaseLinkMgr.this.mHandler.sendMessage(message);
                }
                LogUtils.i(TAG, "bind key 轮询 res=" + res);
                try {
                    JsonParser jsonParser = new JsonParser();
                    // A body that parses to something other than a JSON object fails this cast and
                    // is caught below, leading to a retry.
                    JsonObject resultJSONObj = (JsonObject) jsonParser.parse(res);

                    if (resultJSONObj == null) {
                        retryBindConfirm(uid);
                        return;
                    }
                    // A missing code field throws here and is also caught, so it is retried.
                    String code = resultJSONObj.get("code").getAsInt() + "";

                    if (code.equals("0")) {//请求成功
                        JsonElement resultRes = resultJSONObj.get("result");
                        if (resultRes == null) {
                            retryBindConfirm(uid);
                            return;
                        }
                        JsonObject resultObject = resultRes.getAsJsonObject();
                        int robotId = resultObject.get("robotId").getAsInt();
                        String sn = resultObject.get("sn").getAsString();

                        // Success ends the polling: no retry is scheduled after this event.
                        EventBus.getDefault().post(new EventMsg(3, robotId, sn));
                    } else {
                        retryBindConfirm(uid);
                    }
                } catch (Exception e) {
                    // A body that is not the expected JSON is polled again like any other miss.
                    e.printStackTrace();
                    retryBindConfirm(uid);
                }
            }
        });
    }


    private void retryBindConfirm(final String uid) {
        // With the first call at 0, the call made at count 41 is the last; if it misses too, 42
        // calls have failed and polling stops.
        if (retryCount > 40) {
            LogUtils.i("info", "bind key 轮询失败0==2");
            // Both a plain Integer 2 and an EventMsg 2 are posted, so subscribers of either type
            // are told polling gave up.
            EventBus.getDefault().post(2);
            EventBus.getDefault().post(new EventMsg(2, "", ""));

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!stopConnectServer) {
                        bindConfirm(uid, false, mHandler);
                    }
                }
            }, 1000);
        }
    }
}
