/*
 * Walks the phone through putting a device onto the home Wi-Fi. It finds the device's access point
 * (an SSID starting with LDSC8), joins it, and sends the Wi-Fi name, password, server host, port
 * and bind key through NativeCaller. It then waits for the device to bind to the account. Blocking
 * scan and connect loops run on RxJava io threads and report on the main thread, and mHandler
 * turns numbered messages into toasts, log lines, the Android Q connect step and the 90 s timeout.
 * The device reply arrives in ApConfigMessage, and two threads then release the phone from that
 * network. Success arrives as EventMsg 3; failures end in startConnectErrorActivity.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.EventMsg;
import com.quadanex.cleanrobot.database.RobotHandler;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.dialog.WifiListDialog;
import com.quadanex.cleanrobot.manager.ApLinkMgr;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.NativeCallerImpl;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.CheckNetWork;
import com.quadanex.cleanrobot.utils.NetworkUtil;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.networkmqtt.caller.ProductType;
import com.quadanex.robotsdk.conn.bean.LogMessage;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.rsp.DeviceInfo;
import com.quadanex.robotsdk.conn.rsp.DeviceNetWorkConfigRsp;
import com.quadanex.robotsdk.utils.Constants;
import com.mivevo.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * desc   : 设备扫描AP界面
 */
public class ActivityDeviceConnect200GD extends BaseActivity implements BridgeService.ApConfigCallback {
    public static final String TAG = "Robot/AcDeviceConnect";

    /**
     * Message code routed to connectTimeOut. It is armed with sendEmptyMessageDelayed when a
     * connect attempt starts, and removed when the device answers, on success, on exit and on the
     * error screen.
     */
    private static final int MSG_TIME_OUT = 0;

    /**
     * 90000 ms, that is 90 seconds counted from each arming.
     */
    private static final int TIME_OUT = 90000;
    /**
     * Message code for the Android Q path: msg.obj carries the joined SSID, which mHandler passes
     * to nextConnectAPForQ.
     */
    public static final int CONNECT_DEVICE_WIFI_SUCCESS = 2;

    private RelativeLayout mManuallyLayout;
    private RelativeLayout mAutoLayout;
    private ImageView mConnectingImage;
    private ImageView mSendingMessageImage;
    private ImageView mRobotConnectWifiImage;
    private ImageView mRobotConnectAppImage;
    private TextView mSendingMessageText;
    private TextView mRobotConnectWifiText;
    private TextView mRobotConnectAppText;
    private Button mConnectButton;
    private TextView mDeviceSsidText;
    private TextView mCurrentSsidText;
    private Disposable mDisposable;
    private NetworkUtil mNetworkUtil;

    /**
     * Text shown in mTvLogInfo; each entry is inserted at index 0, so the newest line is on top.
     */
    private StringBuilder mConfigNetLog = new StringBuilder();
    /**
     * Unique LDSC8 SSIDs from the latest scan round; getDeviceAp clears and refills it, and the
     * Wi-Fi list dialog is built on this same list.
     */
    private List<String> mSsidList = new ArrayList<>();
    private WifiListDialog mWifiListDialog;
    private boolean mAddDeviceStatus = false;
    private boolean mTimerBool = true;
    /**
     * Set when this screen opens system Wi-Fi settings, so that onResume checks the phone's
     * network on return.
     */
    private boolean mIsGotoSettings = false;
    private int mOldNetWorkId = -1;
    // 0:二维码扫码，1：手动输入
    private int mConnectMode = 0;
    private int mDeviceType;
    private boolean mGetRobotInfo = true;
    /**
     * Set by event 3 before showSuccessView; once true, connectTimeOut does nothing.
     */
    private boolean mIsConfigSuccess;
    private boolean mLockDevice = false;
    private boolean mLoginServer = false;
    private boolean mOnline = false;

    /**
     * Supplies bindKey in initViews and runs bindConfirm after the device replies.
     */
    private ApLinkMgr mgr;
    private int robotID;

    /**
     * runCheckAppConnect keeps the visibility checker alive and runStopApConnect keeps the resend
     * loop alive; discountDeviceWifi and onDestroy clear both.
     */
    private boolean runCheckAppConnect;
    private boolean runStopApConnect;
    /**
     * Native calls sent by the resend loop since the last release; at 8 or more the checker
     * releases the device network.
     */
    private int stopCommandCount;

    private String mServer;
    private TextView mTvLogInfo;
    /**
     * Read from shared preferences in initViews; when true, progress lines are also shown on
     * screen.
     */
    private boolean isOpenLog;
    private String mLogText;

    /**
     * Home Wi-Fi name and password, filled by initSocket and empty before it; both go into the
     * error-report string.
     */
    private String wifi_name = "", wifi_pwd = "";
    /**
     * Device MAC, "nil" until ApConfigMessage parses one.
     */
    private String mac = "nil";
    private String deviceSN;
    private String ctrlVersion = "";

    /**
     * Timestamps uploaded with the error report: mTime0 at screen start, mTime1 at the device
     * reply, mTime2 when the release threads start, mTime3 at bind success and mTime4 at failure.
     */
    private long mTime0, mTime1, mTime2, mTime3, mTime4;

    /**
     * SSID of the device access point being joined, set by connectDeviceAp or the Q handler
     * message; the visibility checker compares scan results against it and it becomes the device
     * nickname.
     */
    private String currApSSID = "";
    /**
     * Loop conditions for the connect and scan loops; onDestroy clears both, so running io loops
     * stop after their current round.
     */
    private boolean isConnectDevice = true;
    private boolean isScanDevAP = true;
    private View title_back;
    /**
     * 二维码扫描的ssid，密码， 服务器地址
     */
    private String ssid_, password_, server_;
    private int port_;
    /**
     * Target SDK of this app; together with Build.VERSION.SDK_INT it picks the Q or legacy connect
     * path and the release method.
     */
    private int sdkVersion;
    private String mCommLogText; //交互过程记录
    /**
     * Start of the current scan; countTime reports the milliseconds elapsed since then in the step
     * logs.
     */
    private long scanStartTime;  //时间记录
    /**
     * Dispatches on msg.what. The numbered codes are posted by the loops in this class: 4949 when
     * scan round 30 finds nothing, 4950 when the scan finds a device, 4951 for each resend, 4952
     * every fifth empty scan round, and 4953 at connect try 40.
     */
    private WeakHandler mHandler = new WeakHandler(msg -> {
        LogUtils.i(TAG, "handleMessage : " + msg);
        if (msg.what == MSG_TIME_OUT) {
            LogUtils.i(TAG, "handleMessage : MSG_TIME_OUT");
            connectTimeOut();
        } else if (msg.what == CONNECT_DEVICE_WIFI_SUCCESS) {
            // Android Q 连接设备热点
            currApSSID = (String) msg.obj;
            nextConnectAPForQ(currApSSID);
        } else if (msg.what == 4949) {
            RobotToast.getInstance(ActivityDeviceConnect200GD.this).show(getString(R.string.please_check_device_led_flashing));
        } else if (msg.what == 4950) {

            // Logs the SSIDs the scan found; only posted when at least one was found.
            if (isOpenLog) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvLogInfo.setText(mConfigNetLog.insert(0, Utils.getLogTime() + "获取设备ssid:" + mSsidList.toString() + "\n"));
                    }
                });
            }
            EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "获取设备ssid:" + mSsidList.toString() + "\n", 2));

        } else if (msg.what == 4951) { //发送设备断开指令

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isOpenLog) {
                        mTvLogInfo.setText(mConfigNetLog.insert(0, Utils.getLogTime() + "发送设备断开指令\n"));
                    }
                    EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "发送设备断开指令\n", 2));
                }
            });

        } else if (msg.what == 4952) {
            // The restart sleeps, so it runs off the main thread.
            Schedulers.io().scheduleDirect(() -> refreshPhoneWifiList());
        } else if (msg.what == 4953) {
            RobotToast.getInstance(ActivityDeviceConnect200GD.this).show(getString(R.string.please_manual_connect_wifi));
        } else if (msg.what == 4){  //轮询服务器
            // msg.obj carries the server poll result text that is logged.
            final String loopServerLog = (String) msg.obj;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isOpenLog) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvLogInfo.setText(mConfigNetLog.insert(0, Utils.getLogTime() + "轮询服务器结果:" + loopServerLog + "\n"));
                            }
                        });
                    }
                    EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "轮询服务器结果:" + loopServerLog + "\n", 2));
                }
            });
        }
        return false;
    });

    @Override
    protected void initViews() {
        // This is the app's target SDK, not the device's API level.
        sdkVersion = getApplicationInfo().targetSdkVersion;

        Log.i(TAG, "lockAtDeviceResponse: Exception: " + AppCache.produceType);
        LogUtils.i(TAG, "网络状态-0: " + CheckNetWork.isNetwork(this));

        // bindKey must be read here, before initSocket sends it to the device.
        mgr = new ApLinkMgr(this, AppCache.uid);
        bindKey = mgr.getBindKey();

        setStatusBarColor(getResources().getColor(R.color.theme_white));
        setContentView(R.layout.activity_device_connect_200_gd);
        setTitleName(getString(R.string.device_config_network));
        mLogText = "startClickWIfiButton>\n" + mLogText;
        // Start of the attempt, the first timestamp in the uploaded timing report.
        mTime0 = System.currentTimeMillis();
        mManuallyLayout = findViewById(R.id.device_connect_manually_layout);
        mAutoLayout = findViewById(R.id.device_connect_auto_layout);
        mConnectingImage = findViewById(R.id.device_connecting_image);
        mSendingMessageImage = findViewById(R.id.device_sending_message_image);
        mRobotConnectWifiImage = findViewById(R.id.device_robot_connect_wifi_image);
        mRobotConnectAppImage = findViewById(R.id.device_robot_connect_app_image);
        mSendingMessageText = findViewById(R.id.device_sending_message_text);
        mRobotConnectWifiText = findViewById(R.id.device_robot_connect_wifi_text);
        mRobotConnectAppText = findViewById(R.id.device_robot_connect_app_text);
        mConnectButton = findViewById(R.id.device_connect_button);
        title_back = findViewById(R.id.title_back);
        mDeviceSsidText = findViewById(R.id.device_connecting_ssid);
        mCurrentSsidText = findViewById(R.id.device_current_ssid_text);
        mTvLogInfo = findViewById(R.id.tv_log_info);
        isOpenLog = SharedPreferenceUtil.getFromCache(this, "robot_communication_log", "robot_communication_log", false);
        mNetworkUtil = new NetworkUtil(mContext);
        mOldNetWorkId = mNetworkUtil.getNetWorkId();
        // 获取二维码类型
        Intent intent = getIntent();
        // connect_mode picks QR (0) or manual (1); connect_device_typw is passed on to the error
        // screen.
        if (intent != null) {
            mConnectMode = intent.getIntExtra("connect_mode", 0);
            mDeviceType = intent.getIntExtra("connect_device_typw", 0);
        }
        // Manual mode shows the phone's current SSID and waits for the button; QR mode starts
        // scanning at once.
        if (mConnectMode == 1) {
            // 手动输入
            mManuallyLayout.setVisibility(View.VISIBLE);
            mAutoLayout.setVisibility(View.GONE);
            mCurrentSsidText.setText(mNetworkUtil.getSSID());
        } else {
            mManuallyLayout.setVisibility(View.GONE);
            mAutoLayout.setVisibility(View.VISIBLE);
            if (isOpenLog) {
                mTvLogInfo.setText(mConfigNetLog.insert(0,Utils.getLogTime() +  "开始配网\n"));
            }
            EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "开始配网\n", 2));
            // step1 步骤开始
            startStep(1);
            // 扫描设备热点
            scanDeviceAp();
        }

        LogUtils.i(TAG, "initSocket -> serverUrl : " + SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "serverUrlJava"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only acts when returning from settings opened by this screen; the flag is cleared first,
        // so a later resume does not repeat the check.
        if (mIsGotoSettings) {
            mIsGotoSettings = false;
            // 扫描设备热点
            if (mNetworkUtil.getSSID().startsWith("LDSC8")) {
                connectDevice();
            } else {
                showDialogConfigFail();
            }
        }
    }

    @Override
    protected void setListeners() {
        mConnectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_connect_button) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            mIsGotoSettings = true;
        }
    }

    /**
     * 搜索机器人的热点
     */
    private void scanDeviceAp() {
        // Reset here so that countTime measures from this scan, including rescans started from the
        // list dialog.
        scanStartTime = System.currentTimeMillis();
        LogUtils.i(TAG, "1、scanDeviceAp time=" + countTime());
        // Blocking scan loop on an io thread; each round waits at least 2 s inside getDeviceAp. It
        // stops at the first round that finds any SSID, or after round 46. Example: with no device
        // nearby it runs 46 rounds, about 92 s of waiting, and emits 0.
        mDisposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            // 刷新wifi状态
            refreshPhoneWifiList();
            int count = 0, size = 0;
            while (isScanDevAP) {
                count++;
                // 开始搜索设备的热点
                size = getDeviceAp();
                if (count % 5 == 0 && size == 0) {
                    // 刷新手机Wifi列表
                    mHandler.sendEmptyMessage(4952);
                }
                if (size == 0 && count == 30) {
                    mHandler.sendEmptyMessage(4949);
                }
                // 搜索到设备：size>0,   45次后停止搜索
                if (size > 0 || count > 45) {
                    break;
                }
            }
            LogUtils.i(TAG,  "2、getDeviceAp size : " + size + " time=" + countTime());
            // Emits only the last round's count, which equals mSsidList.size() at that point.
            emitter.onNext(size);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apCount -> {
                    // 0 opens the error screen, 1 joins that SSID at once, and more than 1 lets
                    // the user pick.
                    if (apCount > 0) {
                        mHandler.sendEmptyMessage(4950);
                    }
                    if (apCount == 0) {
                        // 连接错误之后显示出来的界面
                        startConnectErrorActivity(mConnectMode);
                    } else if (apCount == 1) {
                        // 只有一个热点，直接连接
                        connectDeviceAp(mSsidList.get(0));
                    } else {
                        // 多个热点，让用户选择
                        LogUtils.i(TAG, "2.1、found more device ap time=" + countTime());
                        showWifiListDialog();
                    }
                });
    }

    /**
     * 重启手机wifi以刷新扫描结果
     */
    private void refreshPhoneWifiList() {
        LogUtils.i(TAG,  "1.1、刷新wifi状态");
        // Only on API 28 and later: Wi-Fi is switched off, switched on after 2 s, and set on again
        // after 1 s more. The 3 s of sleeps block the calling thread, so callers run this off the
        // main thread.
        if (Build.VERSION.SDK_INT >= 28 ) {
            mNetworkUtil.setWifiEnabled(false);
            sleepCurrentThread(2000);
            mNetworkUtil.setWifiEnabled(true);
            sleepCurrentThread(1000);
            mNetworkUtil.setWifiEnabled(true);
        }
    }

    /**
     * 连接搜索的热点
     *
     * @param deviceAp 机器人AP的热点
     */
    private void connectDeviceAp(final String deviceAp) {
        // Stored for the visibility check and for the nickname set when the device answers.
        currApSSID = deviceAp;
        if (isOpenLog) {
            mTvLogInfo.setText(mConfigNetLog.insert(0, Utils.getLogTime() + "开始连接设备ssid\n"));
        }
        EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "开始连接设备ssid\n", 2));
        // Hands mHandler to NetworkUtil. When both SDK values are 29 or more, this method starts
        // no loop itself; the next step is the CONNECT_DEVICE_WIFI_SUCCESS message that carries
        // the joined SSID.
        mNetworkUtil.setDeviceWifi(this,currApSSID,"",mHandler,sdkVersion);
        LogUtils.i(TAG,  "3、start connectDeviceAp :" + deviceAp + " time=" + countTime());
        // Legacy path for API below 29: nextConnectAP adds the network itself.
        if (Build.VERSION.SDK_INT <29 ) {
            nextConnectAP(currApSSID);
        }
        // Also legacy for a newer device running an app that targets below 29; together the two
        // checks cover every case except both values at 29 or more.
        if (Build.VERSION.SDK_INT >=29 && sdkVersion < 29) {
            nextConnectAP(currApSSID);
        }
    }

    /**
     * The network request was already made by setDeviceWifi, so this only arms the 90 s timeout
     * and polls the phone's SSID every 800 ms until it matches deviceAp. Try 40 shows a toast
     * asking for a manual connect. After 61 tries (60 sleeps, about 48 s) it gives up and the main
     * thread opens the error screen. On a match, connectDevice runs from this io thread.
     */
    private void nextConnectAPForQ(final String deviceAp) {
        // 设置超时
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);

        // 循环去连接
        mDisposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {

            int result = 0;
            int count = 0;

            while (isConnectDevice) {
                count++;
                //循环查询手机当前的ssid
                String ssid = mNetworkUtil.getSSID();
                LogUtils.i(TAG, "Try connect device Ap : ssid=" + ssid+",deviceAp=="+deviceAp);
                EventBus.getDefault().post(new EventMsg(5, ssid));
                // TextUtils.equals is exact, so the SSID that NetworkUtil reports must be spelled
                // as in the scan results.
                if (TextUtils.equals(ssid, deviceAp)) {
                    EventBus.getDefault().post(new EventMsg(6, deviceAp));
                    LogUtils.i(TAG, "Connected device Ap : " + deviceAp);
                    result = 1;
                    // connectDevice only subscribes its own io chain, so the loop is not blocked;
                    // that chain replaces mDisposable.
                    connectDevice();//发送wifi信息到设备
                    break;
                }

                //连接超过40次弹出提示
                if (count == 40) {
                    mHandler.sendEmptyMessage(4953);
                }

                // 连接超过60次就进入连接失败界面
                if (count > 60) {
                    break;
                }
                sleepCurrentThread(800);
            }

            if (result == 0) {
                LogUtils.i(TAG, "Can not connect " + deviceAp);
                emitter.onNext(0);
            } else {
                emitter.onNext(1);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    switch (result) {
                        case 0:
                            startConnectErrorActivity(mConnectMode);
                            break;
                        case 1:
                            mDeviceSsidText.setText(currApSSID);
                            break;
                    }
                });
    }

    /**
     * Legacy path: adds a Wi-Fi configuration for deviceAp, then polls like nextConnectAPForQ (800
     * ms apart, toast at try 40, gives up after try 61). If addNetwork fails, no polling happens
     * and the error screen opens at once.
     */
    private void nextConnectAP(final String deviceAp){

        // 设置超时
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);

        // 循环去连接
        mDisposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            boolean networkAdded = mNetworkUtil.addNetwork(mNetworkUtil.createWifiConfiguration(deviceAp));
            LogUtils.i(TAG, "addNetwork result : " + networkAdded);
            int result = 0;
            int count = 0;
            if (networkAdded) {
                while (isConnectDevice) {
                    count++;

                    //循环查询手机当前的ssid
                    String ssid = mNetworkUtil.getSSID();
                    LogUtils.i(TAG, "Try connect device Ap : ssid=" + ssid+",deviceAp=="+deviceAp);
                    EventBus.getDefault().post(new EventMsg(5, ssid));
                    if (TextUtils.equals(ssid, deviceAp)) {
                        EventBus.getDefault().post(new EventMsg(6, deviceAp));
                        LogUtils.i(TAG, "Connected device Ap : " + deviceAp);
                        result = 1;
                        connectDevice();//发送wifi信息到设备
                        break;
                    }
                    // 连接超过40次弹出提示
                    if (count == 40) {
                        mHandler.sendEmptyMessage(4953);
                    }

                    // 连接超过60次就进入连接失败界面
                    if (count > 60) {
                        break;
                    }
                    sleepCurrentThread(800);
                }
            }
            if (result == 0) {
                LogUtils.i(TAG, "Can not connect " + deviceAp);
                emitter.onNext(0);
            } else {
                emitter.onNext(1);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    switch (result) {
                        case 0:
                            startConnectErrorActivity(mConnectMode);
                            break;
                        case 1:
                            mDeviceSsidText.setText(deviceAp);
                            break;
                    }
                });

    }

    /**
     * 发送wifi信息到设备
     */
    private void connectDevice() {
        LogUtils.i(TAG,  "4、send wifi info to device time=" + countTime());
        NativeCaller.SetCallbackContext(mContext);
        // Registers this activity as BridgeService's ApConfigCallback before sending, so the
        // device reply reaches ApConfigMessage; onDestroy unregisters it.
        BridgeService.setApConfigCallbackInterface(this);
        // On an io thread: reads the home network extras from the launching intent, checks that
        // the phone is on an LDSC8 network, then sends through initSocket. Result -1 shows the
        // failure dialog. In manual mode, 1 is emitted first so the main thread arms the timeout
        // and switches to the step view.
        mDisposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            Intent intent = getIntent();
            // With no intent, nothing is emitted and nothing is sent.
            if (intent == null) {
                return;
            }
            String ssid = intent.getStringExtra("ssid");
            String password = intent.getStringExtra("password");
            String address = intent.getStringExtra("sLocalIp");
            // 数据校验
            String phoneSsid = mNetworkUtil.getSSID();
            // An empty SSID, or one without the prefix, means the phone is not on the device
            // network, so sending is skipped.
            if (TextUtils.isEmpty(phoneSsid) || !phoneSsid.startsWith("LDSC8")) {
                LogUtils.i(TAG, "qr_code is error");
                emitter.onNext(-1);
                return;
            }
            // 如果是手动输入的地址，则需要连接代码段
            if (mConnectMode == 1) {
                emitter.onNext(1);
            }
            initSocket(ssid, password, address);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    switch (result) {
                        case -1:
                            showConfigFailDialog();
                            break;
                        case 1:
                            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
                            mManuallyLayout.setVisibility(View.GONE);
                            mAutoLayout.setVisibility(View.VISIBLE);
                            // step1 步骤开始
                            startStep(1);
                            break;
                        default:
                            break;
                    }
                });
    }

    /**
     * Read from ApLinkMgr in initViews and sent with every native configuration call.
     */
    private String bindKey;

    // 发送wifi信息
    private void initSocket(String ssid, String password, String address) {

        LogUtils.i(TAG, "initSocket  ssid ： " + ssid + "，password : " + "******" + "，AppCache.uid ： " + AppCache.uid + ", address : " + address);

        // Keeps the home network name and password for the error report. The configured server URL
        // is then mapped to a host and port, and everything is sent through
        // NativeCaller.ApModeOfGD with final argument 1.
        mCommLogText = "连接wifi:"+ssid+",password: "+password +"\n";

        wifi_name = ssid;
        wifi_pwd = password;
        String server_url = SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "serverUrlJava");
        LogUtils.i(TAG, "initSocket -> serverUrl : " + server_url);
        String server;
        int port;
        // The cached URL must be non-null, because a switch on a null String throws
        // NullPointerException. Most known URLs map to their host with port 8005, one keeps port
        // 8001, and any other URL sends an empty host with port 8005.
        switch (server_url) {
            case "https://ota.robot-cloud.example:8001":
                server = "ota.robot-cloud.example";
                port = 8005;
                break;
            case "https://partner-ota.robot-cloud.example:8001":
                server = "partner-ota.robot-cloud.example";
                port = 8005;
                break;
            case "https://eu-ota.robot-cloud.example:8001":
                server = "eu-ota.robot-cloud.example";
                port = 8005;
                break;
            case "https://test-web.robot-cloud.example:8001":
                server = "test-web.robot-cloud.example";
                port = 8005;
                break;
            case "http://172.18.39.251:8001":
                server = "172.18.39.251";
                port = 8001;
                break;
            default:
                server = "";
                port = 8005;
                break;
        }


        LogUtils.i(TAG, "initSocket  ssid ： " + ssid + "，password : " + "******" + "，AppCache.uid ： " + AppCache.uid + ", server : " + server + ", port : " + port);
        // Only the first call fills these; later calls keep the first values, which the resend
        // loop in startCheckApVisibilityAndStop reuses.
        if(ssid_ == null){
            ssid_ = ssid;
            password_ = password;
            server_ = server;
            port_ = port;
        }
        // Effectively final copies, so the Runnable below can capture them.
        String s_server = server;
        int s_port = port;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final String logMessage = "与设备建立长连接:initSocket  ssid ： " + ssid + "，password : " + "******" + "，AppCache.uid ： " + AppCache.uid + ", server : " + s_server + ", port : " + s_port+", bindKey:"+bindKey + "\n" ;

                if (isOpenLog) {
                    mTvLogInfo.setText(mConfigNetLog.insert(0, Utils.getLogTime() + logMessage));
                }
                EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + logMessage, 2));
            }
        });




        // Final argument 1 here; the resend loop makes the same call with 0.
        NativeCaller.ApModeOfGD(ssid, password, AppCache.uid, "", s_server, s_port, bindKey, 1);


    }

    /**
     * APConfig 配网回调
     *
     * @param rs_cmd 返回状态
     * @param data   数据
     */
    @Override
    public void ApConfigMessage(int rs_cmd, String data) {
        // Device reply handler. It marks step 2 and parses the JSON into DeviceNetWorkConfigRsp.
        // Serial and MAC are cached in AppCache and on this screen, and the device is named after
        // its access point. It then starts the release threads, asks ApLinkMgr to confirm the
        // binding and cancels the 90 s timeout.
        LogUtils.i(TAG,  "5、receive ApConfigMessage -> rs_cmd : " + rs_cmd + "  data : " + data + " time=" + countTime());
        mTime1 = System.currentTimeMillis();

        // Step 2 is shown even if the reply then fails to parse.
        runOnUiThread(()->{
            // step2 步骤
            startStep(2);
        });

        final String deviceNetInfo = data;

        try {
            DeviceNetWorkConfigRsp apConfigRsp = new Gson().fromJson(data, DeviceNetWorkConfigRsp.class);
            // Gson returns null for empty input; then nothing below runs and the timeout stays
            // armed.
            if (apConfigRsp == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isOpenLog) {
                        mTvLogInfo.setText(mConfigNetLog.insert(0, Utils.getLogTime() + "接收设备返回的数据:" + deviceNetInfo + "\n"));
                    }
                    EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "接收设备返回的数据:" + deviceNetInfo + "\n", 2));
                }
            });

            final String sn = apConfigRsp.getDevsn();
            String mac = apConfigRsp.getMac();
            // 后期需要的参数使用
            AppCache.devsn = sn;
            AppCache.mac = mac;

            // Keeps any existing DeviceInfo and only replaces its nickname with the access point
            // SSID.
            if (AppCache.deviceInfo != null) {
                AppCache.deviceInfo.setNickname(currApSSID);
            } else {
                AppCache.deviceInfo = new DeviceInfo();
                AppCache.deviceInfo.setNickname(currApSSID);
            }

            deviceSN = sn;
            this.mac = mac;
            mCommLogText += "sn:" + sn + " ,mac:" + mac + "\n";
            // The release threads start before the bind confirmation is requested.
            startCheckApVisibilityAndStop();
            LogUtils.i(TAG,  "6、start loop bindkey time=" + countTime());
            mgr.bindConfirm(""+AppCache.uid, true, mHandler);

            // From here the 90 s timeout no longer applies; a later timeout reaches connectTimeOut
            // through EventMsg 2.
            mHandler.removeMessages(MSG_TIME_OUT);
            Log.e(TAG, "apConfigResponseJava: "+apConfigRsp.toString());
        } catch (Exception error) {
            // A reply that is not valid JSON is kept whole as the serial for the error report.
            deviceSN = data;
            Log.e(TAG, "apConfigResponseJava:>Exception  "+error);
            mLogText = "apConfigResponse 数据返回异常 \n" + mLogText;
        }
    }

    /**
     * 查看机器热点是否还在，并循环通知设备断开
     */
    private void startCheckApVisibilityAndStop() {
        // Runs two threads until discountDeviceWifi stops them. The checker scans every 1.5 s and
        // releases the phone from the device network once currApSSID is missing from the scan, or
        // once 8 resends have gone out. The sender repeats the native call with final argument 0
        // every second and posts 4951 to log it. Example: if the access point never disappears,
        // the 8th send comes after about 8 s and the next checker pass releases.
        runCheckAppConnect = true;
        runStopApConnect = true;
        new Thread(() -> {
            while (runCheckAppConnect) {
                mNetworkUtil.startScan();
                sleepCurrentThread(1500);
                List<ScanResult> scanResults = mNetworkUtil.getScanResults();
                boolean apVisible = false;
                for (ScanResult scanResult : scanResults) {
                    Log.e(TAG, "check ap connect deviceAp=" + scanResult.SSID);
                    if (currApSSID.equals(scanResult.SSID)) {
                        apVisible = true;
                        break;
                    }
                }
                if (!apVisible) {
                    // 清除ap连接
                    Log.i(TAG, "device Ap break");
                    discountDeviceWifi();
                }

                // Release also happens after 8 sends, even while the access point is still
                // broadcasting.
                if (stopCommandCount >= 8) {
                    Log.i(TAG, "device Ap break11");
                    discountDeviceWifi();
                }
            }
        }).start();

        // 循环发送设备断开指令
        new Thread(() -> {
            while (runStopApConnect) {

                stopCommandCount++;
                NativeCaller.ApModeOfGD(ssid_, password_, AppCache.uid, "",
                        server_, port_, bindKey, 0);

                mHandler.sendEmptyMessage(4951);
                sleepCurrentThread(1000);
            }
        }).start();
        mLogText = "CheckApVisibilityAndStop: RobotId>" + AppCache.did + "\n" + mLogText;
        mTime2 = System.currentTimeMillis();
    }

    /**
     * On API 29 and later with target 29 or more it calls unregisterConnectivityManager, otherwise
     * setDiscountAnfConectWifi. It then resets the send count and stops both threads. It can run
     * more than once, including from the error path.
     */
    private void discountDeviceWifi() {
        if (Build.VERSION.SDK_INT >= 29 && sdkVersion >= 29) {
            mNetworkUtil.unregisterConnectivityManager();
        } else {
            mNetworkUtil.setDiscountAnfConectWifi();
        }

        stopCommandCount = 0;
        runStopApConnect = false;
        runCheckAppConnect = false;
    }

    /**
     * Milliseconds since scanStartTime; if no scan ran, as in manual mode, scanStartTime is 0 and
     * this returns the epoch time.
     */
    private long countTime(){
        return System.currentTimeMillis() - scanStartTime;
    }

    /**
     * 获取设备热点
     * @return int size：大小
     */
    private int getDeviceAp() {
        // One scan round on the calling thread: start a scan, wait 2 s for results, then rebuild
        // mSsidList with each LDSC8 SSID once. Example: results holding one other network and two
        // entries for the same LDSC8 SSID give a list of 1 and return 1.
        LogUtils.i(TAG, "getDeviceAp");
        mNetworkUtil.startScan();

        sleepCurrentThread(2000);
        List<ScanResult> wifiList = mNetworkUtil.getScanResults();
        // Cleared first so that the list and the count describe only this round; the dialog shows
        // this same list.
        mSsidList.clear();
        for (ScanResult wifi : wifiList) {
            if (wifi.SSID.startsWith("LDSC8")) {
                LogUtils.i(TAG, "scan SSID : " + wifi.SSID);
                if (!mSsidList.contains(wifi.SSID)) {
                    mSsidList.add(wifi.SSID);
                }
            }
        }
        return mSsidList.size();
    }

    /**
     * 使当前线程睡眠指定的毫秒数
     *
     * @param time the length of time to sleep in milliseconds
     */
    private void sleepCurrentThread(int time) {
        // Interrupts are logged and swallowed, so a sleep can end early without stopping the loop
        // that called it.
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            LogUtils.i(TAG, "Thread.sleep Exception : " + e);
        }
    }

    /**
     * 展示wifi列表的弹窗
     */
    private void showWifiListDialog() {
        // Built once on the shared mSsidList and reused on rescans; notifyDataSetChanged then
        // shows the current list.
        if (mWifiListDialog == null) {
            mWifiListDialog = new WifiListDialog(this, mSsidList).builder();
            mWifiListDialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanDeviceAp();
                }
            }).setNegativeButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Covers a tap after a rescan has emptied the list.
                    if (mSsidList.isEmpty()) {
                        startConnectErrorActivity(mConnectMode);
                    } else {
                        // 连接选中的ssid
                        connectDeviceAp(mSsidList.get(position));
                    }
                }
            });
        }
        mWifiListDialog.notifyDataSetChanged();
        if (!mWifiListDialog.isShowing()) {
            mWifiListDialog.show();
        }
    }



    /**
     * 设置默认设备
     *
     * @param deviceId 机器ID
     */
    private void setDefaultDevice(int deviceId) {
        ArrayList params = NativeCallerImpl.getInstance().getListParams();
        params.add(deviceId + "");
        NativeCallerImpl.getInstance().invokeNative(mContext, 2024, params);
    }

    /**
     * 设置地图可用
     */
    private void setHistoryMapEnable() {
        List params = NativeCallerImpl.getInstance().getListParams();
        params.add("7");
        params.add("1");
        NativeCallerImpl.getInstance().invokeNative(mContext,
                3027, params);
    }

    /**
     * 配网失败的对话框
     */
    private void showConfigFailDialog() {
        // Reached when the phone is not on an LDSC8 network at send time. On API 29 with target 29
        // or more, the message asks the user to remove the device network by hand and is also
        // shown as a toast. The only button closes the screen.
        RobotDialog dialog = new RobotDialog(this).builder();
        String message = getString(R.string.device_config_wifi_error, "LDSC8");

        if (Build.VERSION.SDK_INT >= 29 && sdkVersion >= 29) {
            message = getString(R.string.please_manual_del_device_wifi);
            RobotToast.getInstance(ActivityDeviceConnect200GD.this).show(message);
        }

        dialog.setTitle(getString(R.string.device_config_fail))
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.device_config_wifi_try), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityDeviceConnect200GD.this.finish();
                    }
                }).show();
    }

    /**
     * 配网超时的对话框
     */
    private void showTimeOutDialog() {
        NativeCaller.ApModeExit();
        new RobotDialog(this).builder()
                .setTitle(getString(R.string.device_config_fail))
                .setMessage(getString(R.string.device_config_wifi_time_out))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.device_config_wifi_try), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityDeviceConnect200GD.this.finish();
                    }
                }).show();
    }

    /**
     * 点击返回的对话框
     */
    private void showExitDialog() {
        // Confirm clears the timeout, leaves native AP mode and closes; Cancel passes a null
        // listener.
        new RobotDialog(this).builder()
                .setTitle(getString(R.string.note))
                .setMessage(getString(R.string.device_config_exit_connecting))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHandler.removeMessages(MSG_TIME_OUT);
                        NativeCaller.ApModeExit();
                        ActivityDeviceConnect200GD.this.finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * 当前配网可看到的步骤
     *
     * @param step 步骤
     */
    private void startStep(int step) {
        // Step 1 spins the sending indicator. Step 2 marks sending done and spins the app-connect
        // indicator. Step 4 marks that done and stops it. Any other value, including 3, changes
        // nothing.
        switch (step) {
            case 1:
                mConnectingImage.setImageResource(R.drawable.connect_step1);
                mSendingMessageImage.setImageResource(R.drawable.connect_loading);
                mSendingMessageText.setTextColor(getResources().getColor(R.color.theme_color));
                // 开启动画
                startRotateAnimation(mSendingMessageImage);
                break;
            case 2:
                mConnectingImage.setImageResource(R.drawable.connect_step2);
                mSendingMessageImage.clearAnimation();
                mSendingMessageText.setTextColor(getResources().getColor(R.color.text_black));
                mSendingMessageImage.setImageResource(R.drawable.connect_success);

                mRobotConnectAppImage.setImageResource(R.drawable.connect_loading);
                mRobotConnectAppText.setTextColor(getResources().getColor(R.color.theme_color));
                startRotateAnimation(mRobotConnectAppImage);
                break;
            case 4:
                mConnectingImage.setImageResource(R.drawable.connect_step3);
                mRobotConnectAppText.setTextColor(getResources().getColor(R.color.text_black));
                mRobotConnectAppImage.setImageResource(R.drawable.connect_success);
                mRobotConnectAppImage.clearAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * 开启旋转动画
     *
     * @param imageView 图片
     */
    private void startRotateAnimation(ImageView imageView) {
        // One full turn around the view's center every 2000 ms at constant speed, repeating until
        // clearAnimation.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        // 创建匀速变化器
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        imageView.startAnimation(rotate);
    }

    /**
     * 连接超时
     */
    private void connectTimeOut() {
        // Once event 3 has set mIsConfigSuccess, a late timeout is ignored.
        if (!mIsConfigSuccess) {
            mTime4 = System.currentTimeMillis();
            EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "配网超时失败\n", 2));
            startConnectErrorActivity(mConnectMode);
        }
    }

    private void startConnectErrorActivity(int connectMode) {
        // Builds the report string for RobotHandler: fields joined by underscores, with a leading
        // one. It holds the home Wi-Fi name and password, server constants, MAC, controller
        // version and fixed values. Fields not known yet stay empty or "nil".
        String server = Constants.WS_SERVER_URL + "_" + Constants.HTTP_SERVER_URL;

        StringBuilder qrcode = new StringBuilder("_" +
                wifi_name + "_" + wifi_pwd + "_" + server + "_" + "https://ota.robot-cloud.example:8001" + "_" + "10" + "_" +
                mac + "_" + ctrlVersion + "_" + "nil" + "_" + "3iAll");

        mTime4 = System.currentTimeMillis();
        // The attempt ends here, so its timeout cannot open the error screen a second time.
        mHandler.removeMessages(MSG_TIME_OUT);

        // Records the robot id and serial, then uploads the five timestamps with the report.
        RobotHandler.getInstance(ActivityDeviceConnect200GD.this).setRobotId(String.valueOf(robotID));
        RobotHandler.getInstance(ActivityDeviceConnect200GD.this).setDevSN(deviceSN);
        RobotHandler.getInstance(mContext).uploadMessage(mTime0,mTime1,mTime2,mTime3,mTime4,qrcode);

        // Leaves native AP mode before the screen closes.
        NativeCaller.ApModeExit();
        // The robot's network, if still held, is let go as on the success path.
        discountDeviceWifi();

        // Passes the device type and connect mode to the error screen, then finishes this one.
        Intent intent = new Intent(mContext, ActivityConnectError.class);

        intent.putExtra("connect_device_typw", mDeviceType);
        intent.putExtra("connect_mode", connectMode);
        startActivity(intent);
        finish();
    }

    /**
     * 当手机未连接设备热点
     */
    private void showDialogConfigFail() {
        // Shown on return from settings when the phone is not on an LDSC8 network. OK opens
        // settings again and sets mIsGotoSettings, so the next onResume repeats the check; Cancel
        // closes.
        new RobotDialog(this).builder()
                .setTitle(getString(R.string.note))
                .setMessage(getString(R.string.device_config_wifi_error, "LDSC8"))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsGotoSettings = true;
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityDeviceConnect200GD.this.finish();
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation instead of leaving.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // mDisposable holds only the last chain started; the flags below end the other loops after
        // their current sleep.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        isConnectDevice = false;
        isScanDevAP = false;
        mTimerBool = false;
        // 清除回调
        BridgeService.setApConfigCallbackInterface(null);
        // Stops the release threads as well.
        runCheckAppConnect = false;
        runStopApConnect = false;
        super.onDestroy();
    }

    private void lockDevice() {
        String[] mqttTopics = RobotApplication.getMasterCaller().getMqttTopics(robotID);
        RobotApplication.getMasterCaller().subscribe(mqttTopics, new int[]{0,0,0});

        RobotApplication.getMasterCaller().LockDevice(AppCache.produceType.getName(),
                AppCache.uid, AppCache.did,true);
    }

    @Override
    public void onResponse(int protocolType, int code, String msg) {
        // Only the login response is handled here, and only its code 9, which leads to
        // accountExpiredJava.
        super.onResponse(protocolType, code, msg);
        Log.e(TAG, "onResponse: "+protocolType + " , code "+code+ " , "+msg );
        switch (protocolType) {
            case RobotNetWork.CMD_LOGIN:
                loginResponseJava(code, msg);
                break;
            default:
                break;
        }
    }


    private void loginResponseJava(int code, String msg) {
        if (code == 9) {
            accountExpiredJava();
        }
    }


    @Override
    public void onEventMsg(EventMsg event) {
        super.onEventMsg(event);
        try {

            // Event 3 is configuration success, carrying the device id as an Integer and an info
            // string. Events 5 and 6 log SSIDs; the connect loops post those ids. Event 7 shows a
            // network toast and event 2 is handled as a timeout. Any exception is printed and
            // dropped.
            switch (event.getEventId()) {

                case 3:
                    LogUtils.i(TAG,  "7、config net success time=" + countTime());
                    Object params[] = event.getParams();
                    // Unboxes params[0]; a value that is not an Integer throws ClassCastException,
                    // which is caught below.
                    AppCache.did = (int) params[0];
                    String sInfo = (String) params[1];
                    mLogText = "bind_user_success: RobotId>" + AppCache.did + "\n" + mLogText;

                    mTime3 = System.currentTimeMillis();

                    // Fixes the device type to the 200GD model and derives the product type from
                    // it.
                    AppCache.deviceType = ActivityConfigHelp.DEVICE_TYPE_200GD;
                    AppCache.produceType = ProductType.fromDeviceType(AppCache.deviceType);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isOpenLog) {
                                mTvLogInfo.setText(mConfigNetLog.insert(0, Utils.getLogTime() + "配网成功\n"));
                            }
                            EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "配网成功\n", 2));
                        }
                    });

                    // Sleeps 1 s on the delivering thread before finishing.
                    sleepCurrentThread(1000);

                    // Set before showSuccessView, so a timeout that arrives during the switch does
                    // nothing.
                    mIsConfigSuccess = true;

                    showSuccessView();

                    break;
                case 5:
                    String logSSID = (String) event.getParams()[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        if (isOpenLog) {

                            mTvLogInfo.setText(mConfigNetLog.insert(0, Utils.getLogTime() + "轮询设备ssid:" + logSSID + "\n"));
                        }
                        EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "轮询设备ssid:" + logSSID + "\n", 2));
                        }
                    });


                    break;

                case 6:
                    final String connectLog = (String) event.getParams()[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isOpenLog) {

                                mTvLogInfo.setText(mConfigNetLog.insert(0, Utils.getLogTime() + "连接设备ssid:" + connectLog + "\n"));
                            }
                            EventBus.getDefault().post(new LogMessage("run_log_message", Utils.getCurrentTime() + "连接设备ssid:" + connectLog + "\n", 2));
                        }
                    });
                    break;

                case 7:
                    RobotToast.getInstance(ActivityDeviceConnect200GD.this).show(getString(R.string.network_exception_please_check_wifi));
                    break;

                case 2:
                    connectTimeOut();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void showSuccessView(){

        // On the main thread: toast, final step, cancel the timeout and leave AP mode. Then it
        // opens ActivityHomeGD in a new, cleared task, so this screen and the ones before it are
        // dropped.
        runOnUiThread(() -> {
            RobotToast.getInstance(mContext).show(getString(R.string.device_connect_success));
            startStep(4);
            mHandler.removeMessages(MSG_TIME_OUT);

            Intent successIntent = new Intent(mContext, ActivityHomeGD.class);
            successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // addFlags keeps CLEAR_TASK from setFlags and adds NEW_TASK, which CLEAR_TASK needs to
            // take effect.
            successIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            successIntent.putExtra("IsConfing", true);
            NativeCaller.ApModeExit();
            startActivity(successIntent);
            finish();
        });






    }

}
