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

public class ActivityHomeGD extends HomeBaseActivity implements NetChangeBroadcast.NetEvent, GlobalView.RoomListener, OnConnectedListener {

    private static final int MSG_TIME_OUT = 0;
    private static final int MSG_GET_MAP = 1;
    private static final int MSG_NOTIFY = 2;
    private static final int MSG_UPDATE_IMG = 3;
    private static final int MSG_UPDATE_STRING = 4;
    private static final int MSG_LOCK_DEVICE = 5;
    private static final int MSG_NOTIFICATION = 6;
    private static final int MSG_CREATE_MEMORY_MAP = 7;
    private static final int MSG_HISTORY_MAP = 8;
    /**
     * The value 9 is skipped because mHandler handles a bare literal 9.
     */
    private static final int FIRST_LOAD_ALL_MAP = 10;

    /**
     * This holds the default pattern until onCreate replaces it with the device's own map-sync
     * topic.
     */
    public static String TOPIC_DEVICE_MAP_SYN = "sweeper/server/map_syn/#";

    // 设备状态
    private final int STATUS_CONNECT = 0;
    private final int STATUS_ONLINE = 1;
    private final int STATUS_WORKING = 2;
    private final int STATUS_CHARGING = 3;
    private final int STATUS_CHARGED = 4;
    private final int STATUS_RECHARGE = 5;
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

    private static final int MODE_CLEAN_START = 1;
    private static final int MODE_CLEAN_PAUSE = 2;
    private static final int MODE_CLEAN_STOP = 0;
    private static final int MODE_CLEAN_FAKE_PAUSE = 3;

    /**
     * The value is in milliseconds: 10 * 1000 = 10 s.
     */
    private static final int TIME_OUT = 10 * 1000;

    // 当前工作模式
    private int mCurrentMode = CLEAN_MODE_AUTO;

    private int mPreviousMode = CLEAN_MODE_AUTO;

    // 当前是哪个模式的位置
    private int mCurrentPosition = 0;

    // 进入指定区域打扫 区域打扫开始标志位(发送给数据层的参数)
    private int mAreaCleanFlag = -1;

    private int mPreFaultCode = -1;

    private int mFaultCode = -1;

    private long lastUpLoadPackageId;

    private int mQuietStartTime;
    private int mQuietEndTime;
    private String mQuietTime;


    private int mCurrentMapId;

    private int mTimeCount = 0;

    private FrameLayout mHomeMapLayout;
    private FrameLayout mHomeMapLayoutHide;
    private RelativeLayout mAreaEditLayout;
    private Button mMapEditButton;
    private Button mMapCompleteButton;
    private View rlDebugView;

    private int mPowerPreference = 2;

    /**
     * This stays -1 until onCreate copies AppCache.did.
     */
    private int mDeviceDid = -1;

    private Timer mGetMapTimer;

    private Timer mStopCleanTimer;
    private TimerTask mStopCleanTask;

    private SparseIntArray mModeIndexMap;

    private RelativeLayout mMapNoneLayout;
    private RelativeLayout mNoMapLayout;

    private LinearLayout mControlLayout;
    private RelativeLayout mMapDropLayout;

    private RelativeLayout mHomeWarnLayout;
    private Button mHomeWarnButton;


    private int mPlayTextStatus = 0; // 播放状态

    private RelativeLayout mRightControlLayout;
    private LinearLayout mCleanLayout;
    private LinearLayout mPlanLayout;
    private LinearLayout mRechargeLayout;
    private LinearLayout mMoreLayout;
    private LinearLayout mAddLayout;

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

    int[] mMapPosBytes;

    int[] mChargePos;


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

    private boolean mFirstStartDevice = false;

    private boolean mIsAutoStart;

    private boolean mGoMapEdit;

    private int mSetMapNameType;

    private TextView mMapNameText;
    private TextView mCleanTimeText;

    private String mMapName;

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
    /**
     * The newest debug line is kept first.
     */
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

    private int mAiEnable = 0;

    private boolean isGoAIView;

    private AiObjectInfo mAiObjectInfo;
    private ImageView mAiObjectImageView;
    private Switch mMapSwitch;

    private long mRecTime = 0L;

    private ArrayList<MemoryMap> mMemoryMapList = new ArrayList<>();

    private boolean isSelectRoom = false;

    /**
     * This is read once when the activity is constructed, so later changes to AppCache.devsn are
     * not seen here.
     */
    private String mLovText = AppCache.devsn;

    private String mToken = "";

    private int mTaskId = 0;

    private String[] mTopics;

    private String preAssetName;

    private boolean canControlDevice;

    ///////////////////////////mqtt主题 /////////////////////////////////////
    private String serviceTopic = "servive";
    private String responseTopic = "response";
    private String eventTopic = "event";
    private String eventTopicStatus = "eventStatus";
    private String mapTopic = "";

    private boolean mCreatMap = true;

    private boolean isFirstLoadCacheMap = true;
    private boolean isFirstIdelGetMap = false;

    private int getAllMapCount = 0;

    private int lockDeviceCount = 0;

    private boolean mVoiceEnabled;

    boolean theFirstLoadGlobalMap;
    private boolean firstLoadAllMap = true;

    private boolean mTwiceCleanMode;


    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_OUT: {
                    LogUtils.i("Robot/ActivityHomeGD", "handleMessage : MSG_TIME_OUT");
                    // Any duplicate timeout still queued is dropped, so the dialog is closed once.
                    mHandler.removeMessages(MSG_TIME_OUT);
                    dismissLoadingDialog(); // 关闭dialog
                    break;
                }
                case MSG_NOTIFY: {
                    LogUtils.i("Robot/ActivityHomeGD", "handleMessage : MSG_NOTIFY");
                    // This drops any further queued MSG_NOTIFY, so a burst of notifications
                    // refreshes the pager only once.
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
                        // msg.obj must be a Bitmap. The view is shown before the image is set if
                        // it was hidden.
                        mCaptureImage.setImageBitmap((Bitmap) msg.obj);
                    }
                    break;
                }
                case MSG_LOCK_DEVICE: {
                    // 重试请求锁定
                    lockAtDeviceJava(true, AppCache.did);
                    lockDeviceCount++;
                    dealLockDeviceTimeOut();
                    // Any pending lock retry is removed first, so only one MSG_LOCK_DEVICE is ever
                    // queued and the retry loop cannot multiply.
                    if (mHandler.hasMessages(MSG_LOCK_DEVICE)) {
                        mHandler.removeMessages(MSG_LOCK_DEVICE);
                    }
                    // This reschedules the lock request, so it repeats until the message is
                    // removed. The delay is mLockTime seconds: 1 gives 1000 ms, 3 gives 3000 ms.
                    mHandler.sendEmptyMessageDelayed(MSG_LOCK_DEVICE, mLockTime * 1000);
                    break;
                }
                case MSG_NOTIFICATION: {
                    // There is no null check here, so this message may only be sent after the
                    // views are bound.
                    mNotificationTipLayout.setVisibility(View.GONE);
                    break;
                }
                case MSG_CREATE_MEMORY_MAP: {
                    // msg.obj must be a MemoryMap. It is drawn into the hidden map layout, not the
                    // visible one.
                    initMapImage(mHomeMapLayoutHide, (MemoryMap) msg.obj);
                    break;
                }
                case MSG_HISTORY_MAP: {
                    RobotApplication.getMasterCaller().GetSweepingInfoMap(AppCache.did, SharedPrefUtil.getFromCache(ActivityHomeGD.this, "user_info", "token"));
                    if (mHandler.hasMessages(MSG_HISTORY_MAP)) {
                        mHandler.removeMessages(MSG_HISTORY_MAP);
                    }
                    // This repeats every mLockTime * 3 seconds. With mLockTime = 3 that is 9000
                    // ms.
                    mHandler.sendEmptyMessageDelayed(MSG_HISTORY_MAP, mLockTime * 3000);
                    break;
                }
                // This message has no named constant. Its msg.obj must be a non-null Boolean, or
                // the unboxing below throws.
                case 9: {
                    // 设备上传全图
                    deviceUploadCountOut();
                    boolean booleanValue = (Boolean) msg.obj;
                    LogUtils.i("Robot/ActivityHomeGD", "---100-->设备开始上传全图packageId==" + Constants.PACKAGE_ID);
                    if (isOpenLog) {
                        // The newest entry is inserted at the top of the debug log.
                        mTvPackageIdLog.setText(mLogPackageId.insert(0, "设备上传全图packageId-->" + Constants.PACKAGE_ID + "\n"));
                    }
                    RobotApplication.getMasterCaller().getMapAll(AppCache.produceType.getName(), AppCache.uid, AppCache.did, booleanValue, Constants.PACKAGE_ID);
                    // The package id that was just requested is remembered so later uploads can be
                    // compared against it.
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
     * This is the retry interval in seconds for the lock loop and the base for the history-map
     * poll (times 3). It starts at 1 and onResume sets it to 3.
     */
    private int mLockTime = 1;

    private int mMobProgress = -1;

    private List<Disposable> disposableList = new ArrayList<>();

    private boolean isForPosition = false;

    // 调试日志开关
    private boolean isOpenLog = false;
    private NetChangeBroadcast mNetChangeBroadcast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("Robot/ActivityHomeGD", "SelectedDeviceId AppCache.did : " + AppCache.did + " , " + AppCache.deviceType);
        // This keeps the device id seen at creation so onResume can detect a device switch.
        mDeviceDid = AppCache.did;
        mToken = SharedPrefUtil.getFromCache(this, "user_info", "token");
        int cacheDid = SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "cacheDevId", -1);
        LogUtils.i("Robot/ActivityHomeGD", " AppCache.devId : " + AppCache.did + ", cacheDid : " + cacheDid);
        // A cacheDid of -1 means no device was saved yet, so the first run also clears the caches.
        // Saving the new did below makes the wipe happen once per device switch, not on every
        // launch.
        if (AppCache.did != cacheDid) {
            SharedPreferenceUtil.clearShareCache(mContext, "cleanRobot");
            SerializUtil.deleteCacheFile(mContext, "planTimeFile");
            SerializUtil.deleteCacheFile(mContext, "globalMap");
            SerializUtil.deleteCacheFile(mContext, "globalMapChargePos");
            SerializUtil.deleteCacheFile(mContext, "memoryMap");
            // This is written after the deletes, so a crash part-way leaves the old id in place
            // and the wipe runs again next time.
            SharedPreferenceUtil.saveToCache(mContext, "appConfigue", "cacheDevId", AppCache.did);
        }
        // A zero delay queues the first lock request instead of calling it inline. Every later
        // attempt is rescheduled by the MSG_LOCK_DEVICE case itself.
        mHandler.sendEmptyMessageDelayed(MSG_LOCK_DEVICE, 0);

        handleWarn(9, 1);

        mTopics = RobotApplication.getMasterCaller().getMqttTopics(mDeviceDid, AppCache.produceType);
        // The trailing "#" wildcard is stripped, so the default "sweeper/server/map_syn/#" becomes
        // "sweeper/server/map_syn/". This overwrites the static field shared by every instance,
        // and it needs getMqttTopics to return at least three topics.
        TOPIC_DEVICE_MAP_SYN = mTopics[2].replace("#", "");
        Log.i("info", "handleWarn111==" + TOPIC_DEVICE_MAP_SYN);
        // There is one QoS value per topic, all 0 (at most once).
        RobotApplication.getMasterCaller().subscribe(mTopics, new int[]{0, 0, 0}); //默认qos为0
        // The same subscription is sent once more after 1000 ms.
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

        setButtonDisable();

        //新建地图、更多地图、管理地图 列表都初始化
        initNewMapDialog();
        initMoreMapDialog();
        initMapManageDialog();
        initCleanPlanDialog();

        mSelectRoomSet = new HashSet<>();

        initMap();
    }

    private Set<Byte> mSelectRoomSet;

    private void deviceUploadCountOut() {
        // Only every fourth call fetches the global map. Calls 1 to 3 just count, call 4 resets
        // the counter to 0 and calls getGlobalMapDataJava(2).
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

        registerNetworkReceiver();
        initData();

        // Entering the home screen always resets the shared work mode to DEFAULT.
        RobotStatus.getInstance().workMode = WorkMode.DEFAULT; // 进入Home界面，工作模式默认

        if (isOpenLog) {
            // The newest line is inserted at the top. This runs only when the debug log is
            // switched on.
            mLogText.insert(0, Utils.getLogTimes() + "请求控制权:" + AppCache.did + "\n");
            mTvLogClear.setVisibility(View.VISIBLE);
            mTvLogInfo.setText(mLogText);
        }

        // This is set back to true on every resume.
        mCreatMap = true;
        // mDeviceDid is the device this screen was set up for. A different AppCache.did means the
        // user switched devices while away.
        if (mDeviceDid != AppCache.did) {
            mDeviceDid = AppCache.did;
            LogUtils.i("Robot/ActivityHomeGD", "reselected DeviceId : " + mDeviceDid);
            // 切换设备，默认给个自动模式
            setCleanModeFlag(CLEAN_MODE_AUTO);
        }
        // From here on, lock retries wait 3 s and history-map polls wait 9 s.
        mLockTime = 3;

    }

    int mCrlType = 0;
    private boolean mIsStetTime = true;
    private boolean mIsGetUpgradeVersion = true;
}
