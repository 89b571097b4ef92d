/*
 * Runs the launch screen: it shows a splash image chosen by the system language, makes sure a
 * server URL is cached, opens the socket connection to it and posts GO_ON_WHAT to its own handler.
 * Handling that message runs startCheckLogin, which either sends a token login or goes straight to
 * the login screen. A token login's reply comes back through onResponse as CMD_LOGIN. Success
 * stores the user id and token and opens the device list, and failure opens the login screen. Both
 * screens open 3 s after the decision, through delayed posts on splashHandler, so onDestroy can
 * cancel them.
 */
package com.quadanex.cleanrobot.ui.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.UrlInfo;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.robotsdk.conn.bean.LogMessage;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.rsp.DeviceInfo;
import com.quadanex.robotsdk.conn.rsp.LoginRsp;
import com.quadanex.robotsdk.utils.SerializFileUtil;
import com.quadanex.robotsdk.utils.SharedPrefUtil;
import com.mivevo.utils.LogUtils;

import java.util.LinkedList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ActivitySplash extends BaseActivity {

    private static final String TAG = "ActivitySplash";
    private static final int GO_ON_WHAT = 1102;
    private AlertDialog mSelectServerDialog;

    /**
     * Removing any other queued GO_ON_WHAT before starting the login check keeps a second copy
     * from starting a second login attempt.
     */
    private WeakHandler splashHandler = new WeakHandler(msg -> {
        if (msg.what == GO_ON_WHAT) {
            removeHandler();
            startCheckLogin();
        }
        return false;
    });

    @Override
    public void onClick(View v) {

    }

    private void removeHandler() {
        splashHandler.removeMessages(GO_ON_WHAT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application-wide flag is reset before the base class's onCreate runs.
        RobotApplication.sFlag = 0;
        super.onCreate(savedInstanceState);
        // When the splash is not the root of its task, such as when the launcher icon is tapped
        // while the app's task already exists, it closes at once. It does not restart the login
        // flow over the screens that are already open.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);

        ImageView mImageView = findViewById(R.id.iv_splash);
        Locale currentLocale;// 1. 获取当前系统语言环境
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0 及以上
            LocaleList locales = LocaleList.getDefault();
            currentLocale = locales.get(0); // 获取第一个（最首选）语言环境
        } else { // 7.0 以下
            currentLocale = Locale.getDefault();
        }

        // getLanguage() returns only the language code, so regional variants such as zh-TW also
        // get the Chinese image.
        if ("zh".equals(currentLocale.getLanguage())) {// 2. 判断是否是中文
            mImageView.setImageResource(R.mipmap.img_splash);
        } else {// 3. 非中文环境（使用英文资源）
            mImageView.setImageResource(R.mipmap.img_splash_en);
        }

        initData();
        // After initData, which sets the log report address from the server URL.
        //上传应用日志信息
        EventBus.getDefault().post(new LogMessage("up_load_message"));
    }

    /**
     * Runs from onCreate, and again from the server dialog after a choice. With nothing cached
     * under serverUrlJava, the first HOSTS_JAVA entry becomes the server and is written under both
     * serverUrl and serverUrlJava, so later reads find it. The login check is not run directly but
     * queued as GO_ON_WHAT, so it starts from the handler after the socket setup call returns.
     */
    private void initData() {
        String serverUrl = SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "serverUrlJava");
        LogUtils.i(TAG, "serverUrl : " + serverUrl);
        if (TextUtils.isEmpty(serverUrl)) {
            UrlInfo.isChineseVersion = true;
            serverUrl = UrlInfo.HOSTS_JAVA[0];
            SharedPreferenceUtil.saveToCache(mContext,"appConfigue","serverUrl",serverUrl);
            SharedPreferenceUtil.saveToCache(mContext, "appConfigue", "serverUrlJava", serverUrl);
        }
        //项目中初始化Socket连接
        RobotApplication.getMasterRequest().initWebSocket(getApplication(), serverUrl);
        splashHandler.sendEmptyMessage(GO_ON_WHAT);
    }

    /**
     * Builds the non-cancelable dialog only once, with entry 0 preselected. Tapping an entry
     * dismisses it and checks the index against HOSTS_JAVA, because the server_name array is a
     * separate resource and its length can differ. Indices 0 and 2 mark the Chinese version.
     * Choosing index 1, for example, clears isChineseVersion, saves HOSTS_JAVA[1] under both cache
     * keys and runs initData again with that URL.
     */
    private void showSelectServerDialog() {
        if(mSelectServerDialog == null){
            String[] servers = getResources().getStringArray(R.array.server_name);
            AlertDialog.Builder mSelectServerDialogBuilder = new AlertDialog.Builder(this);
            mSelectServerDialogBuilder.setTitle(getString(R.string.server_title));
            mSelectServerDialogBuilder.setCancelable(false);
            mSelectServerDialogBuilder.setSingleChoiceItems(servers, 0, (dialogInterface, i) -> {
                LogUtils.i(TAG, "ServerIndex : "+i);
                dismissSelectServerDialog();
                if(i < 0 || i >= UrlInfo.HOSTS_JAVA.length){
                    return;
                }

                if(i == 0 || i == 2){
                    UrlInfo.isChineseVersion = true;
                } else {
                    UrlInfo.isChineseVersion = false;
                }

                String serverUrl = UrlInfo.HOSTS_JAVA[i];
                SharedPreferenceUtil.saveToCache(mContext, "appConfigue", "serverUrl", serverUrl);
                SharedPreferenceUtil.saveToCache(mContext, "appConfigue", "serverUrlJava", serverUrl);
                initData();
            });
            mSelectServerDialog = mSelectServerDialogBuilder.create();
        }
        if(!mSelectServerDialog.isShowing()){
            mSelectServerDialog.show();
        }
    }

    private void dismissSelectServerDialog() {
        // The field is cleared only when the dialog was showing, so the next
        // showSelectServerDialog builds a fresh one.
        if(mSelectServerDialog != null && mSelectServerDialog.isShowing()){
            mSelectServerDialog.dismiss();
            mSelectServerDialog = null;
        }
    }

    /**
     * 进入主界面
     */
    private void startActivityDeviceList() {
        splashHandler.postDelayed(() -> {
            Intent intent = new Intent(mContext, ActivityDeviceList.class);
            // CLEAR_TOP removes any activities above an existing ActivityDeviceList in the task
            // instead of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GO_ON_WHAT message is removed here. The delayed navigation runnables stay
        // queued while the activity is stopped.
        if (splashHandler.hasMessages(GO_ON_WHAT)) {
            splashHandler.removeMessages(GO_ON_WHAT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dismissSelectServerDialog();
        // A screen left within the 3 s opens no next screen.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResponse(int cmd, int code, String response) {
        // 登录响应中含有token，不写入日志
        Log.e(TAG, "onResponse: cmd: "+cmd+" , result: "+code+", "+(cmd == RobotNetWork.CMD_LOGIN ? "" : response));
        switch (cmd) {
            case RobotNetWork.CMD_LOGIN: //登录
                loginResponseJava(code, response);
                break;

        }
    }

    /**
     * 如果已保存token，使用token登录，否则进入登录界面
     */
    private void startCheckLogin() {
            // Any exception while reading the cache falls back to the login screen, the same as an
            // empty token.
            try {
                    String token = SharedPreferenceUtil.getFromCache(ActivitySplash.this, "user_info", "token");
                    String user = SharedPreferenceUtil.getFromCache(mContext, "user_info", "user");

                    LogUtils.i(TAG,"startCheckLogin  token： " + (TextUtils.isEmpty(token) ? "" : "******"));
                    if (TextUtils.isEmpty(token)) {
                        goLoginActivity();
                    } else {
                        loginByTokenJava();
                    }
            } catch (Exception e) {
                Log.e(TAG, "startCheckLogin: Exception--->>>"+e );
                goLoginActivity();
            }
    }

    private void loginByTokenJava() {
        // A missing userId is sent as -1. The server's answer arrives later in onResponse.
        String token = SharedPrefUtil.getFromCache(ActivitySplash.this, "user_info", "token");
        int userId = SharedPrefUtil.getFromCache(ActivitySplash.this, "user_info", "userId", -1);
        RobotApplication.getMasterRequest().loginByToken(token,userId);
    }

    /**
     * Result 0 is success. If Gson yields null, the method returns without opening either screen.
     * A null part of the result chain throws, and that is caught and logged. The token is only
     * overwritten when the reply carries a non-empty one, so an empty token keeps the saved value.
     * Any non-zero result sends the user to the login screen.
     */
    private void loginResponseJava(int result, String response) {
        Log.e(TAG, "loginResponseJava: -->>result "+result );
        try {
            if (result == 0) {
                Gson gson = new Gson();
                LoginRsp loginRsp = gson.fromJson(response, LoginRsp.class);
                if (loginRsp == null) {
                    return;
                }
                int uid = loginRsp.getResult().getId();                  // 用户ID(真实用户编号)
                String token = loginRsp.getResult().getData().getAUTH();
                String username = loginRsp.getResult().getData().getUSERNAME();
                //用户后续接口调用验证信息
                SharedPrefUtil.saveToCache(this, "user_info", "userId", uid);
                if (!TextUtils.isEmpty(token)) {
                    SharedPrefUtil.saveToCache(this, "user_info", "token", token);
                }
                startActivityDeviceList();
            } else {
                goLoginActivity();
            }
        } catch (Exception e) {
            Log.e(TAG, "loginResponse: -->>Exception " + e);
        }
    }

    /**
     * 读取缓存的设备列表
     */
    private void startCheckDevicesjava() {
        // Reads the serialized "deviceList" object, and returns when nothing is stored. The
        // unchecked cast, and an empty version list on a device with no ctrlVersion, both throw
        // into the catch block.
        Object obj = SerializFileUtil.derializObject(mContext, "deviceList");
        Log.i(TAG, "startCheckDevicesjava: --------");
        if (obj == null) {
            return;
        }
        try {
            LinkedList<DeviceInfo> list = (LinkedList<DeviceInfo>) obj;
            mDeviceList.clear();
            mDeviceList.addAll(list);
            // The first device flagged as default becomes the current device and opens the device
            // list, and the loop stops there. An empty list opens the device list too. A non-empty
            // list with no default device opens nothing.
            if (mDeviceList.size() > 0) {
                for (int i = 0; i < mDeviceList.size(); i++) {
                    DeviceInfo device = mDeviceList.get(i);
                    String ctrlVersion = "未获得";
                    Log.i(TAG, "startCheckDevicesjava: ---" + device.toString());
                    if (device.getCtrlVersion() == null) {
                        ctrlVersion = device.getVersionsInfo().get(0).getCtrlVersion();
                    } else {
                        ctrlVersion = device.getCtrlVersion();
                    }
                    if (device.isDefault()) {
                        setCurrentDeviceJava();
                        startActivityDeviceList();
                        break;
                    }

                }
            } else {//没有获得设备数据，进入主界面刷新
                startActivityDeviceList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳到登录界面
     */
    private void goLoginActivity() {
        // The cached user name is blanked at once, while the screen change waits 3 s on the
        // handler.
        SharedPreferenceUtil.saveToCache(mContext, "user_info", "user", "");
        splashHandler.postDelayed(() -> {
            Intent intent = new Intent(mContext, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }, 3000);
    }

}
