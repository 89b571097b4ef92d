/*
 * Base screen class that all app screens extend. It fixes portrait orientation, a white status bar
 * with dark icons, and the saved app language. On every resume it becomes the listener for the
 * bridge service and the two connection objects in RobotApplication. It routes native JSON replies
 * and Java network responses into shared handling: kick-out and logout, loss of device control,
 * global device settings, and the device list. It also offers a loading dialog with a timeout, and
 * a two-step log upload: each log file is posted to a file store, then its URL is reported along
 * with phone and device details.
 */
package com.quadanex.cleanrobot.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.EventMsg;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.NativeCallerImpl;
import com.quadanex.cleanrobot.ui.device.ActivityConfigTip;
import com.quadanex.cleanrobot.ui.device.ActivityConnectError;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceConnect200GD;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.device.ActivityWifiConfig;
import com.quadanex.cleanrobot.ui.login.ActivityFindPasswordCode;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.login.ActivityProtocol;
import com.quadanex.cleanrobot.ui.login.ActivityRegister;
import com.quadanex.cleanrobot.ui.login.ActivityResetPassword;
import com.quadanex.cleanrobot.ui.splash.ActivitySplash;
import com.quadanex.cleanrobot.ui.user.ActivityAbout;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.FileU;
import com.quadanex.cleanrobot.utils.LanguageUtil;
import com.quadanex.cleanrobot.utils.LogUtils;
import com.quadanex.cleanrobot.utils.MessageLogManager;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.UrlInfo;
import com.quadanex.cleanrobot.utils.VersionUtil;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.networkmqtt.caller.ProductType;
import com.quadanex.robotsdk.conn.bean.LogMessage;
import com.quadanex.robotsdk.conn.listener.OnConnListener;
import com.quadanex.robotsdk.conn.rsp.CommonRsp;
import com.quadanex.robotsdk.conn.rsp.DeviceInfo;
import com.quadanex.robotsdk.conn.rsp.DeviceInfoList;
import com.quadanex.robotsdk.conn.rsp.HttpRsp;
import com.quadanex.robotsdk.conn.rsp.LoginTokenUserInfo;
import com.quadanex.robotsdk.conn.rsp.SubscribeTask6090;
import com.quadanex.robotsdk.utils.Constants;
import com.quadanex.robotsdk.utils.MessageEvent;
import com.quadanex.robotsdk.utils.SerializFileUtil;
import com.quadanex.robotsdk.utils.SharedPrefUtil;
import com.mivevo.utils.MD5Util;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses fill the empty hooks initViews, setListeners, dealTimeOut and onTimeout. The network
 * callbacks, EventBus subscribers and dialog helpers below are shared by every screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements BridgeService.MessageCallback, View.OnClickListener, OnConnListener {

    /**
     * Holds the application context, not the activity, so toasts, preferences and intents that use
     * it outlive this screen's finish().
     */
    protected Context mContext;
    private final String TAG = getClass().getSimpleName();
    /**
     * What-code used by both handlers. showTimeOutLoadingDialog schedules it and
     * dismissLoadingDialog removes it from mHandler.
     */
    protected static final int MSG_TIME_OUT = 0;
    /**
     * Default timeout delay in milliseconds: 10000 ms is 10 seconds before the loading dialog
     * gives up.
     */
    protected static final int TIME_OUT = 10000;
    /**
     * Last reply parsed by NetJsonMessage. It is overwritten by each new message and is null after
     * a parse failure.
     */
    public Response mResponse;
    //云平台设备相关信息
    public static SubscribeTask6090.DataBean.CleanOrder mOrderExtInfo = new SubscribeTask6090.DataBean.CleanOrder();
    // 设备列表
    public static List<DeviceInfo> mDeviceList = new LinkedList<>();
    /**
     * Number of files found by the latest upLoadAllLog. Upload callbacks compare their position
     * with allLogSize - 1 to spot the last file.
     */
    private int allLogSize;
    /**
     * Created lazily by showLoadingDialog and set back to null on dismiss, so the next show builds
     * a fresh dialog with a restarted animation.
     */
    protected Dialog mLoadingDialog;

    /**
     * What-codes sent to the NativeCallerImpl handler. CMD_NOT_TIMEOUT is sent after most native
     * replies and on every pause.
     */
    public final int CMD_TIMEOUT = 12;
    public final int CMD_NOT_TIMEOUT = 13;

    /**
     * Built once per screen and reused, so a burst of 3990 messages leaves at most one control
     * dialog showing.
     */
    private RobotDialog mDeviceCtrlDialog;

    /**
     * Runs on the main looper. MSG_TIME_OUT becomes a DIS_LOADING event carrying NETWORK_TIME_OUT
     * for EventBus subscribers. Returning false lets the message go on to normal handling.
     */
    public WeakHandler baseHandler = new WeakHandler(Looper.getMainLooper(), message -> {
        switch (message.what) {
            case MSG_TIME_OUT:
                EventBus.getDefault().post(new MessageEvent(MessageEvent.Event.DIS_LOADING).setCode(MessageEvent.Event.NETWORK_TIME_OUT));
                break;
        }

        return false;
    });

    /**
     * Fires only when no dismissLoadingDialog came within the scheduled delay, because dismissing
     * removes MSG_TIME_OUT. It then calls the dealTimeOut hook, shows a network toast and closes
     * the dialog.
     */
    protected WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_OUT:
                    // Clears other queued timeouts. For example, two showTimeOutLoadingDialog
                    // calls queue two messages, and the first to fire removes the second, so only
                    // one toast appears.
                    mHandler.removeMessages(MSG_TIME_OUT);
                    dealTimeOut();
                    RobotToast.getInstance(BaseActivity.this).show(getString(R.string.please_check_net));
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Screens reachable while signed out. showUserKickOutDialog stays silent on these, matched by
     * exact class through isNormal.
     */
    private Class[] NORMAL_ACTIVITY = {ActivityLogin.class, ActivityRegister.class, ActivityResetPassword.class,
            ActivityFindPasswordCode.class, ActivityProtocol.class, ActivityAbout.class};
    /**
     * Data type of the log event that started the current upload. The value 1 selects dialog
     * dismissal and new-file creation when the upload ends.
     */
    private int upLoadLogType;
    private Thread mThread;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window already exists before super.onCreate, so the status bar is styled before any
        // content is set.
        setStatusBarColor(getResources().getColor(R.color.white));
        setStatusBarTextColor(true);
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Unregistered in onPause when finishing, or in onDestroy otherwise.
        EventBus.getDefault().register(BaseActivity.this);
        // Order matters: subclasses set their content in initViews, so initBackButton and
        // setListeners can then find the views.
        initViews();
        initBackButton();
        setListeners();
        // 如果之前没能完成初始化或其他异常情况，则返回到 splash 页面
        if (RobotApplication.sFlag == -1) {
            protectApp();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every resource this screen loads uses the saved app language
        // rather than the system one.
        String language = LanguageUtil.getAppLanguage(base);
        Locale locale = new Locale(language);
        Configuration configuration = base.getResources().getConfiguration();
        configuration.setLocale(locale);
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    protected void initViews() {

    }

    protected void setListeners() {

    }

    /**
     * Optional: layouts without a title_back view get no back handling, and no exception is
     * thrown.
     */
    protected void initBackButton() {
        ImageView backButton = findViewById(R.id.title_back);

        if (backButton == null) {
            return;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    protected void setTitleName(int namResId) {
        setTitleName(getString(namResId));

    }

    /**
     * Same quiet skip as the back button when the layout has no title_name view.
     */
    protected void setTitleName(String title) {
        TextView titleNameView = findViewById(R.id.title_name);

        if (titleNameView == null) {
            return;
        }

        titleNameView.setText(title);
    }

    /**
     * Queues the splash screen and finishes, then kills this process. All static state, such as
     * mDeviceList and AppCache, is lost with it.
     */
    protected void protectApp() {
        Intent intent = new Intent(this, ActivitySplash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Despite the parameter name, it takes a resolved color value; callers pass getColor(...) or
     * Color.WHITE. It does nothing below API 23.
     */
    protected void setStatusBarColor(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(resId);
        }
    }

    /**
     * Sets or clears only the light-status-bar bit and keeps the other visibility flags. true
     * gives dark icons for light backgrounds.
     */
    protected void setStatusBarTextColor(boolean isDarkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView == null) {
                return;
            }

            int visibility = decorView.getSystemUiVisibility();
            if (isDarkFont) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                visibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            decorView.setSystemUiVisibility(visibility);
        }
    }

    /**
     * Shortcut for a white bar with dark icons, the same look onCreate applies.
     */
    protected void setStatusBarWhite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(Color.WHITE);
            setStatusBarTextColor(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Session identifiers from AppCache are written to the saved state bundle under fixed
        // keys.
        outState.putInt("uid", AppCache.uid);
        outState.putInt("devId", AppCache.devId);
        outState.putInt("did", AppCache.did);
        outState.putString("alia", AppCache.alia);
        outState.putString("sessionId", AppCache.sessionId);
        outState.putString("devsn", AppCache.devsn);
    }

    /**
     * Only "en" and "zh" change the configuration; any other code leaves it unchanged. Views that
     * are already inflated keep their old text until they are recreated.
     */
    public void switchLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (language) {
            case "en":
                config.locale = Locale.ENGLISH;
                resources.updateConfiguration(config, dm);
                break;
            case "zh":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                resources.updateConfiguration(config, dm);
                break;
        }
    }

    @Override
    public void NetMessage(int cmd, int msgType, String JsonData, byte[] object, int len) {
        switch (msgType) {
            case 0:
                NetJsonMessage(cmd, JsonData);
                break;
            case 1:
                NetBinaryMessage(cmd, object, len);
                break;
            case 2:
                NetJsonBinaryMessage(cmd, JsonData, object, len);
                break;
        }
    }

    /**
     * Parses the reply, then runs early checks on cmd 1 results. It resets the native timeout for
     * every cmd except 3002, then acts on cmd 2004, 2018, 3022 and 3990.
     */
    public void NetJsonMessage(int cmd, String JsonData) {
        Gson gson = new Gson();

        try {
            // A malformed reply throws inside Gson, so mResponse becomes null and the method
            // returns before anything else happens.
            mResponse = gson.fromJson(JsonData, Response.class);
        } catch (Exception e) {
            mResponse = null;
            e.printStackTrace();
        }

        if (mResponse == null) {
            return;
        }

        // Result 11001 on cmd 1 sends the cached uid and session back to the native layer.
        if (cmd == 1 && mResponse.getResult() == 11001) {
            NativeCaller.SetUserInfo(AppCache.uid, AppCache.sessionId);
        }

        // 设备控制失败（4401）不做处理
        if (cmd == 1 && mResponse.getResult() == 12006 && mResponse.getInfo().get("request_cmd").getAsInt() == 0x1131) {
            return;
        }

        // 设备控制失败（4217）不做处理
        if (cmd == 1 && mResponse.getResult() == 12006 && mResponse.getInfo().get("request_cmd").getAsInt() == 0x1079) {
            return;
        }

        // Result 10015 clears the saved user, native device info and native user (uid 0, empty
        // session). There is no return afterwards, so the remaining checks and switch still run.
        if (cmd == 1 && mResponse.getResult() == 10015) {
            SharedPreferenceUtil.saveToCache(this, "user_info", "user", "");
            NativeCaller.ClearupDeviceInfo();
            NativeCaller.SetUserInfo(0, "");
            if (this instanceof ActivityLogin) {
                return;
            }

            userKickout();
        }

        // Result 1 ends handling here, before the timeout reset and the cmd switch.
        if (mResponse.getResult() == 1) {
            return;
        }

        // Every cmd except 3002 tells the native handler that the reply arrived.
        if (cmd != 3002) {
            NativeCallerImpl.getInstance().getHandler().sendEmptyMessage(CMD_NOT_TIMEOUT);
        }

        if (mResponse.getResult() != 0 && mResponse.getResult() != 10007 && mResponse.getResult() != 10019) {
            mResponse.getResult();
        }

        switch (cmd) {
            case 2004:
                // The field is copied into a final local because the next message can overwrite
                // mResponse before the posted runnable runs.
                final Response logoutResponse = mResponse;
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (logoutResponse.getResult() == 0) {
                            startLoginActivity();
                        } else {
                            RobotToast.getInstance(mContext).show(getResources().getString(R.string.login_user_logout_failed));
                        }
                    }
                });

                break;
            // Same clearing as result 10015. userKickout itself returns early when this screen is
            // the login screen.
            case 2018:
                SharedPreferenceUtil.saveToCache(this, "user_info", "user", "");
                NativeCaller.ClearupDeviceInfo();
                NativeCaller.SetUserInfo(0, "");
                userKickout();
                break;
            case 3022:
                // Only a successful 3022 reply (result 0) stores the global device settings.
                if (mResponse.getResult() == 0) {
                    getGlobalInfo(mResponse);
                }
                break;
            case 3990:
                // Device info is always cleared. The control-lost dialog is skipped on login,
                // device list, connect and Wi-Fi setup screens, where the user is already choosing
                // a device.
                NativeCaller.ClearupDeviceInfo();
                if (this instanceof ActivityLogin || this instanceof ActivityDeviceList
                        || this instanceof ActivityDeviceConnect200GD || this instanceof ActivityWifiConfig
                        || this instanceof ActivityConfigTip) {
                    return;
                }
                runOnUiThread(() -> {
                    if (!isFinishing()) {
                        showDeviceCtrlDialog();
                    }
                });
                break;
        }
    }

    public void NetBinaryMessage(int cmd, byte[] object, int len) {
        // Binary replies only reset the native timeout; their payload is left to subclasses that
        // override this.
        NativeCallerImpl.getInstance().getHandler().sendEmptyMessage(CMD_NOT_TIMEOUT);
    }

    public void NetJsonBinaryMessage(int cmd, String JsonData, byte[] object, int len) {

    }

    /**
     * Hook called by mHandler when a loading timeout fires, before the toast and dismissal.
     */
    protected void dealTimeOut() {

    }

    /**
     * Hook called for an EventMsg with event id 1, through onEventMsg.
     */
    protected void onTimeout() {

    }

    /**
     * Clears all user_info preferences off the UI thread, then shows the kick-out dialog on it if
     * this screen is still alive.
     */
    protected void userKickout() {
        if (this instanceof ActivityLogin) {
            return;
        }

        //退出到登录界面
        SharedPreferenceUtil.clearShareCache(mContext, "user_info");
        runOnUiThread(() -> {
            if (!isFinishing()) {
                showUserKickOutDialog();
            }
        });
    }

    public void startLoginActivity() {
        // The saved user is blanked even on the login screen. Only other screens go on to open the
        // login screen and finish.
        SharedPreferenceUtil.saveToCache(mContext, "user_info", "user", "");
        if (this instanceof ActivityLogin) {
            return;
        }

        Intent intent = new Intent(mContext, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Resets AppCache before leaving. The toast is posted through the native caller handler with
     * the application context, so it still shows after this screen finishes.
     */
    public void accountExpired() {
        AppCache.init();
        //退出到登录界面
        startLoginActivity();
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                RobotToast.getInstance(mContext).show(getResources().getString(R.string.login_user_expired));
            }
        });
    }

    /**
     * Writes each element of info.devinfo into the "cleanRobot" preferences. All elements use the
     * same keys, so with several devices the last one wins.
     */
    private void getGlobalInfo(Response response) {

        if (response.getInfo().get("devinfo") == null) {
            return;
        }
        if (response.getInfo().get("devinfo") == null) {
            return;
        }
        JsonArray jsonArray = response.getInfo().get("devinfo").getAsJsonArray();
        if (jsonArray.size() <= 0) {
            return;
        }

        // A missing required field such as voiceMode throws and lands in the outer catch, which
        // ends the loop at that element.
        try {
            for (JsonElement jsonElement : jsonArray) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                int voice_mode = jsonObject.get("voiceMode").getAsInt();
                // brokenEnable and is_open are optional and default to 1 when absent.
                int broken_enable = 1;
                if (jsonObject.get("brokenEnable") != null) {
                    broken_enable = jsonObject.get("brokenEnable").getAsInt();
                }

                int quiet_enable = 1;
                if (jsonObject.get("is_open") != null) {
                    quiet_enable = jsonObject.get("is_open").getAsInt();//勿扰模式开关
                }

                int volume = jsonObject.get("volume").getAsInt();
                int eco_mode = jsonObject.get("ecoMode").getAsInt();// ECO模式
                int repeat_clean = jsonObject.get("repeatClean").getAsInt();//重复清扫
                int newVersion = jsonObject.get("newVersion").getAsInt();

                String packageSize = jsonObject.get("packageSize").getAsString();
                String otaPackageVersion = jsonObject.get("otaPackageVersion").getAsString();
                String systemVersion = jsonObject.get("systemVersion").getAsString();
                String store_serverUrl = jsonObject.get("remoteUrl").getAsString();

                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "newVersion", newVersion);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "voiceMode", voice_mode);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "brokenEnable", broken_enable);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "quietEnable", quiet_enable);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "volume", volume);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "ecoMode", eco_mode);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "repeatClean", repeat_clean);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "packageSize", packageSize);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "otaPackageVersion", otaPackageVersion);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "systemVersion", systemVersion);
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "remoteUrl", store_serverUrl);
                String sysVesrsion = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "systemVersion");


                // Optional pairs each get their own try, so a missing begin_time skips only the
                // quiet-hours pair. A missing CarpetTurbo also skips historymap_enable, because
                // both share one try.
                try {
                    int CarpetTurbo = jsonObject.get("CarpetTurbo").getAsInt();
                    int historymap_enable = jsonObject.get("historymap_enable").getAsInt();
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "carpetTurboEnable", CarpetTurbo);
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "historyMapEnable", historymap_enable);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    int quietStart = jsonObject.get("begin_time").getAsInt();
                    int quietEnd = jsonObject.get("end_time").getAsInt();
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "quietStart", quietStart);
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "quietEnd", quietEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays silent on the splash screen and signed-out screens. The dialog cannot be cancelled, so
     * its OK button, which opens login, is the only way out.
     */
    private void showUserKickOutDialog() {
        if (this instanceof ActivitySplash) {
            return;
        }
        if (isNormal(NORMAL_ACTIVITY, this.getClass())) {
            return;
        }
        runOnUiThread(() -> {
            RobotDialog robotDialog = new RobotDialog(BaseActivity.this).builder();
            robotDialog.setTitle(getString(R.string.note))
                    .setMessage(getString(R.string.login_kick_out))
                    .setPositiveButton(getString(R.string.dialog_ok), view -> {
                        startLoginActivity();
                    })
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * OK opens the device list with NEW_TASK and CLEAR_TASK, which removes every screen in the
     * task, this one included.
     */
    private void showDeviceCtrlDialog() {
        if (mDeviceCtrlDialog == null) {
            mDeviceCtrlDialog = new RobotDialog(BaseActivity.this).builder();
            mDeviceCtrlDialog.setCancelable(false);
            mDeviceCtrlDialog.setTitle(getString(R.string.note))
                    .setMessage(getString(R.string.device_ctrl))
                    .setPositiveButton(getString(R.string.ok), view -> {
                        Intent intent = new Intent(mContext, ActivityDeviceList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    });
        }
        if (!mDeviceCtrlDialog.isShowing()) {
            mDeviceCtrlDialog.show();
        }
    }

    protected void startUpdateAppActivity() {
        // A VIEW intent for the update URL, handled by whatever app on the phone opens that link.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(UrlInfo.HTTP_URL_APP_UPDATE);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so when the user returns from another screen, the connection and
        // bridge callbacks point at the visible screen again.
        RobotApplication.getMasterRequest().setOnConnListener(this);
        RobotApplication.getMasterCaller().setOnConnListener(this);
        BridgeService.setMessageCallbackInterface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering only when finishing keeps paused screens lower in the stack receiving
        // events. onDestroy covers screens finished without this path.
        if (isFinishing()) {
            EventBus.getDefault().unregister(BaseActivity.this);
        }
        // Sent on every pause, whether or not a command is pending.
        NativeCallerImpl.getInstance().getHandler().sendEmptyMessage(CMD_NOT_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        // A live thread is interrupted and dropped before the activity is torn down.
        if (mThread != null) {
            if (mThread.isAlive()) {
                mThread.interrupt();
                mThread = null;
            }
        }
        super.onDestroy();
        // Runs through runOnUiThread, which also cancels any pending MSG_TIME_OUT so the timeout
        // cannot fire after destruction.
        dismissLoadingDialog();
        // A screen finished while stopped below another (CLEAR_TOP, CLEAR_TASK) gets no onPause
        // with isFinishing(), so it is let go of here.
        if (EventBus.getDefault().isRegistered(BaseActivity.this)) {
            EventBus.getDefault().unregister(BaseActivity.this);
        }
    }

    protected void showTimeOutLoadingDialog() {
        // Timer first, then dialog. For example, with delay 5000, no dismiss within 5 s triggers
        // dealTimeOut, a network toast and dismissal.
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
        showLoadingDialog();
    }

    protected void showTimeOutLoadingDialog(int delay) {
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, delay);
        showLoadingDialog();
    }

    @Override
    public void onResponse(int cmd, int status, String text) {
        try {
            Gson gson = new Gson();
            CommonRsp commRsp = gson.fromJson(text, CommonRsp.class);
            if (status != 3 && status != 20) {
                if (!TextUtils.isEmpty(commRsp.getService())) {
                    if (commRsp.getService().equals("sweeper-app-user/auth/login_token")) {
                        try {
                            LoginTokenUserInfo loginTokenUserInfo = gson.fromJson(text, LoginTokenUserInfo.class);
                            if (null != loginTokenUserInfo.getResult() && !TextUtils.isEmpty(loginTokenUserInfo.getResult().getId())) {
                                // A non-numeric id throws here and is caught below; the code-9 and
                                // uid check still runs afterwards.
                                int uidTemp = Integer.parseInt(loginTokenUserInfo.getResult().getId());
                                String acountTemp = loginTokenUserInfo.getResult().getData().getUSERNAME();
                                int spUserId = SharedPreferenceUtil.getFromCache(mContext, "user_info", "userId", -1);
                                // Compares the stored userId with AppCache.uid. For example,
                                // stored 42 and cached 57 means another user, so the cached device
                                // list file and mDeviceList are cleared.
                                if (spUserId != -1 && spUserId != AppCache.uid) {
                                    SerializUtil.deleteCacheFile(BaseActivity.this, "deviceList");
                                    if (mDeviceList != null) mDeviceList.clear();
                                }
                                SharedPrefUtil.saveToCache(BaseActivity.this, "user_info", "userId", uidTemp);
                                SharedPrefUtil.saveToCache(BaseActivity.this, "user_info", "acount", acountTemp);
                                // The reply arrives later in getDeviceListResponseJava.
                                getDeviceListJava();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Code 9 or a uid of zero or less means the token is not accepted, and the
                        // user sees the kick-out dialog.
                        if (commRsp.getCode() == 9 || AppCache.uid <= 0) {
                            showUserKickOutDialog();
                        }
                    }
                }
            } else {
                if (status == 20 && !TextUtils.isEmpty(commRsp.getService()) && Objects.equals(commRsp.getService(), "sweeper-app-user/auth/reset_password")) {
                    return;
                }
                runOnUiThread(() -> {
                    if (!isFinishing()) {
                        showUserKickOutDialog();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPushMessage(String topic, String message) {
        // Only the kick_out topic is handled. Without a saved server URL, the session is treated
        // as expired.
        if (TextUtils.equals(topic, "kick_out")) {
            String serverUrlJava = SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "serverUrlJava");
            if (!TextUtils.isEmpty(serverUrlJava)) {
                RobotApplication.getMasterCaller().initMqttNetwork(getApplication(), serverUrlJava);
                RobotApplication.getMasterRequest().initWebSocket(getApplication(), serverUrlJava);
                // Signs in again with the saved token; a token taken by another sign-in gets code 9 (onResponse).
                RobotApplication.getMasterRequest().loginByToken(SharedPrefUtil.getFromCache(mContext, "user_info", "token"),
                        SharedPrefUtil.getFromCache(mContext, "user_info", "userId", -1));
            } else {
                accountExpiredJava();
            }
        }
    }

    //网络请求登录设备列表
    public void getDeviceListJava() {
        // The result comes back through getDeviceListResponseJava.
        RobotApplication.getMasterRequest().getDevideList();
    }

    /**
     * With code 0, the list is parsed and filtered on an io thread and the shared list is replaced
     * on the main thread. Any other code requests the list again at once.
     */
    public void getDeviceListResponseJava(int code, String JsonData) {
        try {
            if (code == 0) {
                Observable.create((ObservableOnSubscribe<List<DeviceInfo>>) emitter -> {
                    Gson gson = new Gson();
                    DeviceInfoList deviceInfoList = gson.fromJson(JsonData, DeviceInfoList.class);
                    // Built here and handed to the main thread, which alone changes mDeviceList.
                    List<DeviceInfo> list = new ArrayList<>();
                    // Entries with robotId zero or less are dropped. For example, ids 5, 0 and 9
                    // give a list of 5 and 9.
                    for (DeviceInfo info : deviceInfoList.getResult()) {
                        if(info.getRobotId()<=0){
                            continue;
                        }
                        LogUtils.i(TAG, "getDeviceListResponseJava--->> " + info);
                        info.parseVersion();
                        list.add(info);
                    }
                    // The filtered list is also saved to the "deviceList" file, the same file
                    // removed when the user changes in onResponse.
                    SerializFileUtil.serializ(list, mContext, "deviceList");
                    emitter.onNext(list);
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> {
                            // Clearing and refilling on the main thread means readers of
                            // mDeviceList on that thread never see a half-built list.
                            mDeviceList.clear();
                            mDeviceList.addAll(item);
                            if (item != null && item.size() != 0) {
                                Log.i(TAG, "getDeviceListResponseJava-->>: " + mDeviceList.toString());
                                for (int i = 0; i < mDeviceList.size(); i++) {
                                    DeviceInfo deviceInfo = mDeviceList.get(i);
                                    Log.i(TAG, "startCheckDevicesjava: ---" + deviceInfo.toString());
                                    String ctrlV = null;
                                    if (deviceInfo.getCtrlVersion() == null) {
                                        ctrlV = deviceInfo.getVersionsInfo().get(0).getCtrlVersion();
                                    } else {
                                        ctrlV = deviceInfo.getCtrlVersion();
                                    }
                                }
                                LogUtils.i(TAG, "update sDevices : " + item.size());
                            }
                        });
            } else {
                getDeviceListJava();
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceListResponseJava: Exception--->>>>>>> " + e);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing on the login screen. Otherwise, on the UI thread, it clears user_info, resets
     * AppCache, shows a toast and opens login.
     */
    public void accountExpiredJava() {
        if (this instanceof ActivityLogin) {
            return;
        }
        runOnUiThread(() -> {
            SharedPrefUtil.clearShareCache(BaseActivity.this, "user_info");
            AppCache.init();
            //退出到登录界面
            RobotToast.getInstance(mContext).show(getResources().getString(R.string.login_user_expired));
            startLoginActivity();
        });
        LogUtils.i(TAG, "accountExpired:   versionCode" + VersionUtil.getVersionCode(BaseActivity.this));
    }

    // 绑定设备的锁定解锁
    public void lockAtDeviceJava(boolean lock, int did) {
        // Uses -1 as the user id when none was saved; that value is sent as is.
        int userId = SharedPrefUtil.getFromCache(BaseActivity.this, "user_info", "userId", -1);
        RobotApplication.getMasterRequest().lockAtDevice(userId, did, lock);
    }

    public void setDefaultDeviceJava(int robotId) {
        // The 10 s loading timeout covers the request; setDeviceDefaultResponseJava closes the
        // dialog when the reply arrives.
        showTimeOutLoadingDialog();
        //设置当前设备为默认设备
        RobotApplication.getMasterRequest().setDeviceDefault(robotId);
    }

    //设置当前设备
    public void setCurrentDeviceJava() {
        // Picks the first device flagged as default and stops there. With no default, AppCache is
        // left unchanged.
        for (DeviceInfo info : mDeviceList) {
            if (info.isDefault()) {
                setCurrentDeviceJava(info);
                break;
            }
        }
    }

    /**
     * Copies the device into AppCache. A null device is ignored.
     */
    public void setCurrentDeviceJava(DeviceInfo device) {
        if (device == null) {
            return;
        }

        LogUtils.i(TAG, "setCurrentDeviceJava device = " + device.toString());

        AppCache.deviceInfo = device;
        AppCache.did = device.getRobotId();
        AppCache.alia = device.getNickname();
        AppCache.deviceType = device.getDeviceType();
        AppCache.produceType = ProductType.fromDeviceType(device.getDeviceType());
        // Version and ctrlVersion fall back to the first versionsInfo entry when the device's own
        // field is null.
        AppCache.version = device.getSoftVersion() != null ? device.getSoftVersion() : device.getVersionsInfo().get(0).getVersionName();
        AppCache.devsn = device.getSn();
        AppCache.ctrlVersion = device.getCtrlVersion() == null ? device.getVersionsInfo().get(0).getCtrlVersion() : device.getCtrlVersion();

    }

    public void setDeviceDefaultResponseJava(int code, String json) {
        // Every reply closes the dialog, whether result is true or false and whatever the code. If
        // parsing throws, the dialog stays until the 10 s timeout closes it.
        try {
            if (code == 0) {
                JSONObject dataObject = new JSONObject(json);
                boolean result = (boolean) dataObject.get("result");
                if (!result) {
                    dismissLoadingDialog();
                    return;
                }
            }

            dismissLoadingDialog();
        } catch (Exception e) {
            Log.e(TAG, "setDeviceDefaultResponseJava:--->>. " + e);
        }
    }

    public void getDeviceStatusJava(int did) {
        RobotApplication.getMasterRequest().getDeviceStatus(did);
    }

    /**
     * Matches on the exact class name, so a subclass of a listed screen does not count as listed.
     * An empty array gives false.
     */
    public static boolean isNormal(Class[] normalClazz, Class nowClass) {
        boolean result = false;
        for (Class tempClazz : normalClazz) {
            if (tempClazz.getName().equals(nowClass.getName())) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMsg(EventMsg msg) {
        // Only event id 1 is handled; other ids are ignored.
        switch (msg.getEventId()) {
            case 1:
                onTimeout();
                break;
        }
    }

    protected void showLoadingDialog() {
        // Runs on the UI thread and is skipped while finishing. If building or showing throws, the
        // dialog is dropped so the next call rebuilds it.
        runOnUiThread(() -> {
            try {
                if (isFinishing()) {
                    return;
                }
                if (mLoadingDialog == null) {
                    mLoadingDialog = new Dialog(this, R.style.CustomProgressDialog);

                    View view = LayoutInflater.from(this).inflate(R.layout.loading, null);
                    ImageView loadingImage = view.findViewById(R.id.loading_image);
                    loadingImage.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_anim));
                    mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Not cancelable, so only dismissLoadingDialog or the timeout closes it.
                    mLoadingDialog.setCancelable(false);
                }
                mLoadingDialog.show();
            } catch (Exception exception) {
                this.mLoadingDialog = null;
                exception.printStackTrace();
            }
        });
    }

    protected void dismissLoadingDialog() {
        runOnUiThread(() -> {
            // Cancels the pending timeout even when no dialog is showing, so an early reply stops
            // the timer.
            mHandler.removeMessages(MSG_TIME_OUT);
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        });
    }


    //输入框离开键盘
    protected boolean isShouldHideKeyBord(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            //输入框的左上角XY坐标
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    protected void hideSoftInput(IBinder token) {
        // A null token, meaning no focused window, is ignored.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, 0);
        }
    }

    protected void showSoftInput(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED is used so the keyboard opens even when the system would not show it by
            // itself.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogMessage logMessage) {
        try {
            String tag = logMessage.getTag();
            // Every registered screen gets these events. Upload tags run only on the listed screen
            // types, so other screens ignore them.
            switch (tag) {
                case "run_log_message":
                    String message = logMessage.getMessage();
                    int dataType = logMessage.getDataType();

                    // Run-log lines are stored through the application instance whatever screen is
                    // showing.
                    RobotApplication.getInstance().InsertLog(message, dataType);
                    break;
                case "up_load_message":
                    if ((BaseActivity.this instanceof ActivitySplash || BaseActivity.this instanceof ActivityDeviceConnect200GD)) {
                        upLoadLogType = logMessage.getDataType();
                        upLoadAllLog();
                    }
                    break;
                case "manual_upload_message": //手动上传日志
                    if (BaseActivity.this instanceof ActivityAbout || BaseActivity.this instanceof ActivityConnectError) {
                        upLoadLogType = logMessage.getDataType();
                        upLoadAllLog();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upLoadAllLog() {
        // Lists files in the private "uploadLog" directory. Files with data are uploaded along
        // with their index; empty files are deleted or, for type 1, may just close the dialog.
        List<File> filesList = FileU.getFiles(getDir("uploadLog", Context.MODE_PRIVATE).getAbsolutePath());

        Log.i(TAG, "getLogMessage8: ---->>>" + filesList.size());
        allLogSize = filesList.size();
        if (filesList.size() > 0) {
            for (int i = 0; i < filesList.size(); i++) {
                File logFile = filesList.get(i);
                if (logFile.length() > 0) {
                    upLoadLog(logFile, logFile.getName(), upLoadLogType, SharedPrefUtil.getFromCache(BaseActivity.this, "user_info", "token"), i);
                } else {
                    if (upLoadLogType == 1) {
                        // A lone empty file with type 1 means there is nothing to send, so the
                        // dialog waiting for the upload is closed.
                        if (filesList.size() == 1) {//只有一个空文件时不上传，直接关闭等待框
                            dismissLoadingDialog();
                        } else {//删除空日志文件
                            deleteLogFile(logFile.getPath());
                        }
                    } else {
                        // For other types, the file currently being written, named by runLogName,
                        // is kept even when empty.
                        if (!TextUtils.isEmpty(MessageLogManager.runLogName)) {
                            if (!logFile.getName().equals(MessageLogManager.runLogName)) {//保留当前正在写入的日志文件
                                deleteLogFile(logFile.getPath());
                            }
                        } else {//当前日志文件名为空时，直接删除空日志文件
                            deleteLogFile(logFile.getPath());
                        }
                    }
                }
            }
        } else {
            // With no files at all, only type 1 has a dialog to close.
            if (upLoadLogType == 1) {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Step one: the raw file is posted to the file store with the user token. On code 0, the
     * returned path is appended to the base URL and passed to upload with the same position.
     */
    public void upLoadLog(File file, String fileName, int dataType, String token, int mPosition) {
        OkHttpClient okHttpClient = new OkHttpClient();
        if (file != null) {
            RequestBody requestBody = RequestBody.create(null, file);
            String url = Constants.HTTP_URL_LOG_REPORT + "/shared-platform/fdfs/upload?bucket=app-android&group=sweeper&name=" + fileName;
            Log.d("onResponse", "upLoadLogurl=" + url);

            Request fileRequest = new Request.Builder()
                    .url(url)
                    .addHeader("authorization", token)
                    .addHeader("traceId", String.valueOf(System.currentTimeMillis()))
                    .post(requestBody)
                    .build();
            LogUtils.i(TAG, "setUserIcon: url: " + fileRequest.url());

            // Derived from the default client with a 20 s read timeout for large files.
            OkHttpClient okHttpClientB = okHttpClient.newBuilder()
                    .readTimeout(20000, TimeUnit.MILLISECONDS)
                    .build();
            Call call = okHttpClientB.newCall(fileRequest);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("info", "upLoadLogonResponseonFailure==" + e.getMessage());
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    String value = response.body().string();
                    try {
                        Log.d("upLoadLogonResponse", value);
                        if (!TextUtils.isEmpty(value)) {
                            HttpRsp httpRsp = new Gson().fromJson(value, HttpRsp.class);
                            if (httpRsp.getCode() == 0) {
                                String fileUrl = Constants.HTTP_URL_LOG_REPORT + httpRsp.getResult();
                                upload(fileUrl, file.getPath(), dataType, mPosition);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Step two: a JSON report is posted with the file URL, phone model, Android version, device
     * serial number, type and user. After the last position, a new log file is started.
     */
    private void upload(String url, String file, int dataType, int allPosition) {

        LogUtils.i(TAG, "uploadonResponseDATA -> code : " + url);

        String userName = SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "mobile");
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //设置超时
        mOkHttpClient = mOkHttpClient.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("systemVers", Build.VERSION.RELEASE);//系统版本
            jsonObject.put("sn", AppCache.devsn);//设备sn
            // Time in seconds, not milliseconds.
            jsonObject.put("time", System.currentTimeMillis() / 1000);//系统时间
            jsonObject.put("type", dataType);
            jsonObject.put("content", url);//日志文件链接
            jsonObject.put("username", userName);//当前登录用户
            jsonObject.put("projectType", "android-conoco2_robot");//当前的项目
            jsonObject.put("phoneMode", "Android_" + Build.MODEL);//手机型号
            jsonObject.put("appVers", "1.1.1");//手机app版本号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(mediaType, String.valueOf(jsonObject));

        String s = "YOUR_LOG_REPORT_SALT" + "#" + userName;

        // The authorization header carries the MD5 of a fixed prefix joined to the saved mobile
        // number by '#', so it changes only when the user changes.
        String newToken = MD5Util.getMD5String(s.getBytes());
        Request request = new Request.Builder()
                .url(Constants.HTTP_URL_LOG_REPORT + "/sweeper-report/app/log")
                .addHeader("factoryId", SharedPreferenceUtil.getFromCache(BaseActivity.this, "cleanRobot", "factoryIdSF", "1007"))
                .addHeader("traceId", String.valueOf(System.currentTimeMillis()))
                .addHeader("authorization", "#KEY#" + newToken)
                .addHeader("username", userName + "")
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.i(TAG, "uploadonFailure -> values : " + e.getMessage());
                // Positions count every listed file, including skipped empty ones. For example,
                // three files give allLogSize 3, so position 2 ends the run. If the last listed
                // file was empty, no upload carries that position.
                if (allPosition == allLogSize - 1) {
                    MessageLogManager.creatLogFile(BaseActivity.this, upLoadLogType);//上传完毕后生成新文件
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                int code = response.code();
                String value = response.body().string();
                LogUtils.i(TAG, "uploadonResponse -> code : " + code + ", " + value);
                // A rejected upload keeps the file for the next one.
                if (response.isSuccessful()) {
                    deleteLogFile(file);
                }
                // After a response, a new log file is created only for type 1. After a failure, it
                // is created for any type.
                if (upLoadLogType == 1) {
                    if (allPosition == allLogSize - 1) {
                        MessageLogManager.creatLogFile(BaseActivity.this, upLoadLogType);//上传完毕后生成新文件
                    }
                }
            }
        });
    }

    /**
     * Ignores an empty path or a missing file, and does not check whether the deletion succeeded.
     */
    private void deleteLogFile(String allFilesName) {
        if (!TextUtils.isEmpty(allFilesName)) {
            File deleteFile = new File(allFilesName);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
    }
}
