/*
 * Drives the home screen for one robot, the device in AppCache.did. It subscribes to the device's
 * MQTT topics, keeps asking for control of the device through a handler retry loop, and turns
 * incoming messages into UI and map state. onMQTTMessage dispatches on the message topic and on
 * the JSON "control" field; status messages go through refreshStatus, which updates the
 * RobotStatus singleton and then redraws tips, buttons, mode, battery, power and area. Full maps
 * are pulled by a Timer that posts handler message 9, and their package ids are compared with
 * Constants.PACKAGE_ID and lastPackageId to choose between drawing, caching and asking again.
 * mCurrentMode holds the mode the user picked and decides which command startClean, pauseClean and
 * stopClean send, while RobotStatus.workMode holds what the robot last reported.
 */
package com.quadanex.cleanrobot.ui.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.quadanex.cleanrobot.adapter.CleanPlanListAdapter;
import com.quadanex.cleanrobot.adapter.MapListAdapter;
import com.quadanex.cleanrobot.adapter.MapManagePagerAdapter;
import com.quadanex.cleanrobot.adapter.ModeAdapter;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.AiObjectInfo;
import com.quadanex.cleanrobot.bean.ModeInfo;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.ImageLoader;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.cleanrobot.utils.WorkMode;
import com.quadanex.robotsdk.utils.Constants;
import com.quadanex.robotsdk.utils.SharedPrefUtil;
import com.mivevo.bean.CleanPlanInfo;
import com.mivevo.bean.MapInfo;
import com.mivevo.bean.MemoryMap;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CompoundButton;
import com.quadanex.cleanrobot.R;
import com.mivevo.common.RobotMapApi;
import com.mivevo.map.GlobalView2;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.quadanex.robotsdk.conn.DeviceCurrentStatus;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.mivevo.crl200gd.map.MapApi;
import com.mivevo.crl200gd.map.MapView;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import com.quadanex.cleanrobot.ui.train.ActivityTrainRobot;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.NativeCallerImpl;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListView;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.ui.home.history.ActivityHistory;
import com.quadanex.cleanrobot.ui.home.plan.ActivityPlanListThree;
import android.content.Context;
import java.util.Arrays;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.bean.DeviceUpgradeInfo;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.mivevo.crl200gd.map.PositionInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONObject;
import com.quadanex.networkmqtt.bean.MQTTMessage;
import com.quadanex.robotsdk.conn.bean.LogMessage;
import com.quadanex.robotsdk.conn.rsp.PreferenceRsp;
import com.quadanex.robotsdk.conn.rsp.SweepInfoRsp;
import com.quadanex.robotsdk.conn.rsp.SweepRecord;
import com.mivevo.crl200gd.map.MapProcessUtil;
import com.mivevo.utils.ButtonUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityHomeGD extends HomeBaseActivity implements NetChangeBroadcast.NetEvent, GlobalView.RoomListener, OnConnectedListener {

    /**
     * Message ids for mHandler. Message 9 has no named constant: it asks the device to upload its
     * full map and carries a Boolean mapInfoOnly in obj, and cancelGetMapTimer removes pending
     * copies of it.
     */
    private static final int MSG_TIME_OUT = 0;
    private static final int MSG_GET_MAP = 1;
    private static final int MSG_NOTIFY = 2;
    private static final int MSG_UPDATE_IMG = 3;
    private static final int MSG_UPDATE_STRING = 4;
    private static final int MSG_LOCK_DEVICE = 5;
    private static final int MSG_NOTIFICATION = 6;
    private static final int MSG_CREATE_MEMORY_MAP = 7;
    private static final int MSG_HISTORY_MAP = 8;
    private static final int FIRST_LOAD_ALL_MAP = 10;

    /**
     * Rebuilt in onCreate from the third MQTT topic with its "#" wildcard removed; onMQTTMessage
     * treats any topic that contains this text as a real-time map packet. Being static, it is
     * shared by every instance of this screen.
     */
    public static String TOPIC_DEVICE_MAP_SYN = "sweeper/server/map_syn/#";

    // 设备状态
    private final int STATUS_CONNECT = 0;
    private final int STATUS_ONLINE = 1;
    private final int STATUS_WORKING = 2;
    private final int STATUS_CHARGING = 3;
    private final int STATUS_CHARGED = 4;
    private final int STATUS_RECHARGE = 5;
    /**
     * Values for setChargeButton(int), which picks the recharge button's icon, text and whether it
     * can be pressed.
     */
    private final int CHARGE_RECHARGE = 0;
    private final int CHARGE_CANCEL = 1;
    private final int CHARGE_PAUSE = 2;
    private final int CHARGE_CHARGING = 3;
    private final int CHARGE_IDLE = 4;

    private static final int WATER_MODE_ONE = 0;
    private static final int WATER_MODE_TWO = 1;
    private static final int WATER_MODE_THREE = 2;

    // 模式
    private static final int CLEAN_MODE_MANUAL = 0;
    /**
     * Mode codes held in mCurrentMode. mModeIndexMap has keys 0, 1, 2, 20 and 21 only, so most of
     * these codes have no grid entry of their own and serve as command selectors, titles or panel
     * choices.
     */
    private static final int CLEAN_MODE_EDGE = 1;
    private static final int CLEAN_MODE_SPOT = 2;
    private static final int CLEAN_MODE_GYRO = 8;
    private static final int CLEAN_MODE_RANDOM = 9;
    private static final int CLEAN_MODE_AUTO = 11;
    private static final int CLEAN_MODE_LOCATION = 20;
    private static final int CLEAN_MODE_ROOM = 10;
    private static final int CLEAN_MODE_EDGE_ROOM = 17;
    private static final int CLEAN_MODE_WALL = 13;
    private static final int CLEAN_MODE_SPIRAL = 15;
    private static final int CLEAN_MODE_SCRUBBING = 111;
    private static final int CLEAN_MODE_SCRUBBING_ROOM = 16;
    private static final int CLEAN_MODE_AREA = 44;
    private static final int CLEAN_MODE_UPDATE = 21;

    private static final int CLEAN_MODE_TWICE = 55;

    // 功率
    private static final int POWER_MODE_CLOSE = 0;
    private static final int POWER_MODE_ECO = 1;
    private static final int POWER_MODE_NORMAL = 2;
    private static final int POWER_MODE_TURBO = 3;

    // 设置名称
    private static final int SET_MAP_NAME_RENAME = 1;
    private static final int SET_MAP_NAME_FIRST = 2;


    private static final int RESET_WATER_TRUNK = 11;
    private static final int RESET_DISHCLOTH_DIRTY = 12;

    private static final int CLEAN_PREFERENCE_POWER = 1;  // 吸力
    private static final int CLEAN_PREFERENCE_TWICE = 2;  // 二拖


    // 播放状态
    private final int PLAY_STATUS_START = 0;
    private final int PLAY_STATUS_STOP = 1;
    private final int PLAY_STATUS_PAUSE = 2;

    private static final int SETTING_SCHEDULE = 3;
    private static final int SETTING_RECORDS = 4;

    /**
     * Values passed as the ctrl argument of setCleanModeJava: start, pause, stop, and the pause
     * variant that pauseFakeClean sends.
     */
    private static final int MODE_CLEAN_START = 1;
    private static final int MODE_CLEAN_PAUSE = 2;
    private static final int MODE_CLEAN_STOP = 0;
    private static final int MODE_CLEAN_FAKE_PAUSE = 3;

    /**
     * Ten seconds; after this delay MSG_TIME_OUT closes a loading dialog that no reply has closed.
     */
    private static final int TIME_OUT = 10 * 1000;

    // 当前工作模式
    private int mCurrentMode = CLEAN_MODE_AUTO;

    private int mPreviousMode = CLEAN_MODE_AUTO;

    // 当前是哪个模式的位置
    private int mCurrentPosition = 0;

    // 进入指定区域打扫 区域打扫开始标志位(发送给数据层的参数)
    private int mAreaCleanFlag = -1;

    /**
     * Compared against status codes 2108 and 2110 in isNeedGetGlobalMapData and against the
     * charging codes 2101, 2103, 2105 and 2106 in showBackChargeDialog.
     */
    private int mPreFaultCode = -1;

    /**
     * Last exception code shown by showExceptionTip; startErrorActivity hands it to the error
     * screen as "faultCode".
     */
    private int mFaultCode = -1;

    /**
     * Package id sent with the most recent upload request from message 9, copied from
     * Constants.PACKAGE_ID at that moment.
     */
    private long lastUpLoadPackageId;

    /**
     * Quiet hours as minutes since midnight, read from the "cleanRobot" cache in initData, with
     * defaults 22 * 60 = 1320 and 7 * 60 = 420.
     */
    private int mQuietStartTime;
    private int mQuietEndTime;
    private String mQuietTime;


    /**
     * Map id of the memory map on the current page of the manage dialog, set in onPageSelected;
     * while it is 0, clickRoomSelectButton asks the robot for its maps.
     */
    private int mCurrentMapId;

    private int mTimeCount = 0;

    private FrameLayout mHomeMapLayout;
    private FrameLayout mHomeMapLayoutHide;
    private RelativeLayout mAreaEditLayout;
    private Button mMapEditButton;
    private Button mMapCompleteButton;
    private View rlDebugView;

    private int mPowerPreference = 2;

    private int mDeviceDid = -1;

    /**
     * Timer behind the full-map loop of getGlobalMapData; null while no loop runs, which
     * refreshStatus also treats as a reason to decide about the loop again.
     */
    private Timer mGetMapTimer;

    private Timer mStopCleanTimer;
    private TimerTask mStopCleanTask;

    /**
     * Maps a mode code to its position in mCleanModeList, filled by initDeviceType;
     * SparseIntArray.get returns 0 for a key it does not hold.
     */
    private SparseIntArray mModeIndexMap;

    private RelativeLayout mMapNoneLayout;
    private RelativeLayout mNoMapLayout;

    private LinearLayout mControlLayout;
    private RelativeLayout mMapDropLayout;

    private RelativeLayout mHomeWarnLayout;
    private Button mHomeWarnButton;


    /**
     * Last state given to setPlayButton; clickCleanButton reads it to choose start, pause or stop
     * when the reported work mode does not settle the choice.
     */
    private int mPlayTextStatus = 0; // 播放状态

    private RelativeLayout mRightControlLayout;
    private LinearLayout mCleanLayout;
    private LinearLayout mPlanLayout;
    private LinearLayout mRechargeLayout;
    private LinearLayout mMoreLayout;
    private LinearLayout mAddLayout;

    /**
     * Set when the map button found no cached memory maps and asked the robot for them, so
     * onMemoryMaps opens the manage dialog once they arrive; dismissMapManageDialog clears it.
     */
    private boolean mClickMapManage = false;
    private RobotDialog mSaveMapDialog;

    private List<ModeInfo> mCleanModeList;
    private ModeAdapter mCleanModeAdapter;
    private Dialog mCleanModeDialog;

    private TextView mStatusText;

    private ImageLoader mImageLoader;

    private SeekBar mPowerSeekBar;
    private SeekBar mWaterSeekBar;
    private List<ModeInfo> mPowerModeList;
    private List<ModeInfo> mWaterModeList;
    private Dialog mPowerModeDialog;

    private Dialog mNewMapDialog;
    private Dialog mMoreMapDialog;
    private Dialog mMapManageDialog;
    private ViewPager mMapViewPager;
    private LinearLayout mMapPointLayout;
    private List<CleanPlanInfo.MapInfo> mMapList;
    private MapListAdapter mMapListAdapter;
    private RelativeLayout mMapTitleLayout;
    private RelativeLayout mMapTextLayout;
    private ImageView mCaptureImage;
    private LottieAnimationView mChargeGifView;
    private TextView mMapText;
    private ImageView mMapLineImage;

    private TextView mCleanAreaText;
    private RelativeLayout mAreaLayout;
    private ImageView mAreaImage;

    private RelativeLayout mSpotLayout;
    private RelativeLayout mWallLayout;

    /**
     * Written to the "globalMap" cache in onPause when not empty; initMap feeds that cache back to
     * mapPackData on the next start.
     */
    int[] mMapPosBytes;

    /**
     * Charge base x and y from the last getChargingPos reply; onPause writes it to the
     * "globalMapChargePos" cache and initMap restores it after a delay.
     */
    int[] mChargePos;


    /**
     * Task of the running full-map loop. refreshStatus starts a new loop only while this is null,
     * and the task itself compares against it before cancelling.
     */
    private TimerTask mTask;
    private RelativeLayout mNotificationTipLayout;
    private TextView mNotificationTip;
    private TextView mNotificationSee;
    private ImageView mNewVersionImage;
    private boolean mSaveMapFlag = false;
    private boolean mReLocalitionMode = false;
    private ImageView mAreaEditImage;
    private TextView mRealTimePKIdTv;
    private boolean mAreaEditMode = false;

    //呼吸灯
    private LottieAnimationView mIoConnect;
    private ImageView mAddImage;
    private ImageView mMoreImage;
    private ImageView mPlanImage;
    private ImageView mCleanImage;
    private ImageView mRechargeImage;
    private TextView mCleanText;
    private TextView mRechargeText;
    private TextView mMoreText;
    private TextView mPlanText;
    private ImageView mHomeWarnImage;

    /**
     * From the "FirstStartDevice" intent extra; initData uses it once to offer a firmware upgrade
     * and then clears it.
     */
    private boolean mFirstStartDevice = false;

    private boolean mIsAutoStart;

    private boolean mGoMapEdit;

    private int mSetMapNameType;

    private TextView mMapNameText;
    private TextView mCleanTimeText;

    private String mMapName;

    /**
     * From the "IsConfing" intent extra; while true, back and a control timeout open the device
     * list instead of just finishing.
     */
    private boolean mIsConfing = false;

    private ImageView mBackImage;
    // 异常代码布局
    private RelativeLayout mErrorLayout;
    private TextView mErrorTitleText;
    private TextView mErrorSummeryText;
    private ImageView mErrorNextImage;

    private LinearLayout mSaveLayout;
    private ImageView mDelMapImage;
    private ImageView mAddMapImage;
    private boolean mSelfCheckMode = false;
    private TextView mBatteryText;
    private ImageView mSettingImage;

    private int mCleanPreference;

    private RobotDialog mFirstCleanDialog;

    private CleanPlanListAdapter mCleanPlanListAdapter;
    private Dialog mCleanPlanDialog;

    private MapManagePagerAdapter mMapPagerAdapter;

    private ImageView mLocationImage;
    private TextView mTvPackageIdLog;
    private TextView mTvDevStateLog;
    private TextView mTvLogInfo;
    private StringBuilder mLogText = new StringBuilder();

    private boolean mIsChargeFinished;
    private TextView mGloblePkIdTv;
    private TextView mRealGloblePkIdTv;
    private TextView mBreakCountPKIdTv;
    private TextView mBreakMinPKIdTv;
    private boolean mMapCreateSuccess;
    private LinearLayout mEditLayout;
    private LinearLayout mPowerModeLayout;
    private ImageView mPowerModeImage;
    private TextView mPowerModeText;
    private ImageView mSpotImage;
    private ImageView mWallImage;
    private TextView mLocalPKIdTv;
    private TextView mTvStatusTip;
    private Button mTvLogClear;
    private StringBuilder mLogPackageId = new StringBuilder();
    //全图清扫
    private TextView mAllCleanPlanText;

    /**
     * AI camera state from the last status message's "aiState" field; it decides whether the AI
     * icon sends off or on and whether picking manual mode opens the training screen.
     */
    private int mAiEnable = 0;

    private boolean isGoAIView;

    private AiObjectInfo mAiObjectInfo;
    private ImageView mAiObjectImageView;
    private Switch mMapSwitch;

    /**
     * Time of the last handled status report or parsed full map; it stays 0 until the first status
     * report, which only stamps it.
     */
    private long mRecTime = 0L;

    /**
     * Memory maps shown by the manage dialog. After showMapManageDialog loads the cache, this
     * field points at the pager adapter's own list, so a removal here also changes what the pager
     * shows.
     */
    private ArrayList<MemoryMap> mMemoryMapList = new ArrayList<>();

    private boolean isSelectRoom = false;

    /**
     * Text of the debug status panel, replaced by RobotStatus.description() on each status report
     * while logging is on.
     */
    private String mDevStateLogText = AppCache.devsn;

    private String mToken = "";

    /**
     * Task id from the last status report; full-map requests send it and
     * getHistoryInfoResponseJava compares clean records against it.
     */
    private int mTaskId = 0;

    /**
     * The device's three MQTT topics from getMqttTopics; onCreate subscribes them and onDestroy
     * unsubscribes them.
     */
    private String[] mTopics;

    /**
     * Asset name of the animation last started, so startCleanGif restarts the animation only when
     * the asset changes.
     */
    private String preAssetName;

    private boolean canControlDevice;

    ///////////////////////////mqtt主题 /////////////////////////////////////
    private String serviceTopic = "servive";
    private String responseTopic = "response";
    private String eventTopic = "event";
    private String eventTopicStatus = "eventStatus";
    private String mapTopic = "";

    private boolean mCreatMap = true;

    /**
     * True until the first status report is handled; that report fetches the clean history or
     * charge base position and may restore the point list saved by onStop.
     */
    private boolean isFirstLoadCacheMap = true;
    private boolean isFirstIdelGetMap = false;

    /**
     * Counts message-9 upload requests; every fourth one also pulls the full map from the server
     * directly, as deviceUploadCountOut shows.
     */
    private int getAllMapCount = 0;

    /**
     * Control requests counted since the last grant; more than 30 closes the screen in
     * dealLockDeviceTimeOut.
     */
    private int lockDeviceCount = 0;

    private boolean mVoiceEnabled;

    /**
     * Set by the first lock_device reply, which starts the 5 s full-map loop once per screen.
     */
    boolean theFirstLoadGlobalMap;
    /**
     * True until the first non-empty full map arrives; while true, the map loop stops itself when
     * the robot is neither in AUTO nor DEFAULT mode.
     */
    private boolean firstLoadAllMap = true;

    /**
     * Set by status tip 2109 and cleared when a zero code arrives for a non-9 type;
     * clickTwiceButton asks before turning repeat cleaning off while it is set.
     */
    private boolean mTwiceCleanMode;


    /**
     * Handles the screen's delayed and cross-thread work: loading timeouts, control retries,
     * history polling, upload requests posted by the map Timer, and images decoded in
     * onReceiveData.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Fires TIME_OUT ms after a command that showed a loading dialog, closing the
                // dialog if no reply closed it first.
                case MSG_TIME_OUT: {
                    LogUtils.i("Robot/ActivityHomeGD", "handleMessage : MSG_TIME_OUT");
                    mHandler.removeMessages(MSG_TIME_OUT);
                    dismissLoadingDialog(); // 关闭dialog
                    break;
                }
                case MSG_NOTIFY: {
                    LogUtils.i("Robot/ActivityHomeGD", "handleMessage : MSG_NOTIFY");
                    mHandler.removeMessages(MSG_NOTIFY);
                    if (null != mMapPagerAdapter) {
                        mMapPagerAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case MSG_UPDATE_IMG: {
                    if (null != mCaptureImage) {
                        if (!mCaptureImage.isShown()) {
                            mCaptureImage.setVisibility(View.VISIBLE);
                        }
                        mCaptureImage.setImageBitmap((Bitmap) msg.obj);
                    }
                    break;
                }
                case MSG_LOCK_DEVICE: {
                    // 重试请求锁定
                    lockAtDeviceJava(true, AppCache.did);
                    // Each pass asks for control again, counts the try and reschedules itself
                    // after mLockTime seconds: 1 s at start, 3 s after onResume and 60 s once
                    // control was granted.
                    lockDeviceCount++;
                    dealLockDeviceTimeOut();
                    if (mHandler.hasMessages(MSG_LOCK_DEVICE)) {
                        mHandler.removeMessages(MSG_LOCK_DEVICE);
                    }
                    // Removing the pending copy first keeps at most one retry queued.
                    mHandler.sendEmptyMessageDelayed(MSG_LOCK_DEVICE, mLockTime * 1000);
                    break;
                }
                case MSG_NOTIFICATION: {
                    mNotificationTipLayout.setVisibility(View.GONE);
                    break;
                }
                // Renders the MemoryMap carried in obj into the hidden map layout;
                // startPlanListActivity and startHistoryActivity drop a pending one before
                // leaving.
                case MSG_CREATE_MEMORY_MAP: {
                    initMapImage(mHomeMapLayoutHide, (MemoryMap) msg.obj);
                    break;
                }
                case MSG_HISTORY_MAP: {
                    // Asks for the clean history and repeats every mLockTime * 3000 ms, for
                    // example every 3 s at mLockTime 1 and every 180 s at mLockTime 60.
                    RobotApplication.getMasterCaller().GetSweepingInfoMap(AppCache.did, SharedPrefUtil.getFromCache(ActivityHomeGD.this, "user_info", "token"));
                    if (mHandler.hasMessages(MSG_HISTORY_MAP)) {
                        mHandler.removeMessages(MSG_HISTORY_MAP);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_HISTORY_MAP, mLockTime * 3000);
                    break;
                }
                case 9: {
                    // 设备上传全图
                    deviceUploadCountOut();
                    // Posted by the map loop, by pauseClean in auto mode, by package id checks in
                    // onMQTTMessage and by parseBufferMapData. It asks the device to upload its
                    // full map tagged with the current Constants.PACKAGE_ID, after counting the
                    // request in deviceUploadCountOut.
                    boolean mapInfoOnly = (Boolean) msg.obj;
                    LogUtils.i("Robot/ActivityHomeGD", "---100-->设备开始上传全图packageId==" + Constants.PACKAGE_ID);
                    if (isOpenLog) {
                        mTvPackageIdLog.setText(mLogPackageId.insert(0, "设备上传全图packageId-->" + Constants.PACKAGE_ID + "\n"));
                    }
                    RobotApplication.getMasterCaller().getMapAll(AppCache.produceType.getName(), AppCache.uid, AppCache.did, mapInfoOnly, Constants.PACKAGE_ID);
                    // Remembered so the id of the next upload can be told apart from this one.
                    lastUpLoadPackageId = Constants.PACKAGE_ID;
                    break;
                }
                case FIRST_LOAD_ALL_MAP: {
                    // 允许接收全图数据
                    mMapApi.mReviceAllMap = true;
                    break;
                }
                default:
                    break;
            }
            return false;
        }

    });

    private boolean isClickManualControl;

    /**
     * Seconds between control requests; see the MSG_LOCK_DEVICE case.
     */
    private int mLockTime = 1;

    /**
     * Water slider position saved when the mop check dialog opens, so onProgressChanged can hold
     * the slider there; it stays -1 until then.
     */
    private int mMobProgress = -1;

    /**
     * Subscriptions created by initMapImage.
     */
    private List<Disposable> disposableList = new ArrayList<>();

    private boolean isForPosition = false;

    // 调试日志开关
    private boolean isOpenLog = false;
    /**
     * Registered in onResume and unregistered in onPause, so network changes reach onNetChange
     * only while the screen is in front.
     */
    private NetChangeBroadcast mNetChangeBroadcast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("Robot/ActivityHomeGD", "SelectedDeviceId AppCache.did : " + AppCache.did + " , " + AppCache.deviceType);
        mDeviceDid = AppCache.did;
        // Token from the "user_info" cache, sent with every full-map request in
        // getGlobalMapDataJava.
        mToken = SharedPrefUtil.getFromCache(this, "user_info", "token");
        int cacheDid = SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "cacheDevId", -1);
        LogUtils.i("Robot/ActivityHomeGD", " AppCache.devId : " + AppCache.did + ", cacheDid : " + cacheDid);
        // A device id different from the cached "cacheDevId" means another robot was picked, so
        // the per-device caches (plan times, global map, charge base, memory maps and the
        // "cleanRobot" preferences) are wiped before anything reads them, and the new id is
        // stored.
        if (AppCache.did != cacheDid) {
            SharedPreferenceUtil.clearShareCache(mContext, "cleanRobot");
            SerializUtil.deleteCacheFile(mContext, "planTimeFile");
            SerializUtil.deleteCacheFile(mContext, "globalMap");
            SerializUtil.deleteCacheFile(mContext, "globalMapChargePos");
            SerializUtil.deleteCacheFile(mContext, "memoryMap");
            SharedPreferenceUtil.saveToCache(mContext, "appConfigue", "cacheDevId", AppCache.did);
        }
        // Starts the control request loop at once; see the MSG_LOCK_DEVICE case.
        mHandler.sendEmptyMessageDelayed(MSG_LOCK_DEVICE, 0);

        // Shows the "connecting" tip, extra tip 1, until a status report replaces it.
        handleWarn(9, 1);

        mTopics = RobotApplication.getMasterCaller().getMqttTopics(mDeviceDid, AppCache.produceType);
        // mTopics[2] without its "#" becomes the prefix that marks real-time map topics in
        // onMQTTMessage.
        TOPIC_DEVICE_MAP_SYN = mTopics[2].replace("#", "");
        Log.i("info", "handleWarn111==" + TOPIC_DEVICE_MAP_SYN);
        // All three topics are subscribed with QoS 0, and the same subscription is sent once more
        // 1000 ms later.
        RobotApplication.getMasterCaller().subscribe(mTopics, new int[]{0, 0, 0}); //默认qos为0
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RobotApplication.getMasterCaller().subscribe(mTopics, new int[]{0, 0, 0}); //默认qos为0
            }
        }, 1000);

        initIntent();

        initCleanMode();

        initPowerMode();

        initWaterMode();

        initDeviceType();

        // Controls start disabled; the first status report enables them through setButtonEnable.
        setButtonDisable();

        //新建地图、更多地图、管理地图 列表都初始化
        initNewMapDialog();
        // The map list, map manage and clean plan dialogs are built once here and reused on every
        // open.
        initMoreMapDialog();
        initMapManageDialog();
        initCleanPlanDialog();

        // Must exist before any room callback or clickRoomSelectButton reads it.
        mSelectRoomSet = new HashSet<>();

        // initMap creates mMapApi, which refreshStatus and the map message handlers rely on.
        initMap();
    }

    private Set<Byte> mSelectRoomSet;

    private void deviceUploadCountOut() {
        // Example: calls 1, 2 and 3 only count; call 4 resets the counter to 0 and pulls the full
        // map from the server without waiting for the device's upload reply.
        getAllMapCount++;
        if (getAllMapCount == 4) {
            getAllMapCount = 0;
            getGlobalMapDataJava(2);
        }
        if (lastUpLoadPackageId == Constants.PACKAGE_ID && lastUpLoadPackageId != 0) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Network callbacks run only between this registration and the unregister in onPause.
        registerNetworkReceiver();
        initData();

        // The local work mode is reset to DEFAULT on every return, so the next status report
        // counts as a mode change and refreshes the charge base position unless it reports DEFAULT
        // too.
        RobotStatus.getInstance().workMode = WorkMode.DEFAULT; // 进入Home界面，工作模式默认

        if (isOpenLog) {
            mLogText.insert(0, Utils.getLogTimes() + "请求控制权:" + AppCache.did + "\n");
            mTvLogClear.setVisibility(View.VISIBLE);
            mTvLogInfo.setText(mLogText);
        }

        mCreatMap = true;
        // The device was switched while this screen was away: the stored id is updated and auto
        // mode is marked in the grid.
        if (mDeviceDid != AppCache.did) {
            mDeviceDid = AppCache.did;
            LogUtils.i("Robot/ActivityHomeGD", "reselected DeviceId : " + mDeviceDid);
            // 切换设备，默认给个自动模式
            setCleanModeFlag(CLEAN_MODE_AUTO);
        }
        // Control retries now run every 3 s until a grant raises this to 60.
        mLockTime = 3;

    }

    /**
     * Marks what the next selectMapPlan reply means: 2 after a delete request, 0 otherwise;
     * setMapPlanSelectResponseJava reads it and resets it.
     */
    int mCrlType = 0;
    /**
     * Cleared once the device confirms a time change, so later grants stop sending SetDeviceTime.
     */
    private boolean mIsStetTime = true;
    /**
     * Cleared when upgrade info arrives, so later grants stop asking for it.
     */
    private boolean mIsGetUpgradeVersion = true;

    @Override
    public void onNetChange(int netType) {
        LogUtils.i("Robot/ActivityHomeGD", "onNetChange netType : " + netType);
        // netType 0 shows the network warning with a reconnect button. Any other type removes the
        // warning only when it still shows the network tip, so device warnings stay, and asks for
        // control again.
        if (netType == 0) {
            mHomeWarnLayout.setVisibility(View.VISIBLE);
            mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.home_robot_warn));
            mHomeWarnImage.setImageResource(R.drawable.icon_warn);
            mHomeWarnImage.setVisibility(View.VISIBLE);
            mHomeWarnButton.setVisibility(View.VISIBLE);
            mHomeWarnButton.setText(getString(R.string.home_warn_connect));
            mHomeWarnButton.requestFocus();
            mTvStatusTip.setText(getString(R.string.fault_check_net_available));
            mIoConnect.setVisibility(View.GONE);
            mIoConnect.cancelAnimation();
        } else {
            if (mHomeWarnLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.equals(getString(R.string.fault_check_net_available), mTvStatusTip.getText().toString())) {
                    mHomeWarnLayout.setVisibility(View.GONE);
                    mHomeWarnButton.setVisibility(View.GONE);
                }
            }
            lockAtDeviceJava(true, AppCache.did);
            lockDeviceCount++;
            dealLockDeviceTimeOut();
        }
    }

    private void initMapImage(FrameLayout map_layout, MemoryMap mMemoryMap) {
        // Returns at once for a null map or one without head info. The view is added on the
        // calling thread; the map, plan and render calls then run on an io thread, and the
        // rendered bitmap is saved by ImageLoader under AppCache.devId and the map's id.
        if (mMemoryMap == null) return;
        if (mMemoryMap.getMapHeadInfo() == null) return;
        GlobalView2 mGlobalView = new GlobalView2(mContext);
        map_layout.addView(mGlobalView);
        Log.i("Robot/ActivityHomeGD", "initMapImage: addView" + mMemoryMap.getMapHeadInfo());
        Disposable dis = Observable.create(new ObservableOnSubscribe<GlobalView2>() {
            @Override
            public void subscribe(ObservableEmitter<GlobalView2> emitter) throws Exception {
                mGlobalView.onDestroy();
                mGlobalView.setZOrderOnTop(false);
                mGlobalView.setCleanMode(20, false);
                Log.i("Robot/ActivityHomeGD", "initMapImage: " + mMemoryMap.getMapHeadInfo() + " , " + mMemoryMap.getCleanPlanInfo());
                mGlobalView.updateGlobalMap(mMemoryMap.getMapHeadInfo());
                mGlobalView.updateCleanPlan(mMemoryMap.getCleanPlanInfo());
                mGlobalView.requestRender();
                mGlobalView.reLocationDefault();
                mGlobalView.setBitmapReadyCallbacks(new GlobalView2.onBitmapReadyCallbacks() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        Log.i("Robot/ActivityHomeGD", "onBitmapReady: ----- " + bitmap);
                        if (bitmap != null)
                            new ImageLoader(ActivityHomeGD.this).saveMemoryBitmap(AppCache.devId, mMemoryMap.getmMapId(), bitmap);
                        else {
                            Log.i("Robot/ActivityHomeGD", "onBitmapReady: bitmap null----- " + bitmap);
                        }
                    }
                });
                emitter.onNext(mGlobalView);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        // Kept so the subscription can be reached later.
        disposableList.add(dis);
    }

    @Override
    public void setSelect(byte roomId, boolean isSelect) {
        // Room callback from the map view: selected ids are added and deselected ones removed; the
        // Set holds each id once, and setRoomClean sends what it holds.
        if (isSelect) {
            mSelectRoomSet.add(roomId);
        } else {
            mSelectRoomSet.remove(roomId);
        }
        Log.e("Robot/ActivityHomeGD", "setSelect:   " + mSelectRoomSet);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops network callbacks, then writes the position bytes and charge base position to
        // their cache files on an io thread; null or empty arrays are not written, so the earlier
        // cache stays.
        unregisterNetworkReceiver();
        Observable.create(new ObservableOnSubscribe<ArrayList>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList> e) throws Exception {
                if (mMapPosBytes != null && mMapPosBytes.length > 0) {
                    SerializUtil.serializ(mMapPosBytes, mContext, "globalMap");
                    LogUtils.i("Robot/ActivityHomeGD", "save globalMap");
                }
                if (mChargePos != null && mChargePos.length > 0) {
                    SerializUtil.serializ(mChargePos, mContext, "globalMapChargePos");
                    LogUtils.i("Robot/ActivityHomeGD", "save chargePos");
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    protected void initViews() {
        // Binds every view of the home screen, then shows or hides parts according to
        // AppCache.deviceType and the cached debug log and map beautify switches.
        setContentView(R.layout.activity_home_gd);
        mBackImage = findViewById(R.id.title_back);
        mSettingImage = findViewById(R.id.home_setting_image);
        mMapTextLayout = findViewById(R.id.home_map_text_layout);
        mMapText = findViewById(R.id.home_map_text);
        mStatusText = findViewById(R.id.home_title_text);
        mHomeMapLayoutHide = findViewById(R.id.home_map_hide);
        mHomeMapLayout = findViewById(R.id.home_map);
        mNoMapLayout = findViewById(R.id.home_layout_no_map);
        mCleanTimeText = findViewById(R.id.home_tv_time);
        mBatteryText = findViewById(R.id.home_battery_text);
        mCleanAreaText = findViewById(R.id.home_area_num_text);
        mRechargeLayout = findViewById(R.id.home_charge_layout);
        mPlanLayout = findViewById(R.id.home_plan_layout);
        mCleanLayout = findViewById(R.id.home_clean_layout);
        mPowerModeLayout = findViewById(R.id.home_power_mode_layout);
        mMoreLayout = findViewById(R.id.home_more_layout);
        mRechargeImage = findViewById(R.id.home_charge_image);
        mPlanImage = findViewById(R.id.home_plan_image);
        mCleanImage = findViewById(R.id.home_clean_image);
        mPowerModeImage = findViewById(R.id.home_power_mode_image);
        mMoreImage = findViewById(R.id.home_more_image);
        mRechargeText = findViewById(R.id.home_charge_text);
        mPlanText = findViewById(R.id.home_plan_text);
        mCleanText = findViewById(R.id.home_clean_text);
        mPowerModeText = findViewById(R.id.home_power_mode_text);
        mMoreText = findViewById(R.id.home_more_text);
        mNewVersionImage = findViewById(R.id.home_new_version);
        mHomeWarnLayout = findViewById(R.id.home_warn_layout);
        mHomeWarnImage = findViewById(R.id.home_img_warn);
        mTvStatusTip = findViewById(R.id.home_tv_warn_tip);
        mIoConnect = findViewById(R.id.io_connect);
        mHomeWarnButton = findViewById(R.id.home_warn_button);
        mRightControlLayout = findViewById(R.id.home_right_control_layout);
        mAreaLayout = findViewById(R.id.home_area_layout);
        mSpotLayout = findViewById(R.id.home_spot_layout);
        mWallLayout = findViewById(R.id.home_wall_layout);
        mAreaEditLayout = findViewById(R.id.home_area_edit_layout);
        mAreaImage = findViewById(R.id.home_area_image);
        mSpotImage = findViewById(R.id.home_spot_image);
        mWallImage = findViewById(R.id.home_wall_image);
        mAreaEditImage = findViewById(R.id.home_area_edit_image);
        mLocationImage = findViewById(R.id.home_map_location_image);
        mCaptureImage = findViewById(R.id.home_iv_capture);
        mControlLayout = findViewById(R.id.home_control_layout);
        mEditLayout = findViewById(R.id.home_edit_layout);
        mSaveLayout = findViewById(R.id.home_save_layout);
        mAddLayout = findViewById(R.id.home_add_layout);
        mAddImage = findViewById(R.id.home_add_image);

        mErrorLayout = findViewById(R.id.home_error_layout);
        mErrorTitleText = findViewById(R.id.home_error_title_text);
        mErrorSummeryText = findViewById(R.id.home_error_summery_text);
        mErrorNextImage = findViewById(R.id.home_error_next_image);

        mNotificationTipLayout = findViewById(R.id.home_rl_object_notification);
        mNotificationTip = findViewById(R.id.home_tv_notification_tip);
        mNotificationSee = findViewById(R.id.home_tv_notification_see);
        mAiObjectImageView = findViewById(R.id.home_ai_object_show);

        mErrorTitleText = findViewById(R.id.home_error_title_text);
        mErrorSummeryText = findViewById(R.id.home_error_summery_text);

        mTvDevStateLog = findViewById(R.id.tv_device_state_info);
        mTvPackageIdLog = findViewById(R.id.tv_log_packageId);
        mTvLogInfo = findViewById(R.id.tv_log_info);
        rlDebugView = findViewById(R.id.rl_debug_log_view);
        mTvLogClear = findViewById(R.id.tv_clear_log);
        mMapSwitch = findViewById(R.id.setting_map_beauty_switch);
        mGloblePkIdTv = findViewById(R.id.tv_loacal_globle_id);
        mRealGloblePkIdTv = findViewById(R.id.tv_globle_real_packageId);
        mRealTimePKIdTv = findViewById(R.id.tv_real_time_package_id);
        mLocalPKIdTv = findViewById(R.id.tv_loacal_package_id);
        mBreakMinPKIdTv = findViewById(R.id.tv_min_package_id_break);
        mBreakCountPKIdTv = findViewById(R.id.tv_package_id_break_count);

        mTvLogClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogText.delete(0, mLogText.length());
                mTvLogInfo.setText("");
            }
        });

        mChargeGifView = findViewById(R.id.charge_gif_view);

        setScrollText(mTvStatusTip);
        setScrollText(mHomeWarnButton);

        // Devices other than type 21 hide the AI object icon and, just below, set
        // RobotMapApi.MAP_DATA_ALL to 1, the value later sent with getAllMemoryMap.
        if (AppCache.deviceType != 21) { // Ai图像标识
            mAiObjectImageView.setVisibility(View.GONE);
        }

        // Types below 20 hide the plan and area buttons, except types 4 and 9, which show them as
        // types 20 and above do.
        if (AppCache.deviceType < 20
                && AppCache.deviceType != 4
                && AppCache.deviceType != 9) {
            mPlanLayout.setVisibility(View.GONE);
            mAreaLayout.setVisibility(View.GONE);
        } else {
            mPlanLayout.setVisibility(View.VISIBLE);
            mAreaLayout.setVisibility(View.VISIBLE);
        }

        if (AppCache.deviceType != 21) {
            RobotMapApi.MAP_DATA_ALL = 1;
        }

        //通信调试日志显示
        isOpenLog = SharedPreferenceUtil.getFromCache(this,
                "robot_communication_log", "robot_communication_log", false);
        // The debug panel shows while the "robot_communication_log" preference is on; isOpenLog
        // gates every debug text written on this screen.
        if (isOpenLog) {
            rlDebugView.setVisibility(View.VISIBLE);
        } else {
            rlDebugView.setVisibility(View.GONE);
        }

        //美化开关
        if (SharedPreferenceUtil.getFromCache(this, "beau_map", "beau_map", true)) {
            // The switch mirrors the "beau_map" preference, true by default; the listener in
            // setListeners writes changes back.
            mMapSwitch.setChecked(true);
        } else {
            mMapSwitch.setChecked(false);
        }

    }

    private void setScrollText(TextView view) {
        // A single-line marquee that repeats without limit (-1); the view has to be focusable and
        // selected for the marquee to move.
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setFocusable(true);
        view.setMarqueeRepeatLimit(-1);
        view.setFocusableInTouchMode(true);
        view.setSelected(true);
    }

    @Override
    protected void setListeners() {
        // Each of these buttons routes to onClick; the manage dialog's buttons are wired the same
        // way in initMapManageDialog.
        mBackImage.setOnClickListener(this);
        mSettingImage.setOnClickListener(this);
        mMapTextLayout.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mPowerModeLayout.setOnClickListener(this);
        mPlanLayout.setOnClickListener(this);
        mCleanLayout.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        mSaveLayout.setOnClickListener(this);
        mAddLayout.setOnClickListener(this);
        mAreaImage.setOnClickListener(this);
        mSpotImage.setOnClickListener(this);
        mWallImage.setOnClickListener(this);
        mAreaEditImage.setOnClickListener(this);
        mLocationImage.setOnClickListener(this);
        mHomeWarnButton.setOnClickListener(this);
        mErrorLayout.setOnClickListener(this);
        mNotificationSee.setOnClickListener(this);
        mAiObjectImageView.setOnClickListener(this);

        //美化开关
        mMapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved and applied to MapApi at once; initMap reads the same key
                // when it builds MapApi on the next start.
                if (isChecked) {
                    SharedPreferenceUtil.saveToCache(ActivityHomeGD.this, "beau_map", "beau_map", true);
                    mMapApi.updateBeautyMap(true);
                } else {
                    SharedPreferenceUtil.saveToCache(ActivityHomeGD.this, "beau_map", "beau_map", false);
                    mMapApi.updateBeautyMap(false);
                }
            }
        });
    }

    /**
     * 按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        // One handler for the screen's buttons and for the manage dialog's buttons.
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.home_setting_image:
                startActivity(new Intent(mContext, ActivityDeviceThreeSetting.class));
                break;
            case R.id.home_map_text_layout:
                showMoreMapDialog();
                break;
            case R.id.home_plan_layout:
                showMapManageDialog();
                break;
            case R.id.home_charge_layout:
                showBackChargeDialog();
                break;
            case R.id.home_power_mode_layout:
                showPowerModeDialog();
                break;
            case R.id.home_clean_layout:
                clickCleanButton();
                break;
            case R.id.home_more_layout:
                showMoreDialog();
                break;
            case R.id.map_manage_drop_layout:
                dismissMapManageDialog();
                break;
            case R.id.map_manage_edit_button:
                // mCrlType 0 marks the coming selectMapPlan reply as a plain select, not a delete.
                mCrlType = 0;
                clickMapManageEdit();
                break;
            case R.id.map_manage_enable_button:
                mCrlType = 0;
                clickMapManageEnable();
                break;
            case R.id.map_manage_add_image:
                clickMapManageAddImage();
                break;
            case R.id.map_manage_delete_image:
                clickMapManageDeleteImage();
                break;
            case R.id.home_area_image:
                clickRoomSelectButton();
                break;
            case R.id.home_spot_image:
                clickSpotCleanButton();
                break;
            case R.id.home_wall_image:
                clickWallCleanButton();
                break;
            case R.id.home_area_edit_image:
                clickAreaCleanButton();
                break;
            case R.id.home_map_location_image:
                // While the connecting tip shows in a visible warn bar, the relocate tap is
                // ignored.
                String statusString = mTvStatusTip.getText().toString();
                if (!TextUtils.isEmpty(statusString) && statusString.equals(getString(R.string.home_status_connecting))) {
                    if (mHomeWarnLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                }

                // Otherwise the map view resets the robot icon using the charge status, and a
                // device control command with value 3 goes out behind a loading dialog.
                mMapApi.resetLocation(RobotStatus.getInstance().chargeStatus);
                showTimeOutLoadingDialog();
                RobotApplication.getMasterCaller().SetDeviceCtrl(AppCache.produceType.getName(),
                        AppCache.did,
                        3);
                break;
            case R.id.home_warn_button:
                clickWarnButton();
                break;
            case R.id.home_add_layout:
                clickAddAreaButton();
                break;
            case R.id.home_error_layout:
                startErrorActivity();
                break;
            case R.id.home_tv_notification_see:
                mNotificationTipLayout.setVisibility(View.GONE);
                if (mAiObjectInfo != null) {
                    Log.i("Robot/ActivityHomeGD", "onClick:mAiObjectInfo  " + mAiObjectInfo);
                }
                break;
            case R.id.home_ai_object_show:
                // Sends the opposite of mAiEnable: while it is 1 the request is 0, for any other
                // value the request is 1.
                if (mAiEnable == 1) {
                    showTimeOutLoadingDialog();
                    RobotApplication.getMasterRequest().setAiState(0, AppCache.did);
                } else {
                    showTimeOutLoadingDialog();
                    RobotApplication.getMasterRequest().setAiState(1, AppCache.did);
                }
            default:
                break;
        }
    }

    /**
     * intent进入方式
     */
    private void initIntent() {
        Intent intent = getIntent();
        // A missing intent leaves both flags false.
        if (intent == null) return;
        mFirstStartDevice = intent.getBooleanExtra("FirstStartDevice", false);
        mIsConfing = intent.getBooleanExtra("IsConfing", false);

        LogUtils.i("Robot/ActivityHomeGD", "initIntent -> mFirstStartDevice : " + mFirstStartDevice);
    }

    private void initData() {
        SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietEnable", 1);
        // Reads quiet hours, voice mode and the firmware flag saved by
        // getUpgradePacketInfoResponseJava; a flag above 0 shows the new-version badge.
        mQuietStartTime = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietStart", 22 * 60);
        mQuietEndTime = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietEnd", 7 * 60);

        int voiceMode = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "voiceMode", 1);
        SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "ecoMode", 2);
        int newVersion = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "newVersion", 0);
        mVoiceEnabled = voiceMode == 1;
        if (newVersion > 0) {
            mNewVersionImage.setVisibility(View.VISIBLE);
        } else {
            mNewVersionImage.setVisibility(View.GONE);
        }

        // Minutes become H:MM text; the defaults 1320 and 420 give "22:00-7:00", and a start of
        // 1330 gives "22:10". Hours are not zero-padded.
        mQuietTime = String.valueOf(mQuietStartTime / 60) + ":" + String.format("%02d", mQuietStartTime % 60) + "-" + String.valueOf(mQuietEndTime / 60) + ":" + String.format("%02d", mQuietEndTime % 60);

        // The upgrade prompt appears once, on the first resume after a first device start when a
        // newer firmware is already known.
        if (newVersion > 0 && mFirstStartDevice) {
            //首次连接成功，发现新版本提示升级,弹出提示框
            mFirstStartDevice = false;
            showDeviceUpgradeDialog();
        }
    }

    private void initMap() {
        // 添加地图
        MapView mapView = new MapView(this);
        // The map view goes into the visible map layout; MapApi is built over it with the saved
        // beautify choice.
        mHomeMapLayout.addView(mapView);
        boolean isBeau = SharedPreferenceUtil.getFromCache(this, "beau_map", "beau_map", true);
        mMapApi = new MapApi(mapView, isBeau);
        mMapApi.setBackgroundNull();

        //加载缓存地图 和 缓存的充电桩位置
        final int[] cacheGlobal = (int[]) SerializUtil.derializObject(mContext, "globalMap");
        // A cached map is drawn at once, and the current charge base position is requested to go
        // with it.
        if (cacheGlobal != null && cacheGlobal.length > 0) {
            LogUtils.i("Robot/ActivityHomeGD", "updateGlobalMap cacheGlobal : " + cacheGlobal.length);
            mMapApi.mapPackData(cacheGlobal, true);
            //获取最新的充电桩位置
            RobotApplication.getMasterCaller().GetChargingPosition(AppCache.produceType.getName(), AppCache.did);
        }
        final int[] chargePos = (int[]) SerializUtil.derializObject(mContext, "globalMapChargePos");
        // The cached charge position is applied 5000 ms later; the array needs at least two
        // values.
        if (chargePos != null && chargePos.length > 0) {
            LogUtils.i("Robot/ActivityHomeGD", "updateGlobalMap cacheGlobal :" + chargePos[0]);
            //延时5秒更新充电桩位置
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMapApi.updateChargePos(chargePos[0], chargePos[1]);
                }
            }, 5000);
        }
        // MapApi reports the highest point package id it has taken, shown in the debug panel.
        mMapApi.setAllMapListener(new MapApi.AllMapListener() {
            @Override
            public void onGetMaxPointPKID(final long pkId) {
                mRealTimePKIdTv.setText("" + pkId);
            }
        });
    }

    private void startCleanGif(String assetName) {
        // A new asset name stops the current animation; the map is then reset and the no-map
        // layout shown. The animation starts only when none is running, so repeated reports with
        // the same asset do not restart it: with "charge_gif" playing, a call for "edge_gif"
        // cancels it and starts edge in a loop.
        if (!TextUtils.equals(preAssetName, assetName)) {
            //重置动画
            mChargeGifView.cancelAnimation();
        }
        //重置地图数据
        mMapApi.resetMap();
        mNoMapLayout.setVisibility(View.VISIBLE);

        if (!mChargeGifView.isAnimating()) {
            preAssetName = assetName;
            //开始播放动画
            mChargeGifView.setImageAssetsFolder("images/");
            mChargeGifView.setAnimation(assetName + ".json");
            mChargeGifView.loop(true);
            mChargeGifView.playAnimation();
            mChargeGifView.setVisibility(View.VISIBLE);
        }
    }

    private void cancleCleanGif() {
        // Stops and hides the animation started by startCleanGif; refreshWorkMode calls it for
        // modes drawn on the map.
        mChargeGifView.cancelAnimation();
        mChargeGifView.setVisibility(View.GONE);
    }

    private void initCleanMode() {
        // Builds the five grid entries in the order manual, edge, spot, schedule, records;
        // positions 3 and 4 match SETTING_SCHEDULE and SETTING_RECORDS. Every entry starts
        // unselected.
        mCleanModeList = new ArrayList<>();
        int[] disableImages = new int[]{R.drawable.home_manual, R.drawable.home_edges, R.drawable.home_spot_gray, R.drawable.home_schedule, R.drawable.home_records};
        int[] enableImages = new int[]{R.drawable.home_manual, R.drawable.home_edges_enabled, R.drawable.home_spot, R.drawable.home_schedule, R.drawable.home_records};
        int[] texts = new int[]{R.string.home_mode_manual, R.string.home_mode_edge, R.string.home_mode_spot, R.string.home_mode_schedule, R.string.home_mode_records};
        for (int i = 0; i < disableImages.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setDisableImageResId(disableImages[i]);
            modeInfo.setEnableImageResId(enableImages[i]);
            modeInfo.setTextResId(texts[i]);
            modeInfo.setEnable(false);
            mCleanModeList.add(modeInfo);
        }
        mCleanModeAdapter = new ModeAdapter(this, mCleanModeList);
    }

    private void initPowerMode() {
        // Four fan levels with index 2 selected until a status or preference reply picks one.
        mPowerModeList = new ArrayList<>();
        int[] texts = new int[]{R.string.home_mode_close, R.string.home_mode_eco, R.string.home_mode_normal, R.string.home_mode_turbo};
        for (int i = 0; i < texts.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setTextResId(texts[i]);
            modeInfo.setEnable(false);
            mPowerModeList.add(modeInfo);
        }
        mPowerModeList.get(2).setEnable(true);
    }

    private void initWaterMode() {
        // Four water levels with index 1 selected until a reply picks one.
        mWaterModeList = new ArrayList<>();
        int[] texts = new int[]{R.string.home_mode_water_close, R.string.home_mode_water_low, R.string.home_mode_water_medium, R.string.home_mode_water_high};
        for (int i = 0; i < texts.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setTextResId(texts[i]);
            modeInfo.setEnable(false);
            mWaterModeList.add(modeInfo);
        }
        mWaterModeList.get(1).setEnable(true);
    }

    private void initDeviceType() {
        // Keys are mode codes and values are grid positions: 0, 1 and 2 map to themselves, 20 to 3
        // and 21 to 4.
        mModeIndexMap = new SparseIntArray();
        mModeIndexMap.put(0, 0);
        mModeIndexMap.put(1, 1);
        mModeIndexMap.put(2, 2);
        mModeIndexMap.put(20, 3);
        mModeIndexMap.put(21, 4);
    }

    //机器状态回调
    private void refreshStatus(final DeviceCurrentStatus result) {
        // Handles one status report. Reports for other devices are dropped. The reported mode is
        // compared with RobotStatus.workMode before RobotStatus is updated, so every mode-change
        // check below sees the previous mode; after the update, tips, buttons, mode, battery,
        // power and area are redrawn from RobotStatus.
        Log.i("Robot/ActivityHomeGD", "refreshStatus:   " + result.getDid() + " ,AppCache.did: " + AppCache.did);
        // 判断是否是正在连接手机的设备
        if (result.getDid() != AppCache.did) {
            return;
        }
        mMapApi.getIsReset();
        WorkMode workMode = WorkMode.valueOf(result.getWorkMode());
        Log.i("Robot/ActivityHomeGD", "refreshStatusOfRobot====" + RobotStatus.getInstance().workMode + "<----->" + workMode);
        //是否有切模式
        if (RobotStatus.getInstance().workMode != workMode) {
            //切换模式时，获取最新的充电桩位置
            RobotApplication.getMasterCaller().GetChargingPosition(AppCache.produceType.getName(), AppCache.did);
        }
        //是否在充电模式
        if (result.getChargeStatus() == 1 || result.getChargeStatus() == 2) {
            //复位机器人位置图标到充电桩
            mMapApi.updateChargePos(60, 60);
            // While charge status is 1 or 2, the robot icon is put back onto the charge base.
            mMapApi.checkPoseToChargeBase();
        }
        //任务切换时重置日志显示
        if (mTaskId != result.getTaskId() && isOpenLog) {
            // A new task id resets the package id counters in the debug panel.
            mGloblePkIdTv.setText("0");
            mRealGloblePkIdTv.setText("0");
            mRealTimePKIdTv.setText("0");
            mLocalPKIdTv.setText("0");
            mBreakMinPKIdTv.setText("0");
            mBreakCountPKIdTv.setText("0");
        }
        LogUtils.i("Robot/ActivityHomeGD", "---99-->refreshStatus -> workMode : " + RobotStatus.getInstance().workMode + "->" + result.getWorkMode()
                + ", mCurrentMode : " + mCurrentMode);
        long difTime = System.currentTimeMillis() - mRecTime;
        // The first report only stamps mRecTime and skips the map decisions below; the first
        // lock_device reply starts the map loop instead.
        if (mRecTime == 0) {
            mRecTime = System.currentTimeMillis();
        } else {
            Log.i("Robot/ActivityHomeGD", "getGlobalMapData-->>>> difTime : " + difTime + " ," + mRecTime);
            // Leaving IDLE asks for the clean history; otherwise mRecTime is stamped again.
            if (RobotStatus.getInstance().workMode == WorkMode.IDLE && RobotStatus.getInstance().workMode != workMode) {
                RobotApplication.getMasterCaller().GetSweepingInfoMap(AppCache.did, SharedPrefUtil.getFromCache(this, "user_info", "token"));
            } else {
                Log.i("Robot/ActivityHomeGD", "getGlobalMapData-->>>> difTime RobotStatus.getInstance().workMode: " + RobotStatus.getInstance().workMode + " ,workMode  " + result.getWorkMode() + " , " + result.getTaskId());
                mRecTime = System.currentTimeMillis();
            }

            // The map loop is decided again on a mode change or when no loop timer exists. AUTO
            // coming from IDLE clears old map data, and AUTO starts a 60 s loop when no task is
            // set; edge, fixed point and go-home reset the map; any other mode stops the loop.
            if (RobotStatus.getInstance().workMode != workMode || mGetMapTimer == null) {
                if (workMode == WorkMode.AUTO) {//切换到智能清扫模式
                    if (RobotStatus.getInstance().workMode == WorkMode.IDLE) {
                        Log.i("Robot/ActivityHomeGD", "---99-->空闲切全局，清图");
                        mMapApi.resetMapData();
                    }

                    if (mTask == null) {//通过开启定时器获取全图数据
                        Log.i("Robot/ActivityHomeGD", "---99-->开始定时去获取全图");
                        getGlobalMapData(2, false);
                    }
                }//定点、延边、主动回充模式切换到这三种模式时，触发清图，播放gif
                else if (workMode == WorkMode.CORNERS_CLEAN || workMode == WorkMode.FIX_POINT || workMode == WorkMode.GO_HOME) {
                    Log.i("Robot/ActivityHomeGD", "---99-->模式切换到延边、定点、主动回充，触发清图，播放gif");
                    mMapApi.resetMapData();
                } else {
                    //清除全图定时定时器
                    cancelGetMapTimer();
                }
            }
        }
        // Stored before the update so the next report can tell whether a new task began.
        mTaskId = result.getTaskId();
        //更新机器人状态
        RobotStatus.getInstance().update(result);
        //初次加载且当前为Idle时获取地图
        if (RobotStatus.getInstance().workMode == WorkMode.IDLE && isFirstLoadCacheMap) {
            // On the first report, idle asks for the clean history and AUTO asks for the charge
            // base position.
            RobotApplication.getMasterCaller().GetSweepingInfoMap(AppCache.did, SharedPrefUtil.getFromCache(this, "user_info", "token"));
        }
        //获取充电桩位置，由自动返回数据后，进行地图更新
        if (RobotStatus.getInstance().workMode == WorkMode.AUTO && isFirstLoadCacheMap) {
            RobotApplication.getMasterCaller().GetChargingPosition(AppCache.produceType.getName(), AppCache.did);
        }
        //获取地图缓存，只进行一次
        if (isFirstLoadCacheMap) {
            Log.e("Robot/ActivityHomeGD", "获取地图缓存工作状态0:" + RobotStatus.getInstance().workMode);
            // On the first report in AUTO or AUTO_PAUSE, the point list saved by onStop is
            // restored when it holds at least 14400 points.
            if (RobotStatus.getInstance().workMode == WorkMode.AUTO || RobotStatus.getInstance().workMode == WorkMode.AUTO_PAUSE) {
                //获取缓存
                List<PositionInfo> mapdata = (List<PositionInfo>) SharedPreferenceUtil.readObject(ActivityHomeGD.this, AppCache.produceType.getName(), AppCache.devsn);
                Log.e("Robot/ActivityHomeGD", "获取地图缓存工作状态1:" + mapdata);
                if (mapdata != null && mapdata.size() >= 14400) {
                    Log.e("Robot/ActivityHomeGD", "获取地图缓存工作状态2:" + mapdata.size());
                    MapInfo mapInfo = new MapInfo();
                    // Exactly 14400 points is read as a 120 x 120 grid (120 * 120 = 14400) at
                    // ratio 0.25; a longer list as 300 x 300 at ratio 0.1. The points are drawn
                    // only when charge status is 0.
                    if (mapdata.size() == 14400) {
                        mapInfo.setPixelWidth(120);
                        mapInfo.setPixelHeight(120);
                        mapInfo.setRadio(0.25);
                    } else {
                        mapInfo.setPixelWidth(300);
                        mapInfo.setPixelHeight(300);
                        mapInfo.setRadio(0.1f);
                    }
                    MapInfo.setMapInfo(mapInfo);

                    if (RobotStatus.getInstance().chargeStatus == 0) {
                        mMapApi.setMapWidthAndHeight(MapInfo.getMapInfo());
                        mMapApi.updateMapData(mapdata);
                    }
                }
            }
            //第一次请求更新过就不用再更新了
            isFirstLoadCacheMap = false;
        }
        //显示faultCode
        handleWarn(RobotStatus.getInstance().type, RobotStatus.getInstance().faultCode);
        // Controls are enabled here after handleWarn has run; refreshWorkMode below disables them
        // again for return-home and broken modes.
        setButtonEnable();
        //更新模式UI
        refreshWorkMode();
        //更新电池电量
        updateBatteryView();
        //更新风机档位信息
        showFanAndWaterPower(RobotStatus.getInstance().cleanPerference, RobotStatus.getInstance().waterlevel);
        //更新清扫时间和面积
        refreshTimeArea();
        //使用Log
        if (isOpenLog) {
            // The debug panel shows the full status description while logging is on.
            mDevStateLogText = RobotStatus.getInstance().description();
            mTvDevStateLog.setText(mDevStateLogText);
        }
    }

    private boolean isNeedGetGlobalMapData() {
        // Status codes 2110 and 2108 rule out a full map pull; in all other cases the work mode
        // decides.
        if (mPreFaultCode == 2110 || mPreFaultCode == 2108) {
            //这两个错误码不获取全图
            return false;
        }
        return RobotStatus.getInstance().workMode.isNeedGetGlobalMapData();
    }

    private void updateBatteryView() {
        // Charge status 1 disables the recharge button. The battery text comes from
        // RobotStatus.battary: at 100 or more, 100 is subtracted (150 shows 50); below 100 it is
        // multiplied by 100 and divided by 4 (3 shows 75).
        if (RobotStatus.getInstance().chargeStatus == 1) {
            setChargeButton(true);
        } else {
            setChargeButton(false);
        }

        Log.i("info", "mBatterySize==" + RobotStatus.getInstance().battary);
        if (RobotStatus.getInstance().battary >= 100) {
            mBatteryText.setText(String.valueOf(RobotStatus.getInstance().battary - 100));
        } else {
            mBatteryText.setText(String.valueOf(RobotStatus.getInstance().battary * 100 / 4));
        }
    }

    //更新风机档位和水量信息
    private void showFanAndWaterPower(int cleanPerference, int waterCheck) {
        // Fan preference 1 to 4 selects list index 0 to 3 and water level 11 to 14 selects index 0
        // to 3; values outside fall back to index 0. Example: fan 3 and water 12 select indexes 2
        // and 1. showPowerModeDialog adds the same offsets back when sending.
        int definedFanCfg = cleanPerference - 1;
        if (definedFanCfg < 0 || definedFanCfg > mPowerModeList.size() - 1) {
            definedFanCfg = 0;
        }
        int definedWaterCfg = waterCheck - 11;
        if (definedWaterCfg < 0 || definedWaterCfg > mWaterModeList.size() - 1) {
            definedWaterCfg = 0;
        }

        for (ModeInfo modeInfo : mPowerModeList) {
            modeInfo.setEnable(false);
        }
        mPowerModeList.get(definedFanCfg).setEnable(true);

        for (ModeInfo modeInfo : mWaterModeList) {
            modeInfo.setEnable(false);
        }
        mWaterModeList.get(definedWaterCfg).setEnable(true);
    }

    //清扫面积和时间更新
    private void refreshTimeArea() {
        mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_TWICE)).setEnable(RobotStatus.getInstance().repeatClean > 0);
        // Clean time as at least two digits, so 5 shows "05".
        mCleanTimeText.setText(String.format("%02d", RobotStatus.getInstance().cleanTime));
        DecimalFormat df = new DecimalFormat("#.0");
        String mm = df.format(RobotStatus.getInstance().cleanSize * 0.01);
        // cleanSize is scaled by 0.01, so 250 gives "2.5" with the "#.0" pattern. For small values
        // the pattern drops the leading zero (50 gives ".5"), so "0" is put in front, giving
        // "0.5".
        if (RobotStatus.getInstance().cleanSize < 95) { //格式化结果缺少前导0，补上
            mCleanAreaText.setText(MessageFormat.format("0{0}", mm));
        } else {
            mCleanAreaText.setText(mm);
        }
    }

    private void refreshWorkMode() {
        // The map is shown and the no-map layout hidden first; the cases for modes drawn without a
        // map hide the map again.
        mNoMapLayout.setVisibility(View.GONE);
        mLocationImage.setVisibility(View.VISIBLE);
        mMapApi.setBackgroundNull();
        mHomeMapLayout.setVisibility(View.VISIBLE);
        // Maps RobotStatus.workMode to the play and charge buttons, the marked grid entry, the
        // visible panel and the animation. Called from refreshStatus, and when self-check or
        // relocation starts or ends.
        switch (RobotStatus.getInstance().workMode) {
            case AUTO:
                // Room selection stays as room mode while the robot cleans; any other pick falls
                // back to auto.
                if (mCurrentMode == CLEAN_MODE_ROOM) {
                    setTitleModeText(mCurrentMode);

                } else {
                    mCurrentMode = CLEAN_MODE_AUTO;
                    setCleanModeFlag(mCurrentMode);
                }
                setPlayButton(PLAY_STATUS_PAUSE);
                setChargeButton(CHARGE_RECHARGE);
                showWallWidget();
                cancleCleanGif();
                break;
            case MANUAL:// 手动控制
                Log.i("info", "isClickManualControl==" + isClickManualControl);
                // Manual mode is acted on only after the user picked it in the grid. The flag is
                // cleared so later reports pass through, the loading dialog and its timeout are
                // removed, and the training screen or the manual control screen opens depending on
                // isGoAIView.
                if (!isClickManualControl) {
                    return;
                }
                isClickManualControl = false;
                mCurrentMode = CLEAN_MODE_AUTO;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_IDLE);

                mHandler.removeMessages(MSG_TIME_OUT);
                dismissLoadingDialog();
                if (isGoAIView) {
                    isGoAIView = false;
                    Intent intent = new Intent(this, ActivityTrainRobot.class);
                    startActivity(intent);
                } else {
                    // 进入手动控制页面
                    Intent intent = new Intent(ActivityHomeGD.this, ActivityManualControl.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(ActivityManualControl.CONTROL_VIEW, 4);
                    startActivity(intent);
                }
                cancleCleanGif();
                break;
            // While paused, a virtual wall or room pick is kept; any other pick falls back to auto
            // with the full panel.
            case AUTO_PAUSE:
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_RECHARGE);
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    setCleanModeFlag(mCurrentMode);
                    showEditLayout();
                } else if (mCurrentMode == CLEAN_MODE_ROOM) {
                    setTitleModeText(mCurrentMode);
                } else {
                    mCurrentMode = CLEAN_MODE_AUTO;
                    setCleanModeFlag(mCurrentMode);
                    showAllWidget();
                }
                cancleCleanGif();
                break;
            // IDLE keeps a room pick; otherwise auto is marked and the panel with room select is
            // shown.
            case IDLE:// 空闲
                if (mCurrentMode == CLEAN_MODE_ROOM) {
                    mCurrentMode = CLEAN_MODE_ROOM;
                } else {
                    mCurrentMode = CLEAN_MODE_AUTO;
                    showAllWidget();
                    showRoomSelectWidget();
                }
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_IDLE);
                cancleCleanGif();
                break;
            // Returning home disables the controls, offers a cancel on the charge button and plays
            // the charge animation.
            case GO_HOME:// 回充
                setButtonDisable();
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_CANCEL);
                showNoneWidget();
                startCleanGif("charge_gif");
                break;
            // Fixed point and navigation clean hide the map and play the point animation in its
            // place.
            case FIX_POINT:// 定点清扫
            case NAVIGATION:
                mCurrentMode = CLEAN_MODE_SPOT;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_STOP);
                setChargeButton(CHARGE_RECHARGE);
                showWallWidget();
                mNoMapLayout.setVisibility(View.VISIBLE);
                startCleanGif("point_gif");
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                break;
            // In wall mode the pause only brings up the edit layout and leaves the buttons as they
            // are.
            case NAVIGATION_PAUSE:
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else {
                    mCurrentMode = CLEAN_MODE_SPOT;
                    setCleanModeFlag(mCurrentMode);
                    setPlayButton(PLAY_STATUS_START);
                    setChargeButton(CHARGE_RECHARGE);
                    showSpotWidget();
                }
                break;
            case GLOBAL_GO_HOME:// 全局清扫回充
                setButtonDisable();
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_PAUSE);
                showNoneWidget();
                startCleanGif("charge_gif");

                break;
            case GLOBAL_BROKEN:
                setButtonDisable();
                setStatusView(5);
                setChargeButton(CHARGE_PAUSE);
                showNoneWidget();
                startCleanGif("charge_gif");

                break;
            case NAVIGATION_GO_HOME:
            case FIX_POINT_GO_HOME:
                setButtonDisable();
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_CANCEL);
                showNoneWidget();
                startCleanGif("charge_gif");

                break;
            case NAVIGATION_IDLE:
                mCurrentMode = CLEAN_MODE_SPOT;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_IDLE);
                showSpotWidget();
                break;

            // A pending area edit request opens the edit layout once and is then cleared.
            case AREA_IDLE:
                mCurrentMode = CLEAN_MODE_AREA;
                if (mAreaEditMode) {
                    mAreaEditMode = false;
                    showEditLayout();
                } else {
                    showAreaWidget();
                }
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_IDLE);
                break;
            case AREA_CLEAN:
                mCurrentMode = CLEAN_MODE_AREA;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_PAUSE);
                setChargeButton(CHARGE_RECHARGE);
                showAreaWidget();
                break;
            case AREA_PAUSE:
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else if (mAreaEditMode) {
                    mAreaEditMode = false;
                    mCurrentMode = CLEAN_MODE_AREA;
                    showEditLayout();
                } else {
                    mCurrentMode = CLEAN_MODE_AREA;
                    showAreaWidget();
                }
                setCleanModeFlag(CLEAN_MODE_AREA);
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_RECHARGE);
                break;

            case AREA_GO_HOME:
                mCurrentMode = CLEAN_MODE_AREA;
                setButtonDisable();
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_CANCEL);
                showNoneWidget();
                break;

            case AREA_BROKEN:
                mCurrentMode = CLEAN_MODE_AREA;
                setButtonDisable();
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_STOP);
                setChargeButton(CHARGE_CANCEL);
                showNoneWidget();
                break;
            case SCREW_CLEAN:
                mCurrentMode = CLEAN_MODE_SPIRAL;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_STOP);
                setChargeButton(CHARGE_RECHARGE);
                showNoneWidget();
                break;
            case SCREW_GO_HOME:
                mCurrentMode = CLEAN_MODE_SPIRAL;
                setButtonDisable();
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_CANCEL);
                showNoneWidget();
                break;
            case CORNERS_IDLE:
                mNoMapLayout.setVisibility(View.VISIBLE);
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                break;
            case CORNERS_CLEAN:
                // Edge cleaning keeps the room variant in mCurrentMode, so pause and stop still
                // send the room command, while the grid marks plain edge.
                if (mCurrentMode != CLEAN_MODE_EDGE_ROOM) {
                    mCurrentMode = CLEAN_MODE_EDGE;
                }
                setCleanModeFlag(CLEAN_MODE_EDGE);
                setPlayButton(PLAY_STATUS_STOP);
                setChargeButton(CHARGE_RECHARGE);
                showWallWidget();
                mNoMapLayout.setVisibility(View.VISIBLE);
                startCleanGif("edge_gif");
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                break;
            case CORNERS_GO_HOME:
                mCurrentMode = CLEAN_MODE_EDGE;
                setButtonDisable();
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_PAUSE);
                showNoneWidget();
                mNoMapLayout.setVisibility(View.VISIBLE);
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                startCleanGif("charge_gif");
                break;
            case CORNERS_PAUSE:
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else if (mCurrentMode == CLEAN_MODE_EDGE_ROOM) {
                    setCleanModeFlag(CLEAN_MODE_EDGE);
                    setPlayButton(PLAY_STATUS_START);
                    setChargeButton(CHARGE_RECHARGE);
                    showWallWidget();
                } else {
                    mCurrentMode = CLEAN_MODE_EDGE;
                    setCleanModeFlag(CLEAN_MODE_EDGE);
                    setPlayButton(PLAY_STATUS_START);
                    setChargeButton(CHARGE_RECHARGE);
                    showWallWidget();
                }
                startCleanGif("edge_gif");
                mNoMapLayout.setVisibility(View.VISIBLE);
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                break;
            case CORNERS_BROKEN:
                mCurrentMode = CLEAN_MODE_EDGE;
                setButtonDisable();
                setCleanModeFlag(CLEAN_MODE_EDGE);
                setPlayButton(PLAY_STATUS_STOP);
                setChargeButton(CHARGE_PAUSE);
                showNoneWidget();
                mNoMapLayout.setVisibility(View.VISIBLE);
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                startCleanGif("charge_gif");
                break;
            case MOPPING_CLEAN:
                // Scrubbing keeps its room variant in mCurrentMode the same way, while the grid
                // marks plain scrubbing.
                if (mCurrentMode != CLEAN_MODE_SCRUBBING_ROOM) {
                    mCurrentMode = CLEAN_MODE_SCRUBBING;
                }
                setCleanModeFlag(CLEAN_MODE_SCRUBBING);
                setPlayButton(PLAY_STATUS_PAUSE);
                setChargeButton(CHARGE_RECHARGE);
                showWallWidget();
                break;
            case MOPPING_PAUSE:
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else if (mCurrentMode == CLEAN_MODE_SCRUBBING_ROOM) {
                    setCleanModeFlag(CLEAN_MODE_SCRUBBING);
                    setPlayButton(PLAY_STATUS_START);
                    setChargeButton(CHARGE_RECHARGE);
                    showWallWidget();
                } else {
                    mCurrentMode = CLEAN_MODE_SCRUBBING;
                    setCleanModeFlag(CLEAN_MODE_SCRUBBING);
                    setPlayButton(PLAY_STATUS_START);
                    setChargeButton(CHARGE_RECHARGE);
                    showWallWidget();
                }
                break;
            case MOPPING_GO_HOME:
                mCurrentMode = CLEAN_MODE_SCRUBBING;
                setButtonDisable();
                setCleanModeFlag(CLEAN_MODE_SCRUBBING);
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_PAUSE);
                showWallWidget();
                break;
            case MOPPING_BROKEN:
                mCurrentMode = CLEAN_MODE_SCRUBBING;
                setButtonDisable();
                setCleanModeFlag(CLEAN_MODE_SCRUBBING);
                setPlayButton(PLAY_STATUS_STOP);
                setChargeButton(CHARGE_PAUSE);
                showNoneWidget();
                break;

            default:
                break;
        }
    }

    private void handleWarn(int type, int code) {
        LogUtils.i("Robot/ActivityHomeGD", "handleWarn -> type : " + type + ", " + "  : " + code);
        // Routes a fault or tip code by type: 0 and 1 show exceptions, 2 warnings, 3 status tips
        // and 9 extra tips. The error bar is hidden first, so only an exception with text shows it
        // again.
        mErrorLayout.setVisibility(View.GONE);// 默认不显示错误提示view
        // 编辑模式下状态栏只更新附加提示
        if (mEditLayout.getVisibility() == View.VISIBLE && type != 9
        ) {
            // While the edit layout is visible, only type 9 tips get through, so a status report
            // cannot replace the edit hint.
            return;
        }
        // Type 9 with code 0 removes the bar only when it shows one of the two edit tips, so fault
        // and connection tips stay.
        if (type == 9 && code == 0) {
            if (TextUtils.equals(mTvStatusTip.getText(), getString(R.string.home_area_edit_tip))
            || TextUtils.equals(mTvStatusTip.getText(), getString(R.string.home_wall_edit_tip))) {
                mTvStatusTip.setText("");
                mHomeWarnLayout.setVisibility(View.GONE);
            }
            return;
        }

        // Code 0 for other types means no fault: the repeat-clean flag clears, a finished
        // self-check or relocation redraws the mode, the bar hides, and the robot and base icons
        // are removed unless the robot charges or runs in AUTO or AUTO_PAUSE.
        if (code == 0) {
            mTwiceCleanMode = false;
            setWallWidget();
            mTvStatusTip.setText("");
            mHomeWarnLayout.setVisibility(View.GONE);
            // 未充电且不在自动清扫时清除机器人和充电座位置
            if (RobotStatus.getInstance().chargeStatus == 0 && RobotStatus.getInstance().workMode != WorkMode.AUTO
                    && RobotStatus.getInstance().workMode != WorkMode.AUTO_PAUSE)
                mMapApi.clearRobotAndChargePos();
            return;
        }
            // 充电中和充电完成总是作为状态提示显示
        if (code != 2103 && code != 2105) {
            // Codes 2103 and 2105 skip this switch and show as status tips whatever their type.
            switch (type) {
                case 0:// 显示异常
                    showExceptionTip(code);
                    break;
                case 1:// 显示异常
                    showExceptionTip(code);
                    break;
                case 2:// 显示警告
                    showWarningTip(code);
                    break;
                case 3:// 显示状态提示
                    showStatusTip(code);
                    break;
                case 9:// 显示附加提示信息
                    showExtraTip(code);
                    break;
                default:
                    break;
            }
        } else {
            showStatusTip(code);
        }
    }

    private void setWallWidget() {
        // Redraws the work mode once after self-check (2110) or relocation (2108) ends;
        // showStatusTip sets both flags and a zero code clears them here.
        if (mSelfCheckMode) {
            mSelfCheckMode = false;
            refreshWorkMode();
        }
        if (mReLocalitionMode) {
            mReLocalitionMode = false;
            refreshWorkMode();
        }
    }

    /**
     * 显示异常提示
     *
     * @param code 故障码
     */
    private void showExceptionTip(int code) {
        // Picks the title and summary strings for an exception code and shows the error bar, which
        // opens the error screen with the stored code when tapped.
        mFaultCode = code;
        String title = "";
        String summery = "";
        mErrorLayout.setClickable(true);
        mErrorNextImage.setImageResource(R.drawable.right_arrow);
        mErrorNextImage.setVisibility(View.VISIBLE);
        switch (code) {
            case 100:
                title = getString(R.string.fault_title_100);
                summery = getString(R.string.fault_summery_100);
                break;
            case 500:
                title = getString(R.string.fault_title_500);
                summery = getString(R.string.fault_summery_500);
                break;
            case 501:
                title = getString(R.string.fault_title_501);
                summery = getString(R.string.fault_summery_501);
                break;
            case 502:
                title = getString(R.string.fault_title_502_518);
                summery = getString(R.string.fault_summery_502_518);
                break;
            case 503:
                title = getString(R.string.fault_title_503);
                summery = getString(R.string.fault_summery_503);
                break;
            case 504:
                title = getString(R.string.fault_title_504);
                summery = getString(R.string.fault_summery_504);
                break;
            case 505:
                title = getString(R.string.fault_title_505);
                summery = getString(R.string.fault_summery_505);
                break;
            case 506:
                title = getString(R.string.fault_title_506);
                summery = getString(R.string.fault_summery_506);
                break;
            case 2003:
                title = getString(R.string.fault_title_2003);
                // Codes 2003, 507, 511, 512 and 517 make the bar not clickable and hide its arrow,
                // since they have no detail screen to open.
                mErrorLayout.setClickable(false);
                mErrorNextImage.setVisibility(View.GONE);
                break;
            case 519:
                title = getString(R.string.fault_title_519);
                summery = getString(R.string.fault_summery_519);
                break;
            case 507:
                title = getString(R.string.fault_title_507);
                mErrorLayout.setClickable(false);
                mErrorNextImage.setVisibility(View.GONE);
                break;
            case 508:
                title = getString(R.string.fault_title_508);
                summery = getString(R.string.fault_summery_508);
                break;
            case 509:
                title = getString(R.string.fault_title_509);
                summery = getString(R.string.fault_summery_509);
                break;
            case 510:
                title = getString(R.string.fault_title_510);
                summery = getString(R.string.fault_summery_510);
                break;
            case 511:
            case 512:
                title = getString(R.string.fault_title_511_512);
                summery = getString(R.string.fault_summery_511_512);
                mErrorLayout.setClickable(false);
                mErrorNextImage.setVisibility(View.GONE);
                break;
            case 513:
            case 514:
                title = getString(R.string.fault_title_513_514);
                summery = getString(R.string.fault_summery_513_514);
                break;
            case 515:
                title = getString(R.string.fault_title_515);
                summery = getString(R.string.fault_summery_515);
                break;
            case 516:
                break;
            case 517:
                title = getString(R.string.fault_title_517);
                summery = getString(R.string.fault_summery_517);
                mErrorLayout.setClickable(false);
                mErrorNextImage.setVisibility(View.GONE);
                break;
            case 518:
                title = getString(R.string.fault_title_502_518);
                summery = getString(R.string.fault_summery_502_518);
                // Code 518 also enables the controls, sets play to start and marks the charge
                // button as charging.
                setButtonEnable();
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_CHARGING);
                break;
            case 520:
                title = getString(R.string.fault_title_520);
                summery = getString(R.string.fault_summery_520);
                break;
            case 521:
                // Codes 521 to 523 reset the local work mode to DEFAULT, so the next report counts
                // as a mode change unless it reports DEFAULT too.
                RobotStatus.getInstance().workMode = WorkMode.DEFAULT;
                title = getString(R.string.fault_title_521);
                summery = getString(R.string.fault_summery_521);
                break;
            case 522:
                RobotStatus.getInstance().workMode = WorkMode.DEFAULT;
                title = getString(R.string.fault_title_522);
                summery = getString(R.string.fault_summery_522);
                break;
            case 523:
                RobotStatus.getInstance().workMode = WorkMode.DEFAULT;
                title = getString(R.string.fault_title_523);
                summery = getString(R.string.fault_summery_523);
                break;
            case 525:
                title = getString(R.string.fault_title_525);
                break;
            case 526:
                title = getString(R.string.fault_title_526);
                break;
            default:
                break;
        }
        // Code 516 and any unknown code leave both strings empty, so nothing is shown and the bar
        // stays hidden.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(summery)) {
            return;
        }
        mErrorLayout.setVisibility(View.VISIBLE);
        mHomeWarnLayout.setVisibility(View.GONE);
        // A title without summary hides the summary line.
        if (TextUtils.isEmpty(summery)) {// 隐藏提示
            mErrorSummeryText.setVisibility(View.GONE);
        } else {
            mErrorSummeryText.setVisibility(View.VISIBLE);
        }
        mErrorTitleText.setText(title);
        mErrorSummeryText.setText(summery);

    }

    private void startErrorActivity() {
        // Opens the error screen with the last exception code.
        Intent intent = new Intent(mContext, ActivityError.class);
        intent.putExtra("faultCode", mFaultCode);
        startActivity(intent);
    }

    /**
     * 警告提示
     */
    private void showWarningTip(int code) {
        // Shows the warn bar with the warning colour and no button; codes 2000 and 2003 set its
        // text, and other codes keep the text already there.
        mHomeWarnLayout.setVisibility(View.VISIBLE);
        mHomeWarnImage.setVisibility(View.VISIBLE);
        mHomeWarnButton.setVisibility(View.GONE);
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.home_robot_warn));
        mHomeWarnImage.setImageResource(R.drawable.icon_warn);
        switch (code) {
            case 2000:
                mTvStatusTip.setText(getString(R.string.fault_handppen_dust_box_full));
                break;
            case 2003:
                mTvStatusTip.setText(getString(R.string.fault_low_power_plan_dis));
                break;
            default:
                break;
        }
    }

    /**
     * 状态提示
     */
    private void showStatusTip(int code) {
        // Shows the tip bar with the success icon and stops the connecting animation, whatever the
        // code.
        mHomeWarnLayout.setVisibility(View.VISIBLE);
        mHomeWarnImage.setVisibility(View.VISIBLE);
        mHomeWarnButton.setVisibility(View.GONE);
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.home_robot_tip));
        mHomeWarnImage.setImageResource(R.drawable.icon_success);
        mIoConnect.setVisibility(View.GONE);
        mIoConnect.cancelAnimation();
        switch (code) {
            case 2103:// 正在充电
                mTvStatusTip.setText(getResources().getString(R.string.home_status_charging));
                mIsChargeFinished = false;
                break;
            case 2104:// 回充中
                mTvStatusTip.setText(getResources().getString(R.string.home_status_recharge));
                break;
            case 2106:// 断点充电等待
                mTvStatusTip.setText(getString(R.string.fault_broken_charging_wait));
                break;
            case 2102:// 清扫完成回充
                mTvStatusTip.setText(getString(R.string.home_clean_ok_go_home));
                break;
            // Code 2100 adds an end-task button, turns the charge button to recharge and disables
            // the other controls.
            case 2100:// 断点回充
                mTvStatusTip.setText(getString(R.string.fault_broken_go_home));
                mHomeWarnButton.setVisibility(View.VISIBLE);
                mHomeWarnButton.setText(getString(R.string.home_warn_end_task));
                mHomeWarnButton.requestFocus();
                setChargeButton(CHARGE_RECHARGE);
                setButtonDisable();
                setPlayButton(PLAY_STATUS_START);
                break;
            case 2107:// 全局清扫，选择指定房间清扫
                setWallWidget();
                mTvStatusTip.setText(getString(R.string.fault_global_appoint_clean));
                break;
            case 2101:// 断点充电中
                mTvStatusTip.setText(getString(R.string.fault_broken_charing));
                setButtonEnable();
                setPlayButton(PLAY_STATUS_START);
                setChargeButton(CHARGE_CHARGING);
                break;
            case 2105:// 充电完成
                mTvStatusTip.setText(getResources().getString(R.string.fault_robot_chaging_finish));
                mIsChargeFinished = true;
                break;
            // Codes 2108 and 2110 set their flag and redraw the mode at once; a later zero code
            // clears the flag through setWallWidget and redraws again.
            case 2108:// 重定位中
                mReLocalitionMode = true;
                refreshWorkMode();
                mTvStatusTip.setText(getString(R.string.fault_robot_relocalition_ing));
                break;
            case 2109:// 重扫中提示
                mTwiceCleanMode = true;
                mTvStatusTip.setText(getString(R.string.fault_robot_repeat_cleaning));
                break;
            case 2110:// 自检状态
                mSelfCheckMode = true;
                refreshWorkMode();
                mTvStatusTip.setText(getString(R.string.fault_robot_self_checking));
                break;
            default:
                break;
        }
    }

    private void showExtraTip(int code) {
        // Extra tips use the tip colour without icon; code 1 starts the connecting animation, and
        // codes 2 and 3 show edit hints and stop it.
        mHomeWarnLayout.setVisibility(View.VISIBLE);
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.home_robot_tip));
        mHomeWarnImage.setVisibility(View.GONE);
        switch (code) {
            case 1:// 连接中
                mTvStatusTip.setText(getString(R.string.home_status_connecting));
                mIoConnect.setVisibility(View.VISIBLE);
                mIoConnect.playAnimation();
                break;
            case 2:// 区域编辑提示
                mTvStatusTip.setText(getString(R.string.home_area_edit_tip));
                mIoConnect.setVisibility(View.GONE);
                mIoConnect.cancelAnimation();
                break;
            case 3:// 虚拟墙编辑提示
                mTvStatusTip.setText(getString(R.string.home_wall_edit_tip));
                mIoConnect.setVisibility(View.GONE);
                mIoConnect.cancelAnimation();
                break;
            default:
                break;
        }

    }

  public void getGlobalMapData(int num, final boolean mapInfoOnly) {
    // Starts or restarts the loop that posts message 9. The first run is immediate, then one every
    // 60000 ms, or every 5000 ms when mapInfoOnly is true, as for the first lock_device reply;
    // mapInfoOnly goes on to the upload request.
    int interval = 60000;  //拉图间隔
    if (mapInfoOnly) {  //第一次进入
      interval = 5000;
    }
    // Cancelling first leaves a single timer and task.
    cancelGetMapTimer();     //启动循环拉图前 先取消后开启
    mGetMapTimer = new Timer();
    LogUtils.i("Robot/ActivityHomeGD", "---99-->getGlobalMapData 开始循环，间隔：" + interval);
    mTask = new TimerTask() {
      @Override
      public void run() {
        if (firstLoadAllMap && (RobotStatus.getInstance().workMode != WorkMode.AUTO
            && RobotStatus.getInstance().workMode != WorkMode.DEFAULT)) {
          //第一次进入，但当前设备工作状态不是自动模式，则不会拉图
          LogUtils.i("Robot/ActivityHomeGD", "---99-->第一次当前模式不用拉图" + RobotStatus.getInstance().workMode);
          // Cancelled on the main thread, and only while this task is still the current one, so a
          // loop started there meanwhile keeps running.
          runOnUiThread(() -> {
            if (mTask == this) {
              cancelGetMapTimer();
            }
          });
        } else {
          // Posted to the handler so the upload request runs on the handler's thread rather than
          // on the timer thread.
          mHandler.sendMessage(mHandler.obtainMessage(9, mapInfoOnly));
        }
      }
    };
    mGetMapTimer.schedule(mTask, 0, interval);
  }

  /**
   * Stops the pull loop. The timer's own task calls it through the main thread.
   */
  public void cancelGetMapTimer() {
    Log.i("Robot/ActivityHomeGD", "---99-->取消拉图定时器");
    // Pending upload requests are dropped together with the timer.
    mHandler.removeMessages(9);
    if (mGetMapTimer != null) {
      mGetMapTimer.cancel();
      mGetMapTimer = null;
      mTimeCount = 0;
    }
    if (mTask != null) {
      mTask = null;
    }
  }

  private void parseRecordInfo(JsonObject record) {
    LogUtils.i("Robot/ActivityHomeGD", "parseRecordInfo : " + record);
    // Reads "cleantask" entries as HistoryInfo, skipping entries with map id 0; a parse error
    // keeps the records read before it.
    List<HistoryInfo> historyList = new ArrayList<>();
    try {
      JsonArray array = record.getAsJsonArray("cleantask");
      if (array != null) {
        for (JsonElement element : array) {
          JsonObject jsonHistory = element.getAsJsonObject();
          HistoryInfo history = new Gson().fromJson(jsonHistory, HistoryInfo.class);
          if (history.getMapId() == 0) {
            continue;
          }
          historyList.add(history);
        }
      }
    } catch (Exception e) {
      LogUtils.e("Robot/ActivityHomeGD", "query device clean info Exception : ", e);
    }
    // With no usable records, or no map list yet (no clean plan has filled it), no image is
    // requested and the view is not updated.
    if (historyList.isEmpty() || mMapList == null) {
      return;
    }
    LogUtils.e("Robot/ActivityHomeGD", "parseRecordInfo list : " + historyList);
    // Each map takes the task id of the first record with its map id; maps without a record keep
    // the task id they had.
    for (CleanPlanInfo.MapInfo map : mMapList) {
      int mapId = map.getMapHeadId();
      LogUtils.i("Robot/ActivityHomeGD", "parseRecordInfo mapId : " + mapId);
      for (HistoryInfo item : historyList) {
        LogUtils.e("Robot/ActivityHomeGD", "parseRecordInfo historyInfo : " + item.getMapId());
        //取第一条地图id相同的记录的taskId
        if (mapId == item.getMapId()) {
          map.setTaskId(item.getTaskId());
          break;
        }
      }
    }
    LogUtils.i("Robot/ActivityHomeGD", "parseRecordInfo mMapList : " + mMapList);
    // A clean record image is requested for every map, then the manage dialog view is redrawn.
    if (mMapList != null && !mMapList.isEmpty()) {
      for (CleanPlanInfo.MapInfo map : mMapList) {
        int taskId = (int) map.getTaskId();
        LogUtils.d("Robot/ActivityHomeGD", "get " + "History Map -> taskId : " + taskId);
        NativeCaller.GetdeviceCleanRecordImage(taskId);
      }
    }
    updateView();
  }

  private void setButtonEnable() {
    // Makes the five bottom buttons and four map tool icons clickable at full opacity and hides
    // the right control layout; setButtonDisable below does the reverse at 0.5 opacity.
    mRechargeLayout.setClickable(true);
    mPlanLayout.setClickable(true);
    mCleanLayout.setClickable(true);
    mPowerModeLayout.setClickable(true);
    mMoreLayout.setClickable(true);
    mAreaImage.setClickable(true);
    mSpotImage.setClickable(true);
    mWallImage.setClickable(true);
    mAreaEditImage.setClickable(true);
    mRightControlLayout.setVisibility(View.GONE);

    mRechargeText.setAlpha(1.0f);
    mPlanText.setAlpha(1.0f);
    mCleanText.setAlpha(1.0f);
    mPowerModeText.setAlpha(1.0f);
    mMoreText.setAlpha(1.0f);
    mRechargeImage.setAlpha(1.0f);
    mPlanImage.setAlpha(1.0f);
    mCleanImage.setAlpha(1.0f);
    mPowerModeImage.setAlpha(1.0f);
    mMoreImage.setAlpha(1.0f);
  }

  private void setButtonDisable() {
    mRechargeLayout.setClickable(false);
    mPlanLayout.setClickable(false);
    mCleanLayout.setClickable(false);
    mPowerModeLayout.setClickable(false);
    mMoreLayout.setClickable(false);
    mAreaImage.setClickable(false);
    mSpotImage.setClickable(false);
    mWallImage.setClickable(false);
    mAreaEditImage.setClickable(false);
    mRightControlLayout.setVisibility(View.GONE);

    mRechargeText.setAlpha(0.5f);
    mPlanText.setAlpha(0.5f);
    mCleanText.setAlpha(0.5f);
    mPowerModeText.setAlpha(0.5f);
    mMoreText.setAlpha(0.5f);
    mRechargeImage.setAlpha(0.5f);
    mPlanImage.setAlpha(0.5f);
    mCleanImage.setAlpha(0.5f);
    mPowerModeImage.setAlpha(0.5f);
    mMoreImage.setAlpha(0.5f);
  }

  private void setPlayButton(int statusText) {
    // Stored for clickCleanButton. Start shows the gray start icon; stop and pause share the stop
    // icon with different text.
    mPlayTextStatus = statusText;
    switch (statusText) {
      case PLAY_STATUS_START:
        mCleanImage.setImageResource(R.drawable.home_start_gray);
        mCleanText.setText(getString(R.string.home_status_start));
        break;

      case PLAY_STATUS_STOP:
        mCleanImage.setImageResource(R.drawable.home_stop);
        mCleanText.setText(getString(R.string.home_status_stop));
        break;

      case PLAY_STATUS_PAUSE:
        mCleanImage.setImageResource(R.drawable.home_stop);
        mCleanText.setText(getString(R.string.home_status_pause));
        break;

      default:
        break;
    }
  }

  private void setChargeButton(boolean go) {
    // true disables the recharge button, as while charging, and false enables it; icon and text
    // stay as they are.
    if (go) {
      mRechargeLayout.setClickable(false);
      mRechargeImage.setAlpha(0.5f);
      mRechargeText.setAlpha(0.5f);
    } else {
      mRechargeLayout.setClickable(true);
      mRechargeImage.setAlpha(1.0f);
      mRechargeText.setAlpha(1.0f);
    }
  }

  private void setChargeButton(int statusText) {
    // Sets the recharge button's icon, text and clickability; CHARGE_CANCEL and CHARGE_PAUSE look
    // the same.
    switch (statusText) {
      case CHARGE_RECHARGE:
        mRechargeImage.setImageResource(R.drawable.home_charge);
        mRechargeText.setText(this.getString(R.string.home_status_recharge));
        mRechargeLayout.setClickable(true);
        mRechargeImage.setAlpha(1.0f);
        mRechargeText.setAlpha(1.0f);
        break;

      case CHARGE_CANCEL:
      case CHARGE_PAUSE:
        mRechargeImage.setImageResource(R.drawable.ic_home_charge_enable);
        mRechargeText.setText(this.getString(R.string.home_status_cancel_charge));
        mRechargeLayout.setClickable(true);
        mRechargeImage.setAlpha(1.0f);
        mRechargeText.setAlpha(1.0f);
        break;

      case CHARGE_CHARGING:
        mRechargeImage.setImageResource(R.drawable.home_charge);
        mRechargeText.setText(this.getString(R.string.home_status_recharge));
        mRechargeLayout.setClickable(false);
        mRechargeImage.setAlpha(0.5f);
        mRechargeText.setAlpha(0.5f);
        break;

      case CHARGE_IDLE:
        // CHARGE_IDLE resolves to CHARGE_CHARGING when charge status is 1, else to
        // CHARGE_RECHARGE.
        setChargeButton(RobotStatus.getInstance().chargeStatus == 1 ? CHARGE_CHARGING : CHARGE_RECHARGE);
        break;

      default:
        break;
    }
  }

  private void setStatusView(int status) {   //设置充电按钮状态
    // Statuses 3 and 4 disable the recharge button; 0, 1, 2 and 5 enable it; any other value
    // changes nothing.
    switch (status) {
      case 0:
        setChargeButton(false);
        break;

      case 3:
        setChargeButton(true);
        break;

      case 1:
      case 2:
        setChargeButton(false);
        break;

      case 5:
        setChargeButton(false);
        break;

      case 4:
        setChargeButton(true);
        break;

      default:
        break;
    }
  }

  private void setQuietEnable(boolean isOn) {
    // Sends native command 3035 with three parameters in order: "1" or "0" for the switch, then
    // start and end minutes.
    List<String> list = NativeCallerImpl.getInstance().getListParams();
    if (isOn) {
      list.add("1");
    } else {
      list.add("0");
    }
    list.add(mQuietStartTime + "");
    list.add(mQuietEndTime + "");

    NativeCallerImpl.getInstance().invokeNative(this, 3035, list);
  }

  private void showDeviceUpgradeDialog() {
    LogUtils.i("Robot/ActivityHomeGD", "---99--> showDeviceUpgradeDialog");
    // Confirming closes the more dialog and opens settings with "update" set to true.
    new RobotDialog(this).builder().setTitle(getString(R.string.note))
        .setMessage(getString(R.string.setting_firmware_upgrade_notice))
        .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismissMoreDialog();
            Intent intent = new Intent(ActivityHomeGD.this, ActivityDeviceThreeSetting.class);
            intent.putExtra("update", true);
            startActivity(intent);
          }
        }).setNegativeButton(getString(R.string.cancel), null).show();
  }

  private void setMatchParent(Dialog mPowerModeDialog) {
    // Puts the dialog at the bottom and sizes its window to the whole display.
    Display display = getWindowManager().getDefaultDisplay();
    Window window = mPowerModeDialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    window.setGravity(Gravity.BOTTOM);
    lp.width = display.getWidth();
    lp.height = display.getHeight();
    window.setAttributes(lp);
  }

  private void showPowerModeDialog() {

    // The dialog is built once; every later open only moves the sliders to the marked entries.
    if (mPowerModeDialog == null) {
      LayoutInflater inflater = LayoutInflater.from(this);
      View view = inflater.inflate(R.layout.dialog_power_mode, null);
      mPowerSeekBar = view.findViewById(R.id.plan_setting_power_seek_bar);
      mPowerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          dismissPowerModeDialog();
          // Fan slider positions 0 to 3 go out as preference 1 with values 1 to 4, the reverse of
          // the offset in showFanAndWaterPower.
          setDevicePreferenceJava(CLEAN_PREFERENCE_POWER, seekBar.getProgress() + 1);
        }
      });

      mWaterSeekBar = view.findViewById(R.id.plan_setting_water_seek_bar);
      mWaterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // While mop_type is 0, the slider is held at the position saved when the touch began, so
          // it does not move while the mop check dialog asks.
          if (RobotStatus.getInstance().mop_type == 0 && mMobProgress > 0) {
            seekBar.setProgress(mMobProgress);
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          if (RobotStatus.getInstance().mop_type == 0) {
            mMobProgress = seekBar.getProgress();
            final RobotDialog dialog = new RobotDialog(ActivityHomeGD.this).builder();
            dialog
                .setTitle(getString(R.string.note))
                .setMessage(
                    getString(R.string.please_confirm_that_the_mop_is_installed))
                .setPositiveButton(getString(R.string.ok),
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        dialog.dismiss();
                      }
                    });
            dialog.show();
          }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          // The water value is sent only when mop_type is not 0: position 1 goes out as preference
          // 2 with value 12.
          if (RobotStatus.getInstance().mop_type != 0) {
            dismissPowerModeDialog();
            //进度加11后下发
            setDevicePreferenceJava(2, seekBar.getProgress() + 11);
          }
        }
      });
      // Any touch that reaches the dialog itself closes it.
      mPowerModeDialog = new Dialog(this, R.style.AlertDialogStyle) {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
          dismissPowerModeDialog();
          return false;
        }
      };
      mPowerModeDialog.setContentView(view);
      mPowerModeDialog.setCanceledOnTouchOutside(true);
      mPowerModeDialog.setCancelable(true);
      setMatchParent(mPowerModeDialog);
    }
    // The first marked entry sets each slider's position.
    for (int i = 0; i < mPowerModeList.size(); i++) {
      if (mPowerModeList.get(i).isEnable()) {
        mPowerSeekBar.setProgress(i);
        break;
      }
    }
    for (int i = 0; i < mWaterModeList.size(); i++) {
      if (mWaterModeList.get(i).isEnable()) {
        mWaterSeekBar.setProgress(i);
        break;
      }
    }
    mPowerModeDialog.show();
    mPowerModeImage.setImageResource(R.drawable.home_adjust_select);
  }

  private void dismissPowerModeDialog() {
    if (mPowerModeDialog != null && !isFinishing()) {
      mPowerModeDialog.dismiss();
    }
    mPowerModeImage.setImageResource(R.drawable.home_adjust);
  }

  private void showMoreDialog() {
    // The dialog is built once, with a taller or shorter content height depending on whether the
    // device type is 10.
    if (mCleanModeDialog == null) {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      View view = inflater.inflate(R.layout.dialog_more, null);
      //根据机型设置弹窗高度
      LinearLayout linearLayout = view.findViewById(R.id.dialog_clean_mode_layout);
      android.view.ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
      layoutParams.height = AppCache.deviceType == 10
          ? getResources().getDimensionPixelOffset(R.dimen.dialog_more_height_2)
          : getResources().getDimensionPixelOffset(R.dimen.dialog_more_height);
      linearLayout.setLayoutParams(layoutParams);

      GridView gridView = view.findViewById(R.id.dialog_clean_mode_grid_view);
      gridView.setAdapter(mCleanModeAdapter);
      // A grid tap goes to clickCleanMode with the tapped position.
      gridView.setOnItemClickListener((parent, view1, position, id) -> clickCleanMode(position));
      mCleanModeDialog = new Dialog(this, R.style.AlertDialogStyle) {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
          dismissMoreDialog();
          return false;
        }
      };
      mCleanModeDialog.setContentView(view);
      mCleanModeDialog.setCanceledOnTouchOutside(true);
      mCleanModeDialog.setCancelable(true);
      setMatchParent(mCleanModeDialog);
    }
    // Refreshed on every open so the grid shows the current mode marks.
    mCleanModeAdapter.notifyDataSetChanged();
    if (!mCleanModeDialog.isShowing()) {
      mCleanModeDialog.show();
    }
    mMoreImage.setImageResource(R.drawable.home_more_select);
  }

  protected void dismissMoreDialog() {
    if (mCleanModeDialog != null && !isFinishing()) {
      mCleanModeDialog.dismiss();
    }
    mMoreImage.setImageResource(R.drawable.home_more);
  }

    private void initCleanPlanDialog() {
        // Builds the clean plan list dialog; the edit, menu, add and done layouts switch the
        // adapter between browse and edit, and the dialog is built once in onCreate.
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_clean_list_layout, null);
        ListView listView = layout.findViewById(R.id.dialog_clean_list);
        mAllCleanPlanText = layout.findViewById(R.id.dialog_clean_all_text);
        LinearLayout linearLayout = layout.findViewById(R.id.dialog_clean_layout);
        LinearLayout editLayout = layout.findViewById(R.id.home_clean_edit_layout);
        LinearLayout menuLayout = layout.findViewById(R.id.home_clean_ctrl_layout);
        LinearLayout addLayout = layout.findViewById(R.id.home_clean_add_layout);
        LinearLayout deleteLayout = layout.findViewById(R.id.home_clean_done_layout);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mCleanPlanListAdapter = new CleanPlanListAdapter(this);
        // A delete tap closes the list and asks for confirmation in its own dialog.
        mCleanPlanListAdapter.setOnDeleteClickListener(position -> {
            editLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            mCleanPlanListAdapter.setEdit(true);
            mCleanPlanListAdapter.notifyDataSetChanged();
            dismissCleanPlanDialog();
            showDeletePlanDialog(position);
        });
        listView.setAdapter(mCleanPlanListAdapter);
        // In edit mode the "all" entry opens the whole-map plan screen with mode 2; outside edit
        // mode it only shows a loading dialog for TIME_OUT.
        mAllCleanPlanText.setOnClickListener(v -> {
            if (mCleanPlanListAdapter.getIsEdit()) {
                mCleanPlanListAdapter.setEdit(false);
                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                startCleanPlanAllActivity(mMapText.getText().toString(), 2);
                dismissCleanPlanDialog();
            } else {
                showLoadingDialog();
                mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
            }
        });
        editLayout.setOnClickListener(v -> {
            editLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            mCleanPlanListAdapter.setEdit(true);
            mCleanPlanListAdapter.notifyDataSetChanged();
        });
        addLayout.setOnClickListener(v -> {
            // A new plan needs the memory map switch on ("historyMapEnable" not 0), area cleaning
            // ready (mAreaCleanFlag 1) and fewer than 5 plans.
            int memoryMapStatus = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "historyMapEnable", 1);
            if (memoryMapStatus == 0) {
                RobotToast.getInstance(mContext).show(getString(R.string.home_enable_memory_map_tip));
                return;
            }

            if(mAreaCleanFlag != 1){
                RobotToast.getInstance(mContext).show(getString(R.string.home_complete_clean));
                return;
            }

            List<CleanPlanInfo.RoomCleanPlan> list = mCleanPlanListAdapter.getList();
            if (list != null && list.size() >= 5) {
                RobotToast.getInstance(mContext).show(getString(R.string.clean_plan_size_limit));
                return;
            }
            mCleanPlanListAdapter.setEdit(false);
            editLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            startCleanPlanActivity(mMapText.getText().toString(), null);
            dismissCleanPlanDialog();
        });
        deleteLayout.setOnClickListener(v -> {
            mCleanPlanListAdapter.setEdit(false);
            editLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            mCleanPlanListAdapter.notifyDataSetChanged();
        });
        // In edit mode a plan tap opens that plan for editing; outside edit mode it only shows a
        // loading dialog for TIME_OUT.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LogUtils.i("Robot/ActivityHomeGD", "onItemClick : " + position);
            if (mCleanPlanListAdapter.getIsEdit()) {
                mCleanPlanListAdapter.setEdit(false);
                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                CleanPlanInfo.RoomCleanPlan plan = mCleanPlanListAdapter.getList().get(position);
                startCleanPlanActivity(mMapText.getText().toString(), plan);
                dismissCleanPlanDialog();
            } else {
                showLoadingDialog();
                mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
            }
        });
        mCleanPlanDialog = new Dialog(this, R.style.AlertDialogStyle);
        mCleanPlanDialog.setContentView(layout);
        mCleanPlanDialog.setCanceledOnTouchOutside(true);
        mCleanPlanDialog.setCancelable(true);
        // Cancelling the dialog leaves edit mode before closing it.
        mCleanPlanDialog.setOnCancelListener(dialog -> {
            mCleanPlanListAdapter.setEdit(false);
            editLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            dismissCleanPlanDialog();
        });
    }

    protected void dismissCleanPlanDialog() {
        if (mCleanPlanDialog != null && !isFinishing()) {
            mCleanPlanDialog.dismiss();
        }
        // The plan button icon returns to its gray state whenever the list closes.
        mPlanImage.setImageResource(R.drawable.home_map_gray);
    }

    private void showDeletePlanDialog(int position) {
        new RobotDialog(this).builder()
                .setTitle(getString(R.string.note))
                .setMessage(getString(R.string.home_delete_plan))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingDialog();
                        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void showSaveMapDialog() {
        // Asks whether to keep the map the robot announced; both answers send saveMemoryMap with
        // true or false behind a loading dialog. The dialog is built once, reused, and cannot be
        // cancelled by back.
        mMapCreateSuccess = true;
        LogUtils.d("showSaveMapDialog : " , mCurrentMode + "");

        if (mSaveMapDialog == null) {
            mSaveMapDialog = new RobotDialog(this).builder();
        }

        mSaveMapDialog
                .setTitle(getString(R.string.note))
                .setMessage(getString(R.string.home_map_save_map_tip))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSaveMapFlag = true;
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().saveMemoryMap(AppCache.did, true);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSaveMapFlag = false;
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().saveMemoryMap(AppCache.did, false);
                    }
                });

        // Not shown while the activity finishes or while it already shows.
        if (!isFinishing() && !mSaveMapDialog.isShowing()) {
            mSaveMapDialog.show();
        }
    }

    private void dismissSaveMapDialog() {
        if (mSaveMapDialog != null && mSaveMapDialog.isShowing()) {
            mSaveMapDialog.dismiss();
        }
    }

    private void startCleanPlanAllActivity(String mapName, int mode) {
        LogUtils.i("Robot/ActivityHomeGD", "startCleanPlanActivity");
        // Opens the plan screen for the whole-map plan, plan_id 1, with the caller's mode: 1 from
        // the map list and 2 from the plan list.
        Intent intent = new Intent(mContext, ActivityCleanPlan.class);
        intent.putExtra("mode", mode);
        intent.putExtra("map_name", mapName);
        intent.putExtra("plan_name", getString(R.string.home_clean_plan_all));
        intent.putExtra("plan_id", 1);
        startActivity(intent);
    }

    private void startCleanPlanActivity2(String mapName, CleanPlanInfo.RoomCleanPlan plan) {
        LogUtils.i("Robot/ActivityHomeGD", "startCleanPlanActivity");
        Intent intent = new Intent(mContext, ActivityCleanPlan.class);
        intent.putExtra("map_name", mapName);
        if (plan != null) {
            intent.putExtra("plan_name", plan.getPlanName());
            intent.putExtra("plan_id", plan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        startActivity(intent);
    }

    private void startCleanPlanActivity(String mapName, CleanPlanInfo.RoomCleanPlan plan) {
        LogUtils.i("Robot/ActivityHomeGD", "startCleanPlanActivity");
        // A null plan opens a new plan with an empty name and id -1.
        Intent intent = new Intent(mContext, ActivityCleanPlan.class);
        intent.putExtra("map_name", mapName);
        if (plan != null) {
            intent.putExtra("plan_name", plan.getPlanName());
            intent.putExtra("plan_id", plan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        startActivity(intent);
    }

    private void startCleanPlanActivity(String mapName, CleanPlanInfo.RoomCleanPlan plan, byte[] globalData) {
        LogUtils.i("Robot/ActivityHomeGD", "startCleanPlanActivity");
        // Same as the two-argument version, plus the global map bytes as "global_data".
        Intent intent = new Intent(mContext, ActivityCleanPlan.class);
        intent.putExtra("map_name", mapName);
        if (plan != null) {
            intent.putExtra("plan_name", plan.getPlanName());
            intent.putExtra("plan_id", plan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        intent.putExtra("global_data", globalData);
        startActivity(intent);
    }

    private void initNewMapDialog() {
        // Shown in place of the map list when no map exists; tapping it opens the history maps.
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_clean_list_layout, null);
        LinearLayout linearLayout = layout.findViewById(R.id.dialog_clean_layout);
        RelativeLayout newLayout = layout.findViewById(R.id.dialog_clean_new_layout);
        LinearLayout listLayout = layout.findViewById(R.id.dialog_clean_list_layout);
        newLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        newLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMapDialog();
                startActivity(new Intent(mContext, ActivityHistoryMap.class));
            }
        });
        mNewMapDialog = new Dialog(this, R.style.AlertDialogStyle);
        mNewMapDialog.setContentView(layout);
        mNewMapDialog.setCanceledOnTouchOutside(true);
        mNewMapDialog.setCancelable(true);
    }

    private void initMoreMapDialog() {
        // Builds the map list dialog with the same layout as the plan list, without the "all"
        // entry; it is built once in onCreate.
        mMapListAdapter = new MapListAdapter(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_clean_list_layout, null);
        ListView listView = layout.findViewById(R.id.dialog_clean_list);
        TextView allText = layout.findViewById(R.id.dialog_clean_all_text);
        LinearLayout linearLayout = layout.findViewById(R.id.dialog_clean_layout);
        LinearLayout editLayout = layout.findViewById(R.id.home_clean_edit_layout);
        LinearLayout menuLayout = layout.findViewById(R.id.home_clean_ctrl_layout);
        LinearLayout addLayout = layout.findViewById(R.id.home_clean_add_layout);
        LinearLayout doneLayout = layout.findViewById(R.id.home_clean_done_layout);

        allText.setVisibility(View.GONE);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(mMapListAdapter);
        mMapListAdapter.setOnDeleteClickListener(new MapListAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                //delete map

                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                mMapListAdapter.setEdit(false);
                mMapListAdapter.notifyDataSetChanged();
                dismissMapDialog();
                showDeleteMapDialog(position);
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);
                mMapListAdapter.setEdit(true);
                mMapListAdapter.notifyDataSetChanged();
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CleanPlanInfo.MapInfo> list = mMapListAdapter.getList();
                // A new map can be added only while the list holds fewer than 5 maps; a null list
                // shows the limit toast as well.
                if (list != null && list.size() < 5) {
                    editLayout.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.GONE);
                    mMapListAdapter.setEdit(false);
                    mMapListAdapter.notifyDataSetChanged();
                    dismissMapDialog();
                    startActivity(new Intent(mContext, ActivityHistoryMap.class));
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.home_map_size_limit));
                }
            }
        });
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                mMapListAdapter.setEdit(false);
                mMapListAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissMapDialog();
                List<CleanPlanInfo.MapInfo> list = mMapListAdapter.getList();
                // In edit mode the tap opens the whole-map plan with mode 1; otherwise the tapped
                // map is selected with last argument 1, the same call that enables a map in the
                // manage dialog.
                if (list != null && position < list.size()) {
                    int mapId = list.get(position).getMapHeadId();
                    list.get(position).getMapName();
                    if(mMapListAdapter.getIsEdit()) {
                        editLayout.setVisibility(View.VISIBLE);
                        menuLayout.setVisibility(View.GONE);
                        mMapListAdapter.setEdit(false);
                        mMapListAdapter.notifyDataSetChanged();
                        startCleanPlanAllActivity(mMapText.getText().toString(), 1);
                    }else {
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().userSelectMapPlan(AppCache.did,mapId, 0, 1);
                    }
                } else {
                    LogUtils.e("Robot/ActivityHomeGD", "onItemClick SelectMap Error ! position : " + position);
                }
            }
        });
        mMoreMapDialog = new Dialog(this, R.style.AlertDialogStyle);
        mMoreMapDialog.setContentView(layout);
        mMoreMapDialog.setCanceledOnTouchOutside(true);
        mMoreMapDialog.setCancelable(true);
        // Cancelling leaves edit mode so the next open starts in browse mode.
        mMoreMapDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                dismissMapDialog();
                mMapListAdapter.setEdit(false);
                mMapListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showMoreMapDialog() {
        // A null or empty list shows the new-map dialog instead of the list.
        List<CleanPlanInfo.MapInfo> list = mMapListAdapter.getList();
        LogUtils.i("Robot/ActivityHomeGD", "showMoreMapDialog -> list : " + list);
        if (list != null && list.size() > 0) {
            mMapListAdapter.setEdit(false);
            mMapListAdapter.notifyDataSetChanged();
            if (!mMoreMapDialog.isShowing()) {
                mMoreMapDialog.show();
            }
        } else {
            if (!mNewMapDialog.isShowing()) {
                mNewMapDialog.show();
            }
        }
    }

    private void dismissMapDialog() {
        if (mNewMapDialog != null && mNewMapDialog.isShowing()) {
            mNewMapDialog.dismiss();
        }
        if (mMoreMapDialog != null && mMoreMapDialog.isShowing()) {
            mMoreMapDialog.dismiss();
        }
    }

	private void initMapManageDialog(){
		// Builds the map manage dialog once in onCreate; its buttons are routed to onClick, and
		// cancelling goes through dismissMapManageDialog.
		View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_map_manage, null);

		mMapDropLayout = inflate.findViewById(R.id.map_manage_drop_layout);
		mMapNoneLayout = inflate.findViewById(R.id.map_manage_no_map_layout);
		mMapTitleLayout = inflate.findViewById(R.id.map_manage_title_layout);
		mMapNameText = inflate.findViewById(R.id.map_manage_map_name);
		mMapLineImage = inflate.findViewById(R.id.map_manage_line_image);
		mAddMapImage = inflate.findViewById(R.id.map_manage_add_image);
		mDelMapImage = inflate.findViewById(R.id.map_manage_delete_image);
		mMapPointLayout = inflate.findViewById(R.id.map_manage_point_layout);
		mMapViewPager = inflate.findViewById(R.id.map_manage_view_pager);

		mMapCompleteButton = inflate.findViewById(R.id.map_manage_enable_button);
		mMapEditButton = inflate.findViewById(R.id.map_manage_edit_button);

		mMapDropLayout.setOnClickListener(this);
		mAddMapImage.setOnClickListener(this);
		mDelMapImage.setOnClickListener(this);
		mMapCompleteButton.setOnClickListener(this);
		mMapEditButton.setOnClickListener(this);

		mMapManageDialog = new Dialog(this, R.style.AlertDialogStyle);
		mMapManageDialog.setContentView(inflate);
		mMapManageDialog.setCanceledOnTouchOutside(true);
		mMapManageDialog.setCancelable(true);

		WindowManager.LayoutParams lp = mMapManageDialog.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mMapManageDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

		mMapManageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissMapManageDialog();
			}
		});
		
		LogUtils.i("Robot/ActivityHomeGD", "initMapManageDialog -> mCurrentMapId : " + mCurrentMapId + ", mMapList : " + mMapList);
		//可更换的地图list

		mMapPagerAdapter = new MapManagePagerAdapter(mContext, mMemoryMapList);
		// The adapter keeps the list it was built with; showMapManageDialog refills that same list
		// from the cache.
		mMapViewPager.setAdapter(mMapPagerAdapter);
		mMapViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// A page change stores that map's id and redraws the title and dots for its
				// position.
				mCurrentMapId = mMapPagerAdapter.getMList().get(i).getmMapId();
				updateView(i);

			}

			@Override
			public void onPageScrollStateChanged(int i) {}
		});
		updateView();
	}

	private void showMapManageDialog(){
		// The list is reloaded from the "memoryMap" cache on every open and may be null when
		// nothing is stored. The maps go into the list the pager's adapter was built with.
		mMemoryMapList = (ArrayList<MemoryMap>) SerializUtil.derializObject(mContext, "memoryMap");
		if (mMemoryMapList != null) {
			mMapPagerAdapter.getMemoryMaplist().clear();
			mMapPagerAdapter.getMemoryMaplist().addAll(mMemoryMapList);
			mMemoryMapList = mMapPagerAdapter.getMemoryMaplist();
		}
		if(!isForPosition){
			isForPosition = true;
			if(mMemoryMapList!=null){
				for(int i = 0;i<mMemoryMapList.size();i++){
					MemoryMap memoryMap = mMemoryMapList.get(i);
				}
			}
		}
		Log.i("Robot/ActivityHomeGD", "showMapManageDialog: "+mMapPagerAdapter.getMemoryMaplist());
		updateView();
		if(mMapPagerAdapter != null){
			mMapPagerAdapter.notifyDataSetChanged();
		}
		// While the robot cleans, the user must agree to stop it first; after stopping, the same
		// steps as the else branch run.
		if (isChangeMapAndStopRobot()) {
			new RobotDialog(this).builder().setTitle(getString(R.string.note))
					.setMessage(getResources().getString(R.string.home_dialog_stop_current_ok))
					.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							stopClean(ActivityHomeGD.this);
							if(mMemoryMapList==null||mMemoryMapList.size()<=0){
								mClickMapManage = true;
								mPlanImage.setImageResource(R.drawable.home_map);
								RobotApplication.getMasterRequest().getAllMemoryMap(RobotMapApi.MAP_DATA_ALL, AppCache.did);
								showTimeOutLoadingDialog(20 * 1000);
							}else{
								mMapPagerAdapter.notifyDataSetChanged();
								if(mMapManageDialog != null && !mMapManageDialog.isShowing()){
									mMapManageDialog.show();
								}
							}

						}
					}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).show();
		}else{
			// With no maps, the robot is asked for them behind a 20 s loading dialog, and
			// mClickMapManage lets onMemoryMaps open the dialog when they arrive.
			if(mMemoryMapList==null||mMemoryMapList.size()<=0){
				mClickMapManage = true;
				mPlanImage.setImageResource(R.drawable.home_map);
				RobotApplication.getMasterRequest().getAllMemoryMap(RobotMapApi.MAP_DATA_ALL, AppCache.did);
				showTimeOutLoadingDialog(20 * 1000);
			}else{
				mMapPagerAdapter.notifyDataSetChanged();
				if(mMapManageDialog != null && !mMapManageDialog.isShowing()){
					mMapManageDialog.show();
				}
			}
		}
	}

	/**
	 * The maps the map button asked for (mClickMapManage) are shown as they come.
	 */
	@Override
	protected void onMemoryMaps(ArrayList<MemoryMap> memoryMapList) {
		if (mClickMapManage) {
			showMapManageDialog();
		}
	}

	/**
	 * 关闭地图管理弹窗的状态初始设置
	 */
	private void dismissMapManageDialog(){
		// Also clears mClickMapManage, so a late map reply no longer opens the dialog.
		if(mMapManageDialog != null && mMapManageDialog.isShowing()){
			mMapManageDialog.dismiss();
		}
		mClickMapManage = false;
		mPlanImage.setImageResource(R.drawable.home_map_gray);
	}

	private void updateView(Integer... args){
		// An optional argument sets the current page. With no maps, a placeholder and a "new map"
		// button show; otherwise the title shows the name of the map at the current page, or a
		// default name when it has none, and the dots are redrawn.
		if(args!=null&&args.length>0){
			mCurrentPosition = args[0];
		}
		LogUtils.i("Robot/ActivityHomeGD", "updateView mMapList : " + mMemoryMapList);
		if(mMemoryMapList==null||mMemoryMapList.isEmpty()){
			mMapNoneLayout.setVisibility(View.VISIBLE);
			mMapTitleLayout.setVisibility(View.GONE);
            mMapEditButton.setVisibility(View.GONE);
            mMapCompleteButton.setText(R.string.home_new_map);

            mMapLineImage.setVisibility(View.GONE);
        }else{
			mMapTitleLayout.setVisibility(View.VISIBLE);
			mMapNoneLayout.setVisibility(View.GONE);
            mMapEditButton.setVisibility(View.VISIBLE);
            mMapCompleteButton.setText(R.string.home_clean_plan_enable);
            mMapLineImage.setVisibility(View.VISIBLE);

			if(mMemoryMapList!=null&&mMemoryMapList.size()>0){
				// A position past the end keeps the previous mMapName.
				if(mCurrentPosition<mMemoryMapList.size()){
					mMapName = mMemoryMapList.get(mCurrentPosition).getMapName();
				}
				if(TextUtils.isEmpty(mMapName)){
					mMapNameText.setText(mContext.getString(R.string.home_map_name));
				}else{
					mMapNameText.setText(mMapName);
				}
			}
		}
		updatePointLayout();
	}

	public void updatePointLayout(){
		// One dot per map; the dot at mCurrentPosition uses the selected shape, all share size and
		// margins.
		mMapPointLayout.removeAllViews();
		if(mMemoryMapList == null || mMemoryMapList.size() <= 0){
			return;
		}
		int mapSize = mMemoryMapList.size();
		for(int i=0;i<mapSize;i++){
			ImageView pointImage = new ImageView(this);
			int imageWidth = getResources().getDimensionPixelSize(R.dimen.device_list_point_size);
			int imageMarge = getResources().getDimensionPixelSize(R.dimen.device_list_layout_margin);
			if(i == mCurrentPosition){
				pointImage.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageWidth));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(imageWidth, imageWidth));
				pointImage.setBackgroundResource(R.drawable.shape_tip_map_selected);
				layoutParams.leftMargin = imageMarge;
				layoutParams.rightMargin = imageMarge;
				mMapPointLayout.addView(pointImage, layoutParams);
			}else{
				pointImage.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageWidth));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(imageWidth, imageWidth));
				pointImage.setBackgroundResource(R.drawable.shape_tip_no_selected);
                layoutParams.leftMargin = imageMarge;
                layoutParams.rightMargin = imageMarge;
				mMapPointLayout.addView(pointImage, layoutParams);
			}
		}
	}

	private void getHistoryInfo(){
		LogUtils.i("Robot/ActivityHomeGD", "getHistoryInfo");
		// Native command 3005 without parameters.
		NativeCallerImpl.getInstance().invokeNative(mContext, 3005, null);
	}

	private void clickMapManageAddImage(){
		mMapListAdapter.getList();
		// Adding is allowed below 5 maps; a busy robot is first asked to stop, and the manage
		// dialog closes either way. A null list shows the limit toast.
		if(mMemoryMapList!=null&&mMemoryMapList.size()<5){
			if(isChangeMapAndStopRobot()){
				showChangeMapToHistoryDialog();
			}else{
				startActivity(new Intent(mContext, ActivityHistoryMap.class));
			}
			dismissMapManageDialog();
		}else{
			RobotToast.getInstance(mContext).show(getString(R.string.home_map_size_limit));
		}
	}

	/**
	 * 机器人正在执行清扫任务时返回 true，切换地图前需先停止任务
	 */
	private boolean isChangeMapAndStopRobot() {
		// Busy means AUTO, CORNERS_CLEAN, MOPPING_CLEAN, AREA_CLEAN or NAVIGATION; pauses, idle
		// and returns do not count.
		if(RobotStatus.getInstance().workMode == WorkMode.AUTO
				|| RobotStatus.getInstance().workMode == WorkMode.CORNERS_CLEAN
				|| RobotStatus.getInstance().workMode == WorkMode.MOPPING_CLEAN
				|| RobotStatus.getInstance().workMode == WorkMode.AREA_CLEAN
				|| RobotStatus.getInstance().workMode == WorkMode.NAVIGATION){
			return true;
		}
		return false;
	}

	private void clickMapManageDeleteImage(){
		// The map on the current page is the one offered for deletion.
		int mapHeadId = mMemoryMapList.get(mCurrentPosition).getmMapId();
		showDeleteMapDialog(mapHeadId);
	}

	private void clickMapManageEnable(){
		Log.i("Robot/ActivityHomeGD", "clickMapManageEnable: 点击点击  "+mMemoryMapList.size());
		// With no maps the button acts like the add button; otherwise the map on the current page
		// is selected with last argument 1, after a stop confirmation when the robot is busy.
		if(mMemoryMapList.size()<1){
			clickMapManageAddImage();
		}else{
			if (isChangeMapAndStopRobot()) {
				showChangeMapDialog();
			}else{
				showTimeOutLoadingDialog();
				int mapHeadId = mMemoryMapList.get(mCurrentPosition).getmMapId();
				RobotApplication.getMasterRequest().userSelectMapPlan(
						AppCache.did, mapHeadId, 0,1);
			}
		}
	}

	/**
	 * 显示切换地图前确认是否停止任务弹窗
	 */
	private void showChangeMapDialog() {
		new RobotDialog(this).builder().setTitle(mContext.getString(R.string.note))
				.setMessage(mContext.getString(R.string.clean_plan_set_up_plan_and_stop_tip))
				.setPositiveButton(mContext.getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops the task, then selects the map on the current page behind a
						// loading dialog.
						stopClean(ActivityHomeGD.this);
						int mapHeadId = mMemoryMapList.get(mCurrentPosition).getmMapId();
						showTimeOutLoadingDialog();
						RobotApplication.getMasterRequest().userSelectMapPlan(
								AppCache.did, mapHeadId, 0,1);
					}
				}).setNegativeButton(mContext.getString(R.string.cancel), null).show();
	}

	/**
	 * 显示切换地图到地图记录前确认是否停止任务弹窗
	 */
	private void showChangeMapToHistoryDialog() {
		new RobotDialog(this).builder().setTitle(mContext.getString(R.string.note))
				.setMessage(mContext.getString(R.string.clean_plan_set_up_plan_and_stop_tip))
				.setPositiveButton(mContext.getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops the task, then opens the history maps.
						stopClean(ActivityHomeGD.this);
						startActivity(new Intent(mContext, ActivityHistoryMap.class));
					}
				}).setNegativeButton(mContext.getString(R.string.cancel), null).show();
	}

	private void showDeleteMapDialog(final int mapId){
		new RobotDialog(this).builder().setTitle(getString(R.string.note))
		.setMessage(getString(R.string.home_delete_map))
		.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts message 0 after 10 * 1000 = 10000 ms as a timeout, then sends the same
				// select call used to enable a map, but with last argument 2 instead of 1; the
				// answer takes the map out of the list (a list asked for first would still hold it).
				mCrlType = 2;
				showLoadingDialog();
				mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
				RobotApplication.getMasterRequest().userSelectMapPlan(
				AppCache.did, mapId, 0, 2);
			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	private void clearCleanModeFlag(){
		// Unmarks every grid entry except the one at the index looked up for CLEAN_MODE_TWICE,
		// which refreshTimeArea sets from repeatClean.
		for(int i=0;i<mCleanModeList.size();i++){
			if(i!=mModeIndexMap.get(CLEAN_MODE_TWICE)){
				mCleanModeList.get(i).setEnable(false);
			}
		}
	}

	private void setCleanModeFlag(int cleanMode){
		clearCleanModeFlag();
		// get returns a primitive that is boxed here, so modeIndex is never null. An unknown
		// cleanMode yields index 0.
		Integer modeIndex = mModeIndexMap.get(cleanMode);
		if(modeIndex!=null&&modeIndex<mCleanModeList.size()){
			mCleanModeList.get(modeIndex).setEnable(true);
		}
	}

	private void clickSettingMode(int position){
		// Closes the more dialog, then positions 3 and 4 open the schedule or the records screen.
		dismissMoreDialog();
		switch (position){
			case SETTING_SCHEDULE:
				startActivity(new Intent(mContext, ActivityPlanListThree.class));
				break;
			case SETTING_RECORDS:
				startActivity(new Intent(mContext, ActivityHistory.class));
				break;
		}
	}

	private void showClearHistoryMap(){
		// The confirm text differs when the robot is not idle, since clearing then also stops the
		// task.
		String text = RobotStatus.getInstance().workMode == WorkMode.IDLE ?
				getString(R.string.home_reset_map) : getString(R.string.home_reset_map_and_stop_task);
		new RobotDialog(this).builder().setTitle(getString(R.string.note))
                .setMessage(text)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						NativeCaller.DeviceMapIDClearHisttoryMap();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
	}

	private void clickCleanMode(int position){
		// Turns a grid position back into a mode code through mModeIndexMap: positions 0 to 2 find
		// keys 0 to 2; for 3 and 4 no key among 0 to 4 holds that value, so they stay 3 and 4 and
		// reach SETTING_SCHEDULE and SETTING_RECORDS.
		for(int i=0;i<mModeIndexMap.size();i++){
			if(mModeIndexMap.get(i)==position){
				position = i;
				break;
			}
		}

		switch (position){
			case CLEAN_MODE_MANUAL:
				// Manual: a running task is stopped unless the mode is DEFAULT, manual control is
				// sent with 10 and 0f behind a loading dialog, and refreshWorkMode opens the
				// control screen once the robot reports MANUAL.
				isClickManualControl = true;
				isGoAIView = mAiEnable == 1; // with the AI camera on, manual mode opens the training screen
				if(RobotStatus.getInstance().workMode != WorkMode.DEFAULT){
					stopClean(mContext);
				}
				setCleanModeFlag(CLEAN_MODE_AUTO);
				showLoadingDialog();
				mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
				RobotApplication.getMasterCaller().SetManualControl(AppCache.produceType.getName(),
						AppCache.did, 10, 0f);
				break;
			case CLEAN_MODE_EDGE:
				// Edge starts the room variant when room mode was picked, so the robot cleans
				// edges of the picked rooms.
				if(mCurrentMode == CLEAN_MODE_ROOM){
					mCurrentMode = CLEAN_MODE_EDGE_ROOM;
				}else{
					mCurrentMode = CLEAN_MODE_EDGE;
				}
				startClean(this);
				break;
			case CLEAN_MODE_SPOT:
				clickSpotCleanButton();
				break;
			case SETTING_SCHEDULE:
				startPlanListActivity();
				break;
			case SETTING_RECORDS:
				startHistoryActivity();
				break;
			case CLEAN_MODE_GYRO:
				// Gyro and random start under a temporary mode code, then restore mCurrentMode, so
				// later pause and stop use the earlier mode's command.
				int modeBeforeGyro = mCurrentMode;
				mCurrentMode = CLEAN_MODE_GYRO;
				startClean(mContext);
				mNoMapLayout.setVisibility(View.VISIBLE);
				mAreaLayout.setVisibility(View.GONE);
				mHomeMapLayout.setVisibility(View.GONE);
				mLocationImage.setVisibility(View.GONE);
				mCurrentMode = modeBeforeGyro;
				break;
			case CLEAN_MODE_RANDOM:

				int modeBeforeRandom = mCurrentMode;
				mCurrentMode = CLEAN_MODE_RANDOM;
				startClean(mContext);
				mNoMapLayout.setVisibility(View.VISIBLE);
				mAreaLayout.setVisibility(View.GONE);
				mHomeMapLayout.setVisibility(View.GONE);
				mLocationImage.setVisibility(View.GONE);
				mCurrentMode = modeBeforeRandom;
				break;
			case CLEAN_MODE_AREA:
				clickAreaCleanButton();
				break;
			case CLEAN_MODE_TWICE:
				clickTwiceButton();
				break;
			case CLEAN_MODE_SCRUBBING:
				if(mCurrentMode == CLEAN_MODE_ROOM){
					mCurrentMode = CLEAN_MODE_SCRUBBING_ROOM;
				}else{
					mCurrentMode = CLEAN_MODE_SCRUBBING;
				}
				startClean(this);
				break;
		}

		// The more dialog closes after any pick.
		dismissMoreDialog();
	}

	private void startPlanListActivity(){
		// Drops a pending memory map render before leaving the screen.
		if(mHandler != null && mHandler.hasMessages(MSG_CREATE_MEMORY_MAP)) {
			mHandler.removeMessages(MSG_CREATE_MEMORY_MAP);
		}
		mCreatMap = false;
		startActivity(new Intent(mContext, ActivityPlanListThree.class));
	}

	private void startHistoryActivity(){
		mCreatMap = false;
		if(mHandler != null && mHandler.hasMessages(MSG_CREATE_MEMORY_MAP)) {
			mHandler.removeMessages(MSG_CREATE_MEMORY_MAP);
		}
		startActivity(new Intent(mContext, ActivityHistory.class));
	}

    /**
     * 设置页面标题
     *
     * @param mode 当前模式
     */
    private void setTitleModeText(int mode) {
        switch (mode) {
            case CLEAN_MODE_EDGE:
            case CLEAN_MODE_EDGE_ROOM:
                mStatusText.setText(getString(R.string.home_mode_edge));
                break;
            case CLEAN_MODE_WALL:
                mStatusText.setText(getString(R.string.home_mode_virtual_wall));
                break;
            case CLEAN_MODE_ROOM:
                mStatusText.setText(getString(R.string.home_mode_room_select));
                break;
            case CLEAN_MODE_AUTO:
                mStatusText.setText(getString(R.string.home_mode_auto));
                break;
            case CLEAN_MODE_SPIRAL:
                mStatusText.setText(getString(R.string.home_mode_spiral));
                break;
            case CLEAN_MODE_SPOT:
                mStatusText.setText(getString(R.string.home_mode_spot));
                break;
            case CLEAN_MODE_SCRUBBING_ROOM:
            case CLEAN_MODE_SCRUBBING:
                mStatusText.setText(getString(R.string.home_mode_scrubbing));
                break;
            case CLEAN_MODE_AREA:
                mStatusText.setText(getString(R.string.home_mode_area));
                break;
            default:
                break;
        }
    }

    private void showBackChargeDialog() {
        // Nothing happens while mPreFaultCode is 2103, 2105, 2101 or 2106, the charging tips of
        // showStatusTip. A broken or returning robot is offered a cancel, others a return home.
        if (mPreFaultCode != 2103
                && mPreFaultCode != 2105
                && mPreFaultCode != 2101
                && mPreFaultCode != 2106) {
            final boolean charge;
            String msg;
            if (RobotStatus.getInstance().workMode.isBroken() || RobotStatus.getInstance().workMode.isRecharging()) {
                msg = getString(R.string.home_dialog_charge_cancel);
                charge = false;
            } else {
                msg = getString(R.string.home_dialog_charge_ok);
                charge = true;
            }
            new RobotDialog(this).builder().setTitle(getString(R.string.note))
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // During a global return or global broken state, confirming pauses the
                            // current mode instead of sending the return command.
                            if (RobotStatus.getInstance().workMode == WorkMode.GLOBAL_GO_HOME
                                    || RobotStatus.getInstance().workMode == WorkMode.GLOBAL_BROKEN) {
                                //暂停回充
                                pauseClean(ActivityHomeGD.this);
                            } else {
                                clickBackChargeJava(charge);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        }
    }

    private void clickBackCharge(boolean charge) {
        // Native command 3008 with the device id and "true" or "false".
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("" + AppCache.did);
        params.add("" + charge);
        NativeCallerImpl.getInstance().invokeNative(this, 3008, params);

    }

    /**
     * 双清扫开关
     * */
    private void clickTwiceButton() {
        // Marked and repeat cleaning running: ask before turning it off. Marked but not running:
        // off without asking. Not marked: ask before turning it on.
        if (mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_TWICE)).isEnable()) {
            if (mTwiceCleanMode) {//当前为多次清扫
                //提示关闭双清扫
                showTwiceTipDialog(false);
            } else {//当前为单次清扫
                //单次清扫
                setTwiceEnable(false);
            }
        } else {
            //(没有选中) 提示开启双清扫
            showTwiceTipDialog(true);
        }
    }

    /**
     * 设置清扫次数Java
     *
     * @param isTwice true 多清扫，false 单清扫
     */
    private void setTwiceEnable(boolean isTwice) {
        // Sends preference 3 with 1 for repeat cleaning and 0 for single cleaning, behind a
        // loading dialog.
        mCleanPreference = 2;
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("2");
        if (isTwice) {
            params.add("1");
        } else {
            params.add("0");
        }

        setDevicePreferenceJava(3, isTwice?1:0);

    }

    /**
     * 双清扫提示框
     *
     * @param isTwice true 开双清扫 ， false 关双清扫
     */
    private void showTwiceTipDialog(final boolean isTwice) {
        String msg;
        if (isTwice) {
            msg = getString(R.string.home_dialog_enable_clean_twice);
        } else {
            msg = getString(R.string.home_dialog_disable_clean_twice);
        }
        new RobotDialog(ActivityHomeGD.this).builder().setTitle(getString(R.string.note))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turning repeat cleaning off also stops the current task.
                        if (isTwice) {
                            setTwiceEnable(true);
                        } else {
                            setTwiceEnable(false);
                            stopClean(ActivityHomeGD.this);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();

    }

    /**
     * 点击主要清扫按钮
     */
    private void clickCleanButton() {
        // For modes outside auto, wall, spot, scrubbing, edge and area, the play button state
        // alone chooses start, pause or stop. For those six the reported work mode decides first,
        // and the play button state only when the mode does not.
        if (mCurrentMode != CLEAN_MODE_AUTO && mCurrentMode != CLEAN_MODE_WALL &&
                mCurrentMode != CLEAN_MODE_SPOT && mCurrentMode != CLEAN_MODE_SCRUBBING &&
                mCurrentMode != CLEAN_MODE_EDGE && mCurrentMode != CLEAN_MODE_AREA) {
            if (mPlayTextStatus == PLAY_STATUS_START) {
                startClean(ActivityHomeGD.this);
            } else if (mPlayTextStatus == PLAY_STATUS_PAUSE) {
                pauseClean(ActivityHomeGD.this);
            } else {
                stopClean(ActivityHomeGD.this);
            }
        } else {
            if (RobotStatus.getInstance().workMode.showStart()) {
                startClean(ActivityHomeGD.this);
            } else if (RobotStatus.getInstance().workMode.hasNoPause()) {
                stopClean(ActivityHomeGD.this);
            } else if (RobotStatus.getInstance().workMode.isCleaning()) {
                pauseClean(ActivityHomeGD.this);
            } else {
                if (mPlayTextStatus == PLAY_STATUS_START) {
                    startClean(ActivityHomeGD.this);
                } else if (mPlayTextStatus == PLAY_STATUS_PAUSE) {
                    pauseClean(ActivityHomeGD.this);
                } else {
                    stopClean(ActivityHomeGD.this);
                }
            }
        }
    }

    /**
     * 点击房间选择，设置模式为房间选择
     */
    private void clickRoomSelectButton() {
        LogUtils.i("Robot/ActivityHomeGD", "clickRoomSelectButton");
        // Room select needs the memory map switch on and area cleaning ready (mAreaCleanFlag 1);
        // otherwise a toast explains and nothing changes.
        int historyMapEnable = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "historyMapEnable", 1);
        if (historyMapEnable == 0) {
            RobotToast.getInstance(mContext).show(getString(R.string.home_enable_memory_map_tip));
            return;
        }
        if (mAreaCleanFlag != 1) {//区域不可用
            RobotToast.getInstance(mContext).show(getString(R.string.home_complete_clean));
            return;
        }

        // A missing map id or an empty room cache asks the robot for its maps, the rooms to pick
        // from, behind a loading dialog. Room select mode is still entered, with that map shown.
        if (mCurrentMapId == 0 || mSelectRoomSet.size() < 1) {
            showTimeOutLoadingDialog();
            RobotApplication.getMasterRequest().getAllMemoryMap(RobotMapApi.MAP_DATA_ALL, AppCache.did);
        }

        // Enters room mode, shows the hidden map layout and clears earlier picks; rooms are then
        // picked on the map through setSelect.
        mCurrentMode = CLEAN_MODE_ROOM;
        mAreaLayout.setVisibility(View.GONE);
        mHomeMapLayoutHide.setVisibility(View.VISIBLE);
        setTitleModeText(mCurrentMode);//页面标题
        mSelectRoomSet.clear();
    }

    /**
     * 点击点扫/定点清扫，1.先设置模式，2.开启点扫
     */
    private void clickSpotCleanButton() {
        LogUtils.i("Robot/ActivityHomeGD", "clickSpotCleanButton");
        // A running task is stopped unless the robot is idle, then spot cleaning starts and a
        // loading dialog waits for the reply or TIME_OUT.
        if (RobotStatus.getInstance().workMode != WorkMode.IDLE) {//需要停止主清扫功能
            stopClean(mContext);
        }
        mCurrentMode = CLEAN_MODE_SPOT;
        startClean(ActivityHomeGD.this);
        //设置点扫信号未回复
        RobotStatus.getInstance().workMode = WorkMode.DEFAULT;
        //显示点扫中
        showLoadingDialog();
        //10s后发送超时消息
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
        setSpotDetectListener();
    }

    /**
     * 功能面板状态：编辑状态
     */
    private void showEditLayout() {
        // The edit panel replaces the controls. Area and wall modes set the title and the matching
        // edit hint, extra tips 2 and 3, which handleWarn lets through while editing.
        mControlLayout.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.VISIBLE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.GONE);
        if (mCurrentMode == CLEAN_MODE_AREA) {
            //模式为区域清扫模式
            mAddImage.setImageResource(R.drawable.home_wall_add);
            mStatusText.setText(getString(R.string.home_title_area_edit));
            handleWarn(9, 2);
        } else if (mCurrentMode == CLEAN_MODE_WALL) {
            //模式为电子围墙清扫模式
            mAddImage.setImageResource(R.drawable.home_wall_add);
            mStatusText.setText(getString(R.string.home_title_wall_edit));
            handleWarn(9, 3);
        }


    }

    /**
     * 功能面板状态：区域面板状态
     */
    private void showAreaWidget() {
        // Shows the area panel; handleWarn(9, 0) removes an edit hint left from editing.
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mAreaEditLayout.setVisibility(View.VISIBLE);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * 功能面板状态：房间选择面板状态
     */
    private void showRoomSelectWidget() {
        // Shows the auto panel with the room select button.
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.VISIBLE);
        mSpotLayout.setVisibility(View.GONE);
        mWallLayout.setVisibility(View.VISIBLE);
        mAreaEditLayout.setVisibility(View.GONE);
        setWallVisibility();
        setTitleModeText(mCurrentMode);//页面标题
    }

    /**
     * 功能面板状态：电子围墙面板状态
     */
    private void showWallWidget() {
        // Shows the panel with the wall tools, used while cleaning in most modes, and removes an
        // edit hint.
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mWallLayout.setVisibility(View.VISIBLE);
        mAreaEditLayout.setVisibility(View.GONE);
        setWallVisibility();
        setTitleModeText(mCurrentMode);//页面标题
        handleWarn(9, 0);
    }

    /**
     * 功能面板状态：点扫面板状态
     */
    private void showSpotWidget() {
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mWallLayout.setVisibility(View.VISIBLE);
        mAreaEditLayout.setVisibility(View.GONE);
        setWallVisibility();
        setTitleModeText(mCurrentMode);//页面标题
        handleWarn(9, 0);
        setSpotDetectListener();

    }

    /**
     * 功能面板状态：无面板状态
     */
    private void showNoneWidget() {
        // Hides every tool panel, used while returning home or broken.
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mWallLayout.setVisibility(View.GONE);
        mAreaEditLayout.setVisibility(View.GONE);
        setTitleModeText(mCurrentMode);//页面标题
        handleWarn(9, 0);
    }

    /**
     * 功能面板状态：墙和区域状态
     */
    private void showAllWidget() {
        // Like the room select panel but without the room button.
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mWallLayout.setVisibility(View.VISIBLE);
        mAreaEditLayout.setVisibility(View.GONE);
        setWallVisibility();
        setTitleModeText(mCurrentMode);//页面标题
    }

    /**
     * 开始清扫方法
     *
     * @param context context
     */
    private void startClean(Context context) {
        if (isOpenLog) {
            mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "开始清扫\n"));
        }
        // Sends the start command for mCurrentMode. Room variants go through setRoomClean with
        // type 0 for rooms, 1 for scrubbing rooms and 2 for edge rooms, with mode 1; wall starts
        // auto. Codes without a case send nothing.
        LogUtils.i("Robot/ActivityHomeGD", "startClean -> mCurrentMode = " + mCurrentMode + ", RobotStatus.getInstance().workMode =" + RobotStatus.getInstance().workMode);
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("" + AppCache.did);
        params.add("" + 1);
        switch (mCurrentMode) {
            case CLEAN_MODE_AUTO:// 普通
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AUTO, MODE_CLEAN_START);
                break;
            case CLEAN_MODE_EDGE:// 沿边
                setCleanModeJava(ServiceProtocol.MODE_TYPE_EDGE, MODE_CLEAN_START);
                break;
            case CLEAN_MODE_SPOT:// 点扫
                setCleanModeJava(ServiceProtocol.MODE_TYPE_POINT, MODE_CLEAN_START);
                break;
            case CLEAN_MODE_SCRUBBING:// 洗地
                setCleanModeJava(ServiceProtocol.MODE_TYPE_SCRUBBING, MODE_CLEAN_START);
                break;
            case CLEAN_MODE_WALL:// 虚拟墙
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AUTO, MODE_CLEAN_START);
                break;
            case CLEAN_MODE_RANDOM:
                setCleanModeJava(ServiceProtocol.MODE_TYPE_RANDOM, MODE_CLEAN_START);
                break;
            case CLEAN_MODE_AREA://区域清扫
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AREA, MODE_CLEAN_START);
                break;
            case CLEAN_MODE_ROOM://房间选择
                setRoomClean(0, 1);
                break;
            case CLEAN_MODE_SPIRAL:// 螺旋
                setCleanModeJava(ServiceProtocol.MODE_TYPE_SPIRAL, MODE_CLEAN_START);
                break;
            case CLEAN_MODE_SCRUBBING_ROOM:
                setRoomClean(1, 1);
                break;
            case CLEAN_MODE_EDGE_ROOM:
                setRoomClean(2, 1);
                break;
            default:
                break;
        }
    }

    /**
     * 房间清扫
     * */
    private void setRoomClean(int cleanType, int mode) {

        // With no picked room a toast asks for one and nothing is sent, leaving the hidden map
        // layout open. Otherwise the ids are copied in the Set's iteration order and the map
        // layout is hidden.
        int roomLength = mSelectRoomSet.size();
        Log.i("Robot/ActivityHomeGD", "startClean:mSelectRoomSet " + mSelectRoomSet);
        if (roomLength < 1) {
            RobotToast.getInstance(ActivityHomeGD.this).show(getString(R.string.home_room_at_least));
            return;
        }
        byte[] selectRooms = new byte[roomLength];
        int i = 0;
        for (Byte aSelectRoomSet : mSelectRoomSet) { //保存所选房间的id
            selectRooms[i++] = aSelectRoomSet;
        }
        Log.e("Robot/ActivityHomeGD", "startClean: CLEAN_MODE_ROOM  selectRooms "+ Arrays.toString(selectRooms));
        RobotApplication.getMasterRequest().setRoomClean(AppCache.did,cleanType, mode,selectRooms);
        mHomeMapLayoutHide.setVisibility(View.GONE);
    }

    /**
     * 假暂停清扫
     *
     * @param context
     */
    private void pauseFakeClean(Context context) {
        // Sends the fake pause for spot, auto, edge, scrubbing and area; other modes go through
        // native command 3010 with the device id and 3.
        LogUtils.i("Robot/ActivityHomeGD", "pauseFakeClean -> mCurrentMode : " + mCurrentMode + ", RobotStatus.getInstance().workMode : " + RobotStatus.getInstance().workMode);
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("" + AppCache.did);
        params.add("" + 3);
        switch (mCurrentMode) {
            case CLEAN_MODE_SPOT: //点扫
                setCleanModeJava(ServiceProtocol.MODE_TYPE_POINT, MODE_CLEAN_FAKE_PAUSE);
                break;
            case CLEAN_MODE_AUTO:
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AUTO, MODE_CLEAN_FAKE_PAUSE);
                break;
            case CLEAN_MODE_EDGE://沿边
                setCleanModeJava(ServiceProtocol.MODE_TYPE_EDGE, MODE_CLEAN_FAKE_PAUSE);
                break;
            case CLEAN_MODE_SCRUBBING://洗地
                setCleanModeJava(ServiceProtocol.MODE_TYPE_SCRUBBING, MODE_CLEAN_FAKE_PAUSE);
                break;
            case CLEAN_MODE_AREA:
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AREA, MODE_CLEAN_FAKE_PAUSE);
                break;
            default: //其他模式走原生接口
                NativeCallerImpl.getInstance().invokeNative(context, 3010, params);
                break;
        }
    }

    /**
     * 暂停清扫
     *
     * @param context context
     */
    private void pauseClean(Context context) {
        if (isOpenLog) {
            mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "暂停清扫\n"));
        }
        // Sends pause for mCurrentMode; room variants use setRoomClean with mode 2, and codes
        // without a case pause auto.
        LogUtils.i("Robot/ActivityHomeGD", "pauseClean -> mCurrentMode : " + mCurrentMode + ", RobotStatus.getInstance().workMode : " + RobotStatus.getInstance().workMode);
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("" + AppCache.did);
        params.add("" + 2);
        switch (mCurrentMode) {
            case CLEAN_MODE_AUTO: //普通
                // Pausing auto first posts an upload request with mapInfoOnly false, so a fresh
                // full map is fetched.
                mHandler.sendMessage(mHandler.obtainMessage(9, false));
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AUTO, MODE_CLEAN_PAUSE);

                break;
            case CLEAN_MODE_SPOT: //点扫
                setCleanModeJava(ServiceProtocol.MODE_TYPE_POINT, MODE_CLEAN_PAUSE);
                break;
            case CLEAN_MODE_ROOM: //房间选择
                setRoomClean(0, 2);
                break;
            case CLEAN_MODE_AREA: //区域清扫
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AREA, MODE_CLEAN_PAUSE);
                break;
            case CLEAN_MODE_EDGE: //沿边
                setCleanModeJava(ServiceProtocol.MODE_TYPE_EDGE, MODE_CLEAN_PAUSE);
                break;
            case CLEAN_MODE_SCRUBBING_ROOM: //来回清扫R
                setRoomClean(1, 2);
                break;
            case CLEAN_MODE_EDGE_ROOM: //来回清扫S
                setRoomClean(2, 2);
                break;
            case CLEAN_MODE_SCRUBBING: //洗地
                setCleanModeJava(ServiceProtocol.MODE_TYPE_SCRUBBING, MODE_CLEAN_PAUSE);
                break;
            case CLEAN_MODE_RANDOM:
                setCleanModeJava(ServiceProtocol.MODE_TYPE_RANDOM, MODE_CLEAN_PAUSE);
                break;
            default:
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AUTO, MODE_CLEAN_PAUSE);
                break;
        }
    }

    /**
     * 停止清扫
     */
    public void stopClean(Context context) {
        if (isOpenLog) {
            mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "停止清扫\n"));
        }
        // Sends stop for mCurrentMode; room variants, wall and codes without a case all send auto
        // stop.
        LogUtils.i("Robot/ActivityHomeGD", "stopClean -> mCurrentMode : " + mCurrentMode + ", RobotStatus.getInstance().workMode : " + RobotStatus.getInstance().workMode);
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("" + AppCache.did);
        params.add("" + 0);
        switch (mCurrentMode) {
            case CLEAN_MODE_AUTO: //普通
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AUTO, MODE_CLEAN_STOP);
                break;
            case CLEAN_MODE_SPOT: //点扫
                setCleanModeJava(ServiceProtocol.MODE_TYPE_POINT, MODE_CLEAN_STOP);
                break;
            case CLEAN_MODE_SPIRAL: //螺旋
                setCleanModeJava(ServiceProtocol.MODE_TYPE_SPIRAL, MODE_CLEAN_STOP);
                break;
            case CLEAN_MODE_AREA: //区域
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AREA, MODE_CLEAN_STOP);
                break;
            case CLEAN_MODE_SCRUBBING: //洗地
                setCleanModeJava(ServiceProtocol.MODE_TYPE_SCRUBBING, MODE_CLEAN_STOP);
                break;
            case CLEAN_MODE_RANDOM:
                setCleanModeJava(ServiceProtocol.MODE_TYPE_RANDOM, MODE_CLEAN_STOP);
                break;
            case CLEAN_MODE_EDGE: //沿边
                setCleanModeJava(ServiceProtocol.MODE_TYPE_EDGE, MODE_CLEAN_STOP);
                break;
            default:
                setCleanModeJava(ServiceProtocol.MODE_TYPE_AUTO, MODE_CLEAN_STOP);
                break;
        }

    }

    /**
     * 停止任务确认框
     */
    private void showResetDialog() {
        new RobotDialog(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.home_warn_sure_stop_task))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming stops the current task.
                        stopClean(ActivityHomeGD.this);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * 图片裁切
     * cropRect 顺序：x，y，宽，高
     *
     * @param cropRect    裁切区域
     * @param source      原图
     * @param needRecycle 是否回收原图
     * @return 裁切后的正方形图片，失败时为null
     */
    public Bitmap ImageCrop(int[] cropRect, Bitmap source, boolean needRecycle) {
        // Returns a square bitmap whose side is derived from cropRect[2] and cropRect[3]. cropRect must
        // hold at least four values.
        Bitmap output = null;
        if (source == null) {
            return null;
        }
        int x = cropRect[0];
        int y = cropRect[1];
        int width = cropRect[2];
        int height = cropRect[3];
        Log.e("Robot/ActivityHomeGD", "ImageCrop: " + x + " , " + y);
        int left;
        int top;
        int size;
        // The square side is the longer of width and height divided by 0.618, capped at the source
        // width only. Example: width=100, height=60 gives size=(int)161.8=161 and offset=(161-100)/2=30.
        // That puts left at x-30 and top at y-131, so the box sits above y.
        if (width > height) {//宽大于长
            size = (int) (width / 0.618);
            if (size > source.getWidth()) {
                size = source.getWidth();
            }
            Log.i("Robot/ActivityHomeGD", "ImageCrop:  ww " + x +" ,w " + width);
            int offset = (size - width) / 2;
            left = x - offset;
            top = y - size + offset;
        } else {//长大于宽
            size = (int) (height / 0.618);
            if (size > source.getWidth()) {
                size = source.getWidth();
            }
            Log.i("Robot/ActivityHomeGD", "ImageCrop: ww "  + size +" ,***** " + height);
            int offset = (size - height) / 2;
            left = x - offset;
            top = y - size + offset;
        }
        Log.i("Robot/ActivityHomeGD", "ImageCrop: ```=== " + left + " , " + top);
        try {
            output = Bitmap.createBitmap(source, left, top, size, size, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (needRecycle && !source.equals(output)) {
            if (!source.isRecycled()) {
                source.recycle();
            }
        }
        return output;
    }

    private void setMapPlanSelectResponseJava(String result) {
        try {
            JsonObject resultObj = new JsonParser().parse(result).getAsJsonObject();
            int resultInt = resultObj.get("result").getAsInt();
            // Only result 0 closes the loading dialog; other results leave it to TIME_OUT.
            if (resultInt == 0) {
                dismissLoadingDialog();
                if (mCrlType == 2) {
                    // The map at the pager position is removed from the list the pager shows;
                    // mCrlType 2 is the only case that deletes here.
                    mMemoryMapList.remove(mCurrentPosition);
                    mMapPagerAdapter.notifyDataSetChanged();
                    // Once the last memory map is gone, the "memoryMap" cache file is deleted too,
                    // so an empty list is never reloaded from disk; else the shorter list is kept.
                    if (mMemoryMapList.size() < 1) {
                        SerializUtil.deleteCacheFile(mContext, "memoryMap");
                    } else {
                        SerializUtil.serializ(mMemoryMapList, mContext, "memoryMap");
                    }
                }
            }
            // Reset after any parsed reply, so a later select reply cannot delete a map.
            mCrlType = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExitModeTipDialog() {
        String tipText = "";
        // Back in a special mode asks whether to leave it; auto and other modes return without a
        // dialog. Confirming stops the map loop and the task, and room mode also goes back to auto
        // with its picks cleared.
        switch (mCurrentMode) {
            case CLEAN_MODE_EDGE:
                tipText = getString(R.string.home_dialog_exit_mode_edge);
                break;
            case CLEAN_MODE_SPOT:
                tipText = getString(R.string.home_dialog_exit_mode_spot);
                break;
            case CLEAN_MODE_ROOM:
                tipText = getString(R.string.home_dialog_exit_mode_room);
                break;
            case CLEAN_MODE_SPIRAL:
                tipText = getString(R.string.home_dialog_exit_mode_spiral);
                break;
            case CLEAN_MODE_SCRUBBING_ROOM:
            case CLEAN_MODE_SCRUBBING:
                tipText = getString(R.string.home_dialog_exit_mode_scrubbing);
                break;
            case CLEAN_MODE_EDGE_ROOM:
                tipText = getString(R.string.home_dialog_exit_mode_edge);
                break;
            case CLEAN_MODE_AREA:
                tipText = getString(R.string.home_dialog_exit_mode_area);
                break;
            default:
                return;
        }
        new RobotDialog(ActivityHomeGD.this).builder()
                .setTitle(getString(R.string.note))
                .setMessage(tipText)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelGetMapTimer();
                        stopClean(ActivityHomeGD.this);
                        if (mCurrentMode == CLEAN_MODE_ROOM) {
                            RobotStatus.getInstance().workMode = WorkMode.DEFAULT;
                            mCurrentMode = CLEAN_MODE_AUTO;
                            mSelectRoomSet.clear();
                            mHomeMapLayoutHide.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void dismissFirstCleanDialog() {
        if (mFirstCleanDialog != null && mFirstCleanDialog.isShowing()) {
            mFirstCleanDialog.dismiss();
        }
    }

    private void registerNetworkReceiver() {
        // The listener is set on every registration, since unregisterNetworkReceiver clears it.
        if (mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }
        mNetChangeBroadcast.setNetEventListener(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeBroadcast, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        if (mNetChangeBroadcast != null) {
            mNetChangeBroadcast.setNetEventListener(null);
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is logged here.
            try {
                unregisterReceiver(mNetChangeBroadcast);
            } catch (IllegalArgumentException e) {
                LogUtils.e("Robot/ActivityHomeGD", "unregisterReceiver Exception", e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.i("Robot/ActivityHomeGD", "onBackPressed -> mCurrentMode : " + mCurrentMode + ", RobotStatus.getInstance().workMode : " + RobotStatus.getInstance().workMode);
        // From the setup flow, back goes to the device list. Wall and area modes ignore back, the
        // listed special modes ask through showExitModeTipDialog, and other modes close the
        // screen.
        if (mIsConfing) {
            Intent intent = new Intent(ActivityHomeGD.this, ActivityDeviceList.class);
            startActivity(intent);
            finish();
            return;
        }
        switch (mCurrentMode) {
            case CLEAN_MODE_WALL:
            case CLEAN_MODE_AREA:
                return;
            case CLEAN_MODE_EDGE:
            case CLEAN_MODE_SPOT:
            case CLEAN_MODE_ROOM:
            case CLEAN_MODE_SCRUBBING:
            case CLEAN_MODE_SPIRAL:
            case CLEAN_MODE_SCRUBBING_ROOM:
            case CLEAN_MODE_EDGE_ROOM:
                showExitModeTipDialog();
                return;
            default:
                super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves on a background thread: in AUTO or AUTO_PAUSE the MapApi points under the product
        // name and serial, otherwise null; refreshStatus reads this on its first report.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 自动清扫或暂停时保存地图，其他模式保存空对象
                if (RobotStatus.getInstance().workMode == WorkMode.AUTO || RobotStatus.getInstance().workMode == WorkMode.AUTO_PAUSE) {
                    if (mMapApi != null) {
                        List<PositionInfo> positionInfoList = mMapApi.getAllMapList();
                        SharedPreferenceUtil.saveObject(ActivityHomeGD.this, AppCache.produceType.getName(), AppCache.devsn, positionInfoList);
                    }
                } else {
                    SharedPreferenceUtil.saveObject(ActivityHomeGD.this, AppCache.produceType.getName(), AppCache.devsn, null);
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Stops the retry loops, clears the shared map info, unsubscribes the topics, drops all
        // messages and dialogs, resets the work mode, removes the map view and stops the map loop.
        // Constants.PACKAGE_ID goes back to 0, so the next screen compares map ids from 0.
        if (mHandler.hasMessages(MSG_HISTORY_MAP)) {
            mHandler.removeMessages(MSG_HISTORY_MAP);
        }
        if (mHandler.hasMessages(MSG_LOCK_DEVICE)) {
            mHandler.removeMessages(MSG_LOCK_DEVICE);
        }
        MapInfo.setMapInfo(null);
        RobotApplication.getMasterCaller().unsubscribe(mTopics);
        mHandler.removeCallbacksAndMessages(null);
        dismissSaveMapDialog();
        dismissMoreDialog();
        dismissLoadingDialog();
        dismissMapManageDialog();
        RobotStatus.getInstance().workMode = WorkMode.DEFAULT;
        mHomeMapLayout.removeAllViews();
        cancelGetMapTimer();
        Constants.PACKAGE_ID = 0;
        super.onDestroy();
    }

    @Override
    public void onConnected() {
        LogUtils.i("Robot/ActivityHomeGD", "GetDeviceSSIDIP->onConnected");
    }

    @Override
    public void onDisconnected() {
        LogUtils.e("Robot/ActivityHomeGD", "GetDeviceSSIDIP->onDisconnected");
    }

    @Override
    public void onReceiveData(byte[] data, int dataType) {
        // Type 1002 bytes are decoded as an image and posted as MSG_UPDATE_IMG for the capture
        // view; undecodable bytes are only logged. Type 1003 bytes are posted as text with
        // MSG_UPDATE_STRING.
        if (dataType == 1002) {//接收二进制地图数据
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                Message msg = new Message();
                msg.what = MSG_UPDATE_IMG;
                msg.obj = bitmap;
                mHandler.sendMessage(msg);
            } else {
                LogUtils.e("Robot/ActivityHomeGD", "GetDeviceSSIDIP->" + "bitmap:" + bitmap);
            }
        } else if (dataType == 1003) {//接收Json数据
            String resultStr = new String(data, 0, data.length);
            LogUtils.e("Robot/ActivityHomeGD", "GetDeviceSSIDIP->" + "string:" + resultStr);
            Message msg = new Message();
            msg.what = MSG_UPDATE_STRING;
            msg.obj = resultStr;
            mHandler.sendMessage(msg);
        }
    }

//    ===============================================================
//                              接收数据处理
//    ===============================================================

    @Override
    public void onResponse(int type, int status, String result) {
        super.onResponse(type, status, result);
        Log.i("Robot/ActivityHomeGD", "onResponse: cmd: " + type + " , code: " + status + " , " + result);
        // 214 is the history reply, 208 closes the loading dialog, 201 the control reply, and 101
        // with status 9 ends the login.
        switch (type) {
            case 214:
                getHistoryInfoResponseJava(status, result);

                break;
            case 207:
                System.out.println(">> xc set default device");
                break;
            case 208:
                dismissLoadingDialog();
                break;
            case 201://获取控制权应答
                lockAtDeviceResponseJava(status, result);
                break;
            case 101://异常码
                if (status == 9) {
                    accountExpiredJava();
                }
                break;
        }
    }

    private void offLineResponseJava(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            // Acts only when "value" is the current device: controls disable and the recharge
            // button is enabled through status 0.
            if (jsonObject.get("value").getAsInt() == AppCache.did) {
                setButtonDisable();
                setStatusView(0);
                if (isOpenLog) {
                    mLogText.insert(0, Utils.getLogTime() + "设备下线了，请检查设备网络!!!\n");
                    mTvLogInfo.setText(mLogText);
                }
            }
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "offLineResponseJava: Exception: " + e);
        }
    }

    private void onLineResponseJava(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            // Acts only when "value" is the current device, enabling the controls.
            if (jsonObject.get("value").getAsInt() == AppCache.did) {
                setButtonEnable();
            }
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "offLineResponseJava: Exception: " + e);
        }
    }

    /**
     * 获取控制权应答
     */
    private void lockAtDeviceResponseJava(int status, String result) {
        try {
            // Status 0 carries a reply: one for another device is ignored, and result 0 is a
            // grant. A grant resets the count, spaces later retries 60 s apart, asks for status,
            // sets the device time until that is confirmed and asks for upgrade info until it
            // arrives. Any other result retries at once and counts the try.
            if (status == 0) {
                mHandler.hasMessages(MSG_LOCK_DEVICE);
                JSONObject jsonObject = new JSONObject(result);
                int res = (int) jsonObject.get("result");
                int did = (int) jsonObject.get("did");
                if (did != AppCache.did) {
                    return;
                }
                if (isOpenLog) {
                    mLogText.insert(0, Utils.getLogTime() + "控制权响应result: " + res + "\n");
                    mTvLogInfo.setText(mLogText);
                }
                Log.i("Robot/ActivityHomeGD", "lockAtDeviceResponse: --- 获取控制权回调 是否在线 " + res);
                if (res == 0) {
                    lockDeviceCount = 0; // 获取控制权后count置0
                    mLockTime = 60;
                    // 设备在线操作
                    getDeviceStatusJava(AppCache.did);
                    if (mIsStetTime) {  // 修改时间
                        RobotApplication.getMasterCaller().SetDeviceTime(AppCache.produceType.getName(), AppCache.did);
                    }
                    if (mIsGetUpgradeVersion) {
                        //GetUpgradeVersion
                        LogUtils.i("Robot/ActivityHomeGD", "---99--> GetUpgradePacketInfo 3");
                        RobotApplication.getMasterCaller().GetUpgradePacketInfo(AppCache.produceType.getName(), AppCache.did);
                    }

                } else {
                    lockAtDeviceJava(true, AppCache.did);
                    lockDeviceCount++;
                    dealLockDeviceTimeOut();
                }
            } else if (status == -1) {
                // Status -1 also retries at once and counts the try.
                lockAtDeviceJava(true, AppCache.did);
                lockDeviceCount++;
                dealLockDeviceTimeOut();
            } else if (status == 17) {
                // Status 17 drops the pending retry.
                if (mHandler.hasMessages(MSG_LOCK_DEVICE)) {
                    mHandler.removeMessages(MSG_LOCK_DEVICE);
                }
            }

        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "lockAtDeviceResponse: Exception: " + e);
        }
    }

    private void dealLockDeviceTimeOut() {
        // More than 30 counted tries show a toast and close the screen, through the device list in
        // the setup flow; starting from 0, the 31st counted try closes it.
        if (lockDeviceCount > 30) {
            RobotToast.getInstance(this).show(getString(R.string.lock_device_time_out));
            if (mIsConfing) {
                Intent intent = new Intent(ActivityHomeGD.this, ActivityDeviceList.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    private void getGlobalMapDataJava(int mapIndex) {
        // Resets the upload counter and asks for the full map of task mTaskId with the user's
        // token.
        getAllMapCount = 0;
        Log.e("Robot/ActivityHomeGD", "---100-->开始拉全图taskIdId ------->>> ：" + mTaskId);
        RobotApplication.getMasterCaller().GetGlobalMapData(mTaskId, AppCache.produceType.getName(), AppCache.did, mToken);
    }

    private void getDeviceTimeResponseJava(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            int did = jsonObject.get("did").getAsInt();
            if (did != AppCache.did) {
                return;
            }
            int deviceTime = jsonObject.get("deviceTime").getAsInt();
            int deviceTimeZone = jsonObject.get("deviceTimezone").getAsInt();
            // Compares the device's zone offset with the phone's current offset in seconds,
            // daylight saving included; UTC+8 gives 28800. Equal offsets end here; otherwise the
            // device time is set and the reported zone stored.
            int localZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date(deviceTime * 1000L));
            Log.i("Robot/ActivityHomeGD", "getDeviceTimeResponseJava: " + time);
            if (deviceTimeZone == localZoneOffset) {
                return;
            }
            // 设置设备时间
            RobotApplication.getMasterCaller().SetDeviceTime(AppCache.produceType.getName(), AppCache.did);
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "deviceTimeZone", deviceTimeZone);
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceTimeResponseJava: Exception: " + e);
        }
    }

    private void setDeviceTimeResponseJava(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            int did = jsonObject.get("did").getAsInt();
            if (did != AppCache.did) {
                return;
            }
            // Result 0 confirms the time, so later grants stop sending SetDeviceTime.
            boolean res = jsonObject.get("result").getAsInt() == 0;
            if (res) {
                mIsStetTime = false;
            }
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceTimeResponseJava: Exception: " + e);
        }
    }

//===============================================================
//                          行为操作
//===============================================================

    private void setCleanModeJava(int mode, int ctrl) {
        // Every command shows a loading dialog that a reply or TIME_OUT closes.
        showTimeOutLoadingDialog();
        RobotApplication.getMasterCaller().SetCleanMode(AppCache.produceType.getName(), AppCache.did, mode, ctrl, 0);
    }

    private void setCleanNavigationModeJava(int mode, int ctrl, float posX, float posY) {
        showTimeOutLoadingDialog();
        RobotApplication.getMasterCaller().SetCleanNavigationMode(AppCache.produceType.getName(), AppCache.did, mode, ctrl, posX, posY);
    }

    // 点击回充
    private void clickBackChargeJava(boolean isAutoDetect) {
        // Map data is cleared before the command; mode 3 goes out with ctrl 1 to return home and 0
        // to cancel.
        showTimeOutLoadingDialog();
        mMapApi.resetMapData();
        RobotApplication.getMasterCaller().SetCleanMode(AppCache.produceType.getName(), AppCache.did, 3, isAutoDetect?1:0, 0);
    }

    private void setDevicePreferenceJava(int settingCmd, int data) {

        showTimeOutLoadingDialog();
        RobotApplication.getMasterCaller().SetDevicePreference(AppCache.produceType.getName(), AppCache.did, settingCmd, data);

    }

    private void seekLocationJava() {
        showTimeOutLoadingDialog();
        // Same device control value 3 as the relocate button sends, behind a loading dialog.
        RobotApplication.getMasterRequest().setDeviceCtrl(AppCache.did, 3);
    }

    /*
    0 无更新,1 mcu更新,2 wifi更新,3 mcu和wifi都更新
     */
    private void getUpgradePacketInfoResponseJava(String result) {
        Log.e("Robot/ActivityHomeGD", "---99-->当前MCU0:" + result);
        DeviceUpgradeInfo upgradeInfo = null;
        try {
            Gson gson = new Gson();
            upgradeInfo = gson.fromJson(result, DeviceUpgradeInfo.class);
            int newVersion = 0; //0 无更新,1 mcu更新,2 wifi更新
            // newVersion is 3 when both MCU and WiFi versions are present, 1 for MCU only, 2 for
            // WiFi only, 0 for none; initData shows the badge when it is above 0.
            if (!TextUtils.isEmpty(upgradeInfo.getOtaMcuVersion()) && !TextUtils.isEmpty(upgradeInfo.getOtaWifiVersion())) {
                newVersion = 3;
            } else if (!TextUtils.isEmpty(upgradeInfo.getOtaMcuVersion())) {
                newVersion = 1;
            } else if (!TextUtils.isEmpty(upgradeInfo.getOtaWifiVersion())) {
                newVersion = 2;
            } else {
                newVersion = 0;
            }
            AppCache.ctrlVersion = upgradeInfo.getCtrlVersion();
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "newVersion", newVersion);
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "forceupgrade", upgradeInfo.getForceUpgrade());
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "systemVersion", upgradeInfo.getSystemMcuVersion());
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "systemAllVersion", upgradeInfo.getSystemVersion());
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "wifiVersion", upgradeInfo.getSystemWifiVersion());

            // The target version is the MCU version when only the MCU updates, and the WiFi
            // version otherwise, also when both update.
            if (upgradeInfo.getNewVersion() == 1) {
                if (newVersion == 1) {
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "targetVersion", upgradeInfo.getSystemMcuVersion());
                } else {
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "targetVersion", upgradeInfo.getSystemWifiVersion());
                }
            }
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceInfoResponseJava: --  " + e.getMessage());
        }
    }

    private void parseGetChargingPos(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            int xPos = jsonObject.get("x").getAsInt();
            int yPos = jsonObject.get("y").getAsInt();
            // Stored for onPause to cache, then drawn; while charging, the robot icon is reset
            // onto the base.
            mChargePos = new int[]{xPos, yPos};
            if (isOpenLog) {
                mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "充电座:X:" + xPos + ",y:" + yPos + "\n"));
            }
            Log.e("Robot/ActivityHomeGD", "parseGetChargingPos002: --  " + RobotStatus.getInstance().chargeStatus + " ,x=" + xPos + " ,y=" + yPos);
            mMapApi.updateChargePos(xPos, yPos);
            // 校准当前坐标
            if (RobotStatus.getInstance().chargeStatus == 1 || RobotStatus.getInstance().chargeStatus == 2) {
                mMapApi.updateChargePos(60, 60);
                mMapApi.checkPoseToChargeBase();
            }

        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceInfoResponseJava: -- " + e);
        }
    }

    /**
     * 拉取全图
     */
    private void parseGetMapAll(String message) {
        Log.e("Robot/ActivityHomeGD", "---100-->设备上传地图结果：" + message);
        try {
            JsonObject jsonObject = new JsonParser().parse(message).getAsJsonObject();
            int res = jsonObject.get("result").getAsInt();
            // Results 0 and 2 both pull the full map from the server; result 1 is only logged.
            if (res == 0) {//设备上传地图成功
                Log.e("Robot/ActivityHomeGD", "---99-->3设备上传地图成功，APP从服务器拉图");
                getGlobalMapDataJava(2);
            } else if (res == 2) {
                Log.e("Robot/ActivityHomeGD", "---99-->2 拉图太频繁，仍然从服务器拉一次，因为可能是其他用户从设备拉取了");
                getGlobalMapDataJava(2);
            } else if (res == 1) {//设备上传地图错误
                Log.e("Robot/ActivityHomeGD", "---99-->1 设备上传错误");
            }

        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "parseGetMapAll: --  " + e);
        }
    }

    /**
     * 在清扫记录中查找当前任务
     */
    private void getHistoryInfoResponseJava(int result, String response) {
        if (result == 0) {
            // Searches the clean records on an io thread; a record with the current nonzero task
            // id clears isFirstIdelGetMap. A null reply or result ends without change.
            Observable.create(new ObservableOnSubscribe<ArrayList>() {
                @Override
                public void subscribe(ObservableEmitter<ArrayList> emitter) throws Exception {
                    SweepInfoRsp rsp = new Gson().fromJson(response, SweepInfoRsp.class);
                    if (rsp == null) {
                        return;
                    }
                    if (rsp.getResult() == null) {
                        return;
                    }
                    ArrayList records = rsp.getResult().getData();
                    int index = 0;
                    int count = 0;
                    try {
                        for (; index < records.size(); index++) {
                            count++;
                            if (mTaskId != 0 && ((SweepRecord) records.get(index)).getTaskId() == mTaskId) {
                                isFirstIdelGetMap = false;
                                return;
                            }
                            if (count == records.size() - 1) {
                                Log.e("Robot/ActivityHomeGD", "getHistoryInfoResponseJava:------对比>>> "
                                        + mTaskId + " , " + ((SweepRecord) records.get(index)).getTaskId());
                            }
                        }
                        return;
                    } catch (Exception e) {
                        LogUtils.e("Robot/ActivityHomeGD", "query device clean info Exception : ", e);
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * mqtt消息获取
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQTTMessage(MQTTMessage mqttMessage) {
        Log.i("Robot/ActivityHomeGD", "getMqttMessage11: ---->>>" + TOPIC_DEVICE_MAP_SYN + "<---->message.getTopic()==" + mqttMessage.getTopic());
        Log.i("Robot/ActivityHomeGD", "getMqttMessage: ---->>>" + mqttMessage.getMessage() + " topic=" + mqttMessage.getTopic());
        // Any exception in this handler is logged, and the remaining steps for that message do not
        // run.
        try {
            //日志相关
            if(!TextUtils.isEmpty(mqttMessage.getMessage())&&TextUtils.isEmpty(mqttMessage.getTopic())){
                // A message without topic is logged as sent; a message with topic is logged as
                // received and closes any loading dialog.
                if(mqttMessage.getMessage().contains("lock_device")){
                    if(isOpenLog) {
                        mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在发起控制设备...\n"));
                    }
                }else{
                    if(isOpenLog) {
                        mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTimes()+ "MQTT发送" + mqttMessage.getMessage() + "\n"));
                    }
                }
            }
            if(!TextUtils.isEmpty(mqttMessage.getMessage())&&!TextUtils.isEmpty(mqttMessage.getTopic())){
                if(isOpenLog) {
                    mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTimes() + "MQTT接收" + mqttMessage.getMessage() + "\n"));
                }
                dismissLoadingDialog();
            }

            //实时地图数据
            if (mqttMessage.getTopic().contains(TOPIC_DEVICE_MAP_SYN)) {
                dismissLoadingDialog();
                // Real-time packets are parsed only while the task id is nonzero and the robot is
                // in AUTO or AUTO_PAUSE.
                if (mTaskId != 0 && (RobotStatus.getInstance().workMode == WorkMode.AUTO
                        || RobotStatus.getInstance().workMode == WorkMode.AUTO_PAUSE)) {
                    if(isOpenLog) {
                        mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在解析实时地图,长度:" + mqttMessage.getBinaryData().length + "字节\n"));
                    }
                    parseMapData(mqttMessage, RobotStatus.getInstance().chargeStatus,
                            AppCache.produceType.getName(), mHandler);
                }
            }

            //全图数据
            if (TextUtils.equals(mqttMessage.getTopic(), "get_map_bytes")) {
                byte[] responseByte = mqttMessage.getBinaryData();
                if(responseByte.length == 0){
                    Log.e("Robot/ActivityHomeGD", "---100-->拉全图结果,全图长度------->>> ：" + responseByte.length);
                }
                // An empty full map lets MapApi take the next one and ends handling of this
                // message.
                if(responseByte.length == 0){
                    mMapApi.mReviceAllMap = true;
                }

                if(isOpenLog) {
                    mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在解析全图,长度:" + responseByte.length + "字节\n"));
                }
                if (responseByte.length <= 0) {
                    return;
                }

                // The first non-empty full map ends the 5 s loop; refreshStatus starts the 60 s
                // loop on a later mode change.
                if (firstLoadAllMap) {
                    Log.e("Robot/ActivityHomeGD", "---99-->清除掉5s的定时循环,心跳中会自动开启60s");
                    cancelGetMapTimer();//判断这个消息是否是第一次拉的全图消息
                    firstLoadAllMap = false;
                }
                List<PositionInfo> data = MapProcessUtil.processMapData(responseByte);
                if (data != null && data.size() > 0) {
                    mGloblePkIdTv.setText(data.get(0).packId + "");
                }
                // Counts as fresh data for refreshStatus's timing.
                mRecTime = System.currentTimeMillis();
                mMapApi.setMapWidthAndHeight(MapInfo.getMapInfo());
                Log.i("Robot/ActivityHomeGD", "---99-->packageID 全图:" + data.get(0).packId + " ,本地缓存: " + Constants.PACKAGE_ID + ",lastPackageId:" + lastPackageId);
                if(isOpenLog) {
                    mTvPackageIdLog.setText(mLogPackageId.insert(0, "解析全图packageId-->" + data.get(0).packId + "\n"));
                }
                // Checks on the first packet id p, in order: lastPackageId more than 10 above p
                // (both nonzero) asks for a new upload, e.g. 120 against 105. Else a nonzero
                // lastPackageId not above Constants.PACKAGE_ID updates the cache when not
                // charging. Else p not below PACKAGE_ID is adopted and drawn when not charging.
                // Else MapApi's lowest real-time id above p asks again. Else, not charging, the
                // cache is updated.
                if (lastPackageId - data.get(0).packId > 10 && data.get(0).packId != 0 && lastPackageId != 0) {//前一张比后一张的packgeid还大10
                    //重新拉图

                    if (!ButtonUtil.getInstance().isFastOneSecondClick(1 << 20)) {
                        // ButtonUtil keyed by 1 << 20 limits how often this branch re-requests an
                        // upload.
                        mHandler.sendMessage(mHandler.obtainMessage(9, false));
                    }
                } else if (lastPackageId <= Constants.PACKAGE_ID && lastPackageId != 0) {//前一张不大于本地缓存
                    if (RobotStatus.getInstance().chargeStatus == 0) {
                        lastPackageId = 0;
                        mMapApi.mReviceAllMap = true;
                        mMapApi.updateMapDataCache(data);
                    }
                } else if (data.get(0).packId >= Constants.PACKAGE_ID) {//后一张不小于本地缓存
                    Constants.PACKAGE_ID = data.get(0).packId;
                    mMapApi.mReviceAllMap = true;
                    if (RobotStatus.getInstance().chargeStatus == 0) {
                        mMapApi.setStopUpDateMap(false);
                        mMapApi.updateMapData(data);
                    }
                } else if (mMapApi.getPointMinPackageId() - data.get(0).packId > 0 &&
                        data.get(0).packId != 0 && mMapApi.getPointMinPackageId() != 0) {//实时点大于全图
                    Log.e("Robot/ActivityHomeGD", "---99-->实时点累积最小packageID0:" + mMapApi.getPointMinPackageId() + ",全图packageId:" + data.get(0).packId);

                    //重新拉图
                    if (!ButtonUtil.getInstance().isFastOneSecondClick(1 << 20)) {
                        mHandler.sendMessage(mHandler.obtainMessage(9, false));
                    }

                } else  if (RobotStatus.getInstance().chargeStatus == 0){
                    if (!ButtonUtil.getInstance().isFastOneSecondClick((int)data.get(0).packId)) {
                        //实时点小于全图
                        Log.e("Robot/ActivityHomeGD", "---99-->实时点累积最小packageID1:" + mMapApi.getPointMinPackageId() + ",全图packageId:" + data.get(0).packId);
                        lastPackageId = 0;
                        mMapApi.mReviceAllMap = true;
                        mMapApi.updateMapDataCache(data);
                    }
                }
                // A single point at (0, 0) carries an error text, which is posted as a run log
                // message.
                if (data != null && data.size() == 1 && data.get(0).getX() == 0 && data.get(0).getY() == 0) {
                    EventBus.getDefault().post(new LogMessage("run_log_message", data.get(0).getErrorText(), 1));
                }
            }

            String json = mqttMessage.getMessage();
            String control = "";
            // A message for another device is dropped; an unparsable message leaves control empty,
            // so no branch below matches.
            try {
                int did = new JsonParser().parse(json).getAsJsonObject().get("did").getAsInt();
                if (did != AppCache.did) {
                    return;
                }
                control = new JsonParser().parse(json).getAsJsonObject().get("control").getAsString();
            } catch (Exception e) {

            }

            Log.e("Robot/ActivityHomeGD", "---99-->心跳tag ;" + control + " ,content " + json);

            if (TextUtils.equals(control, "status") || TextUtils.equals(control, "get_status")) {
                DeviceCurrentStatus statu = new Gson().fromJson(json, DeviceCurrentStatus.class);
                if (statu == null) {
                    return;
                }
                // Only "status", not "get_status", spaces control retries 60 s apart and marks the
                // device as controllable.
                if (TextUtils.equals(control, "status")) {
                    mHandler.hasMessages(MSG_LOCK_DEVICE);
                    this.mLockTime = 60;
                    canControlDevice = true;
                }
                mAreaCleanFlag = statu.getAreaCleanFlag();
                // optInt gives 0 when "aiState" is missing.
                mAiEnable = new JSONObject(json).optInt("aiState"); // the robot's AI camera, 1 = on
                refreshStatus(statu);
            } else if (TextUtils.equals(control, "lock_device")) {
                if(isOpenLog) {
                    mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在获取设备控制权\n"));
                }
                // The lock_device reply goes through the same grant logic as a status 0 reply; the
                // first one also starts the 5 s full-map loop.
                lockAtDeviceResponseJava(0, json);
                if (!theFirstLoadGlobalMap) {
                    theFirstLoadGlobalMap = true;
                    Log.i("Robot/ActivityHomeGD", "第一次拉取全图");
                    getGlobalMapData(2,true);
                }
            } else if (TextUtils.equals(control, "sweeper-robot-center/off_line")) {
                offLineResponseJava(json);
            } else if (TextUtils.equals(control, "get_buffer_map")) {
                parseBufferMapData(json);
            } else if (TextUtils.equals(control, "sweeper-robot-center/on_line")) {
                onLineResponseJava(json);
            } else if (TextUtils.equals(control, "set_mode") || TextUtils.equals(control, "set_navigation")) {
                Log.i("Robot/ActivityHomeGD", "onPushMessege: ---->> METHOD_SET_MODE  METHOD_SET_NAVIGATION ");
            } else if (TextUtils.equals(control, "selectMapPlan")) {
                Log.i("Robot/ActivityHomeGD", "onPushMessege: ---->> 选择当前方案  ");
                setMapPlanSelectResponseJava(json);
            } else if (TextUtils.equals(control, "set_direct")) {
                mMapApi.resetMapData();
            } else if (TextUtils.equals(control, "noticeSaveMap")) {
                Log.i("Robot/ActivityHomeGD", "onPushMessege: ---->> 记忆地图保存  推送    ");
                showSaveMapDialog();
            }else if (TextUtils.equals(control, "setSaveMap")) {

            } else if (TextUtils.equals(control, "set_preference")) {
                // After a preference change, the current preferences are fetched so the sliders
                // follow.
                RobotApplication.getMasterCaller().GetDevicePreference(AppCache.produceType.getName(), AppCache.did, 1);
            } else if (TextUtils.equals(control, "get_preference")) {
                dismissLoadingDialog();
                getDevicePreferenceResponseJava(json);
            } else if (TextUtils.equals(control, "device_ctrl")) {
                dismissLoadingDialog();
            } else if (TextUtils.equals(control, "set_area")) {
                dismissLoadingDialog();
            } else if (TextUtils.equals(control, "set_time")) {
                setDeviceTimeResponseJava(json);
            } else if (TextUtils.equals(control, "set_virwall")) {
                dismissLoadingDialog();
            } else if (TextUtils.equals(control, "get_time")) {
                getDeviceTimeResponseJava(json);
            } else if (TextUtils.equals(control, "upgrade_packet_info")) {
                // Cleared before parsing, so even a failed parse stops later grants from asking
                // again.
                mIsGetUpgradeVersion = false;
                getUpgradePacketInfoResponseJava(json);
            } else if (TextUtils.equals(control, "getAIState")) {
            } else if (TextUtils.equals(control, "setAIState")) {
            } else if (TextUtils.equals(control, "Find_object")) {
            } else if (TextUtils.equals(control, "getChargingPos")) {//充电座
                parseGetChargingPos(json);
            } else if (TextUtils.equals(control, "getMapAll")) {
                if(isOpenLog) {
                    mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在获取全图\n"));
                }
                parseGetMapAll(json);
            }

        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "onMQTTMessage: Exception: " + e);
        }
    }

    /**
     * 获取缓存地图
     * @param message
     */
    private void parseBufferMapData(String message) {
        LogUtils.i("Robot/ActivityHomeGD", "缓存图数据:" + message);
        try {
            JsonObject jsonObject = new JsonParser().parse(message).getAsJsonObject();
            int res = jsonObject.get("result").getAsInt();
            // For result 0, the first and last characters of the "mapdata" JSON text are dropped
            // and the rest parsed as an array of packets. Other results request an upload and
            // block full-map data in MapApi.
            if (res == 0) {
                String data = new JsonParser().parse(message).getAsJsonObject().get("mapdata").toString();
                String withoutLast = data.substring(0, data.length() - 1);          //去尾
                String arrayText = withoutLast.substring(1, withoutLast.length());//掐头
                LogUtils.i("Robot/ActivityHomeGD", "缓存图数据11:" + arrayText);
                JsonArray packets = new JsonParser().parse(arrayText).getAsJsonArray();//第一个json数组
                List<PositionInfo> points = new ArrayList<>();//缓存地图集合
                for (int i = 0; i < packets.size(); i++) {         //系列点长度
                    JsonArray packet = packets.get(i).getAsJsonArray();  //一个系列点
                    if (packet.size() >= 4) {
                        // A packet holds the package id, then x, y, type triples; with 7 values
                        // the loop reads indexes 1 to 3 and 4 to 6, giving two points that share
                        // the package id at index 0.
                        for (int j = 0; j < packet.size() / 3; j++) {   //首位之后每三个值为一个点
                            PositionInfo point = new PositionInfo();
                            point.setX(packet.get((j * 3) + 1).getAsInt());
                            point.setY(packet.get((j * 3) + 2).getAsInt());
                            point.setType(packet.get((j * 3) + 3).getAsInt());
                            point.packId = packet.get(0).getAsInt();
                            points.add(point);
                        }
                    }
                    // A packet with only its package id adds a (0, 0) point of type 3.
                    if (packet.size() == 1) {    //除了自身没有其他数据
                        PositionInfo point = new PositionInfo();
                        point.setX(0);
                        point.setY(0);
                        point.setType(3);
                        point.packId = packet.get(0).getAsInt();
                        points.add(point);
                    }
                }
                // The points go to MapApi's buffer and map updates resume.
                mMapApi.setBufferList(points);
                mMapApi.setStopUpDateMap(false);
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(9, false));
                mMapApi.mReviceAllMap = false;

            }
        } catch (Exception e) {
            LogUtils.i("Robot/ActivityHomeGD", "缓存图异常 :" + e.getMessage());
        }
    }

    /**
     * 解析mqtt消息
     * @param response
     */
    private void getDevicePreferenceResponseJava(String response) {
        Log.i("info", "getDevicePreferenceResponseJava0==" + response);
        try {
            // Parsed on the calling thread; the fan and water lists are updated on the UI thread
            // with the same offsets as status reports.
            PreferenceRsp preferenceRsp = new Gson().fromJson(response, PreferenceRsp.class);
            runOnUiThread(() -> {
                int cleanPerfer = preferenceRsp.getCleanPerfer();
                int waterMode = preferenceRsp.getWater_mode();
                showFanAndWaterPower(cleanPerfer, waterMode);
            });
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceCtrlResponseJava: Exception  " + e);
        }
    }

    @Override
    protected void setPackageIdLog(String packageIdLog) {
        // Adds the package id line to the debug panel while logging is on.
        super.setPackageIdLog(packageIdLog);
        if(isOpenLog) {
            mTvPackageIdLog.setText(mLogPackageId.insert(0,  packageIdLog + "\n"));
        }
    }

    @Override
    protected void showRealPointCountView(long realPointCount) {
        // Shows the real-time point count next to the current Constants.PACKAGE_ID.
        mRealGloblePkIdTv.setText(realPointCount + "");
        mLocalPKIdTv.setText(Constants.PACKAGE_ID + "");
    }

    @Override
    protected void showBreakPointView(long breakMinPkId, long breakPointCount) {
        // Shows the count of break points and the lowest break package id in the debug panel.
        mBreakCountPKIdTv.setText(breakPointCount + "");
        mBreakMinPKIdTv.setText(breakMinPkId+"");
    }

    @Override
    public void clickRoomRect(int[] roomPosition, byte roomSize, int roomId) {

    }

    private void onBackPressedWall() {

    }

    @Override
    public void setModeStatus(int i) {

    }

    private void setWallVisibility() {
    }

    private void clickMapManageEdit() {
    }

    private void clickAddAreaButton() {
    }

    private void clickAreaCleanButton() {

    }

    private void clickWallCleanButton() {
    }

    private void clickWarnButton() {
    }

    private void setSpotDetectListener() {

    }

    private void setRobotPoseDetectListener() {

    }

    private void setChargeBaseDetectListener() {

    }
}
