package com.quadanex.cleanrobot.ui.home;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.AiObjectInfo;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.ImageLoader;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.mivevo.bean.MemoryMap;
import com.mivevo.common.RobotMapApi;
import com.mivevo.glview.GlobalView;
import com.mivevo.map.GlobalView2;
import com.mivevo.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 说明:主页
 */

public class ActivityHomeGD extends HomeBaseActivity implements NetChangeBroadcast.NetEvent, GlobalView.RoomListener,
        OnConnectedListener {
    private ImageView mBackImage;
    private ImageView mSettingImage;
    private FrameLayout mHomeMapLayout;
    private FrameLayout mHomeMapLayoutHide;
    private RelativeLayout mNoMapLayout;
    private RelativeLayout mMapTextLayout;
    private TextView mMapText;
    private TextView mStatusText;
    private TextView mCleanTimeText;
    private TextView mBatteryText;
    private TextView mCleanAreaText;
    private LinearLayout mRechargeLayout;
    private ImageView mRechargeImage;
    private TextView mRechargeText;
    private LinearLayout mCleanLayout;
    private ImageView mCleanImage;
    private TextView mCleanText;
    private LinearLayout mPowerModeLayout;
    private ImageView mPowerModeImage;
    private TextView mPowerModeText;
    private LinearLayout mMoreLayout;
    private ImageView mMoreImage;
    private TextView mMoreText;
    private ImageView mNewVersionImage;
    private LinearLayout mPlanLayout;
    private ImageView mPlanImage;
    private TextView mPlanText;
    private RelativeLayout mErrorLayout;
    private TextView mErrorTitleText;
    private TextView mErrorSummeryText;
    private ImageView mErrorNextImage;
    private RelativeLayout mNotificationTipLayout;//AI图像
    private TextView mNotificationSee;
    private TextView mNotificationTip;
    private ImageView mAiObjectImageView;
    private AiObjectInfo mAiObjectInfo;
    private RelativeLayout mHomeWarnLayout;
    private ImageView mHomeWarnImage;
    private TextView mTvStatusTip;
    private LottieAnimationView mIoConnect;
    private Button mHomeWarnButton;
    /**
     * Ids of the rooms currently selected on the map, kept by setSelect.
     */
    private Set<Byte> mSelectRoomSet;
    private ImageView mCaptureImage;
    private RelativeLayout mRightControlLayout;
    private RelativeLayout mAreaLayout;
    private ImageView mAreaImage;
    private RelativeLayout mSpotLayout;
    private ImageView mSpotImage;
    private RelativeLayout mWallLayout;
    private ImageView mWallImage;
    private RelativeLayout mAreaEditLayout;
    private ImageView mAreaEditImage;
    private ImageView mLocationImage;
    private LinearLayout mControlLayout;
    private LinearLayout mEditLayout;
    private LinearLayout mSaveLayout;
    private LinearLayout mAddLayout;
    private ImageView mAddImage;
    private LottieAnimationView mChargeGifView;
    private boolean mFirstStartDevice;
    private boolean mIsConfing;
    /**
     * Incremented on each non-zero onNetChange before the lock timeout handling runs.
     */
    private int lockDeviceCount;
    private Switch mMapSwitch;//美化开关
    private TextView mGloblePkIdTv;
    private TextView mRealGloblePkIdTv;
    private TextView mRealTimePKIdTv;
    private TextView mLocalPKIdTv;
    private TextView mBreakMinPKIdTv;
    private TextView mBreakCountPKIdTv;
    private TextView mTvDevStateLog;
    private TextView mTvPackageIdLog;
    private TextView mTvLogInfo;
    private Button mTvLogClear;
    private View rlDebugView;
    private StringBuilder mLogText;
    private int mAiEnable;
    private boolean isOpenLog;
    private List<Disposable> disposableList;
    /**
     * Written to storage under "globalMapChargePos" in onPause when non-empty.
     */
    int[] mChargePos;
    /**
     * Written to storage under "globalMap" in onPause when non-empty.
     */
    int[] mMapPosBytes;
    /**
     * Set to 0 by the map manage edit and enable buttons before their handlers run.
     */
    int mCrlType;

    @Override
    public void onNetChange(int netType) {
        LogUtils.i("Robot/ActivityHomeGD", "onNetChange netType : " + netType);
        // A netType of 0 raises the network warning banner and stops the connecting animation.
        // Every other value takes the reconnect path below.
        if (netType == 0) {
            mHomeWarnLayout.setVisibility(View.VISIBLE);
            mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.home_robot_warn));
            mHomeWarnImage.setImageResource(R.drawable.icon_warn);
            mHomeWarnImage.setVisibility(View.VISIBLE);
            mHomeWarnButton.setVisibility(View.VISIBLE);
            mHomeWarnButton.setText(getString(R.string.home_warn_connect));
            // Focusing the button keeps its marquee text running, as set up by setScrollText.
            mHomeWarnButton.requestFocus();
            mTvStatusTip.setText(getString(R.string.fault_check_net_available));
            mIoConnect.setVisibility(View.GONE);
            mIoConnect.cancelAnimation();
        } else {
            // The banner is hidden only while it still shows the network message set in the branch
            // above. A banner raised for any other reason stays visible after the network comes
            // back.
            if (mHomeWarnLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.equals(getString(R.string.fault_check_net_available), mTvStatusTip.getText().toString())) {
                    mHomeWarnLayout.setVisibility(View.GONE);
                    mHomeWarnButton.setVisibility(View.GONE);
                }
            }
            // Every non-zero netType re-locks the current device and counts the attempt. The
            // counter is bumped before dealLockDeviceTimeOut is called, so that call runs with
            // this attempt already included.
            lockAtDeviceJava(true, AppCache.did);
            lockDeviceCount++;
            dealLockDeviceTimeOut();
        }
    }

    /**
     * Renders a stored map into a new GlobalView2 added to map_layout, and caches the bitmap it
     * produces under the device id and map id. It returns early when the map or its head info is
     * null. Each call adds one more view to map_layout and never removes earlier ones.
     */
    private void initMapImage(FrameLayout map_layout, MemoryMap mMemoryMap) {
        if (mMemoryMap == null) return;
        if (mMemoryMap.getMapHeadInfo() == null) return;
        GlobalView2 mGlobalView = new GlobalView2(mContext);
        map_layout.addView(mGlobalView);
        Log.i("Robot/ActivityHomeGD", "initMapImage: addView" + mMemoryMap.getMapHeadInfo());
        // The view setup runs on an io thread and only the emission is observed on the main
        // thread. The Disposable is collected in disposableList with the others.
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
                        // A null bitmap is only logged, so nothing is cached for that map.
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
        disposableList.add(dis);
    }

    @Override
    public void setSelect(byte roomId, boolean isSelect) {
        // Room ids live in a set. Selecting the same room twice stores it once, and deselecting a
        // room that was never selected changes nothing.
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
        unregisterNetworkReceiver();
        // The map positions and charge position are written on an io thread, so pausing does not
        // wait on storage. A null or empty array is not written at all.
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
        setContentView(R.layout.activity_home_gd);
        mBackImage = (ImageView) findViewById(R.id.title_back);
        mSettingImage = (ImageView) findViewById(R.id.home_setting_image);
        mMapTextLayout = (RelativeLayout) findViewById(R.id.home_map_text_layout);
        mMapText = (TextView) findViewById(R.id.home_map_text);
        mStatusText = (TextView) findViewById(R.id.home_title_text);
        mHomeMapLayoutHide = (FrameLayout) findViewById(R.id.home_map_hide);
        mHomeMapLayout = (FrameLayout) findViewById(R.id.home_map);
        mNoMapLayout = (RelativeLayout) findViewById(R.id.home_layout_no_map);
        mCleanTimeText = (TextView) findViewById(R.id.home_tv_time);
        mBatteryText = (TextView) findViewById(R.id.home_battery_text);
        mCleanAreaText = (TextView) findViewById(R.id.home_area_num_text);
        mRechargeLayout = (LinearLayout) findViewById(R.id.home_charge_layout);
        mPlanLayout = (LinearLayout) findViewById(R.id.home_plan_layout);
        mCleanLayout = (LinearLayout) findViewById(R.id.home_clean_layout);
        mPowerModeLayout = (LinearLayout) findViewById(R.id.home_power_mode_layout);
        mMoreLayout = (LinearLayout) findViewById(R.id.home_more_layout);
        mRechargeImage = (ImageView) findViewById(R.id.home_charge_image);
        mPlanImage = (ImageView) findViewById(R.id.home_plan_image);
        mCleanImage = (ImageView) findViewById(R.id.home_clean_image);
        mPowerModeImage = (ImageView) findViewById(R.id.home_power_mode_image);
        mMoreImage = (ImageView) findViewById(R.id.home_more_image);
        mRechargeText = (TextView) findViewById(R.id.home_charge_text);
        mPlanText = (TextView) findViewById(R.id.home_plan_text);
        mCleanText = (TextView) findViewById(R.id.home_clean_text);
        mPowerModeText = (TextView) findViewById(R.id.home_power_mode_text);
        mMoreText = (TextView) findViewById(R.id.home_more_text);
        mNewVersionImage = (ImageView) findViewById(R.id.home_new_version);
        mHomeWarnLayout = (RelativeLayout) findViewById(R.id.home_warn_layout);
        mHomeWarnImage = (ImageView) findViewById(R.id.home_img_warn);
        mTvStatusTip = (TextView) findViewById(R.id.home_tv_warn_tip);
        mIoConnect = (LottieAnimationView) findViewById(R.id.io_connect);
        mHomeWarnButton = (Button) findViewById(R.id.home_warn_button);
        mRightControlLayout = (RelativeLayout) findViewById(R.id.home_right_control_layout);
        mAreaLayout = (RelativeLayout) findViewById(R.id.home_area_layout);
        mSpotLayout = (RelativeLayout) findViewById(R.id.home_spot_layout);
        mWallLayout = (RelativeLayout) findViewById(R.id.home_wall_layout);
        mAreaEditLayout = (RelativeLayout) findViewById(R.id.home_area_edit_layout);
        mAreaImage = (ImageView) findViewById(R.id.home_area_image);
        mSpotImage = (ImageView) findViewById(R.id.home_spot_image);
        mWallImage = (ImageView) findViewById(R.id.home_wall_image);
        mAreaEditImage = (ImageView) findViewById(R.id.home_area_edit_image);
        mLocationImage = (ImageView) findViewById(R.id.home_map_location_image);
        mCaptureImage = (ImageView) findViewById(R.id.home_iv_capture);
        mControlLayout = (LinearLayout) findViewById(R.id.home_control_layout);
        mEditLayout = (LinearLayout) findViewById(R.id.home_edit_layout);
        mSaveLayout = (LinearLayout) findViewById(R.id.home_save_layout);
        mAddLayout = (LinearLayout) findViewById(R.id.home_add_layout);
        mAddImage = (ImageView) findViewById(R.id.home_add_image);

        mErrorLayout = (RelativeLayout) findViewById(R.id.home_error_layout);
        mErrorTitleText = (TextView) findViewById(R.id.home_error_title_text);
        mErrorSummeryText = (TextView) findViewById(R.id.home_error_summery_text);
        mErrorNextImage = (ImageView) findViewById(R.id.home_error_next_image);

        mNotificationTipLayout = (RelativeLayout) findViewById(R.id.home_rl_object_notification);
        mNotificationTip = (TextView) findViewById(R.id.home_tv_notification_tip);
        mNotificationSee = (TextView) findViewById(R.id.home_tv_notification_see);
        mAiObjectImageView = (ImageView) findViewById(R.id.home_ai_object_show);

        mErrorTitleText = (TextView) findViewById(R.id.home_error_title_text);
        mErrorSummeryText = (TextView) findViewById(R.id.home_error_summery_text);

        mTvDevStateLog = (TextView) findViewById(R.id.tv_device_state_info);
        mTvPackageIdLog = (TextView) findViewById(R.id.tv_log_packageId);
        mTvLogInfo = (TextView) findViewById(R.id.tv_log_info);
        rlDebugView = findViewById(R.id.rl_debug_log_view);
        mTvLogClear = (Button) findViewById(R.id.tv_clear_log);
        mMapSwitch = (Switch) findViewById(R.id.setting_map_beauty_switch);
        mGloblePkIdTv = (TextView) findViewById(R.id.tv_loacal_globle_id);
        mRealGloblePkIdTv = (TextView) findViewById(R.id.tv_globle_real_packageId);
        mRealTimePKIdTv = (TextView) findViewById(R.id.tv_real_time_package_id);
        mLocalPKIdTv = (TextView) findViewById(R.id.tv_loacal_package_id);
        mBreakMinPKIdTv = (TextView) findViewById(R.id.tv_min_package_id_break);
        mBreakCountPKIdTv = (TextView) findViewById(R.id.tv_package_id_break_count);

        // The builder is emptied in place rather than replaced, so mLogText keeps the same
        // instance.
        mTvLogClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogText.delete(0, mLogText.length());
                mTvLogInfo.setText("");
            }
        });

        mChargeGifView = (LottieAnimationView) findViewById(R.id.charge_gif_view);

        // The warn tip and warn button scroll text that does not fit on one line.
        setScrollText(mTvStatusTip);
        setScrollText(mHomeWarnButton);

        if (AppCache.deviceType != 21) { // Ai图像标识
            mAiObjectImageView.setVisibility(View.GONE);
        }

        // Plan and area buttons are hidden for device types below 20, except types 4 and 9. For
        // example, type 5 hides them, while type 9 and type 21 show them.
        if (AppCache.deviceType < 20
                && AppCache.deviceType != 4
                && AppCache.deviceType != 9) {
            mPlanLayout.setVisibility(View.GONE);
            mAreaLayout.setVisibility(View.GONE);
        } else {
            mPlanLayout.setVisibility(View.VISIBLE);
            mAreaLayout.setVisibility(View.VISIBLE);
        }

        // MAP_DATA_ALL is a static field on RobotMapApi, so this assignment affects every user of
        // it in the process. It is set to 1 for every device type except 21, and left untouched
        // for type 21.
        if (AppCache.deviceType != 21) {
            RobotMapApi.MAP_DATA_ALL = 1;
        }

        //通信调试日志显示
        isOpenLog = SharedPreferenceUtil.getFromCache(this,
                "robot_communication_log", "robot_communication_log", false);
        // The debug log panel follows a stored flag, which defaults to off when nothing has been
        // saved.
        if (isOpenLog) {
            rlDebugView.setVisibility(View.VISIBLE);
        } else {
            rlDebugView.setVisibility(View.GONE);
        }

        //美化开关
        if (SharedPreferenceUtil.getFromCache(this, "beau_map", "beau_map", true)) {
            mMapSwitch.setChecked(true);
        } else {
            mMapSwitch.setChecked(false);
        }

    }

    /**
     * Makes a view one line with a marquee that repeats forever (a limit of -1). A marquee only
     * animates while the view is selected or focused, hence setSelected(true) and the focusable
     * flags.
     */
    private void setScrollText(TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setFocusable(true);
        view.setMarqueeRepeatLimit(-1);
        view.setFocusableInTouchMode(true);
        view.setSelected(true);
    }

    @Override
    protected void setListeners() {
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
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.home_setting_image:
                startActivity(new Intent(mContext, ActivityDeviceSettingGD.class));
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
                // Relocation is skipped only when the warning banner is visible and its tip reads
                // the connecting message. An empty tip never blocks it.
                String statusString = mTvStatusTip.getText().toString();
                if (!TextUtils.isEmpty(statusString) && statusString.equals(getString(R.string.home_status_connecting))) {
                    if (mHomeWarnLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                }

                // The map location is reset locally first, then the loading dialog is shown before
                // the control command goes to the device, so the dialog covers the whole wait.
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
                // The tip is hidden whether or not an AI object is present. mAiObjectInfo is only
                // logged here.
                mNotificationTipLayout.setVisibility(View.GONE);
                if (mAiObjectInfo != null) {
                    Log.i("Robot/ActivityHomeGD", "onClick:mAiObjectInfo  " + mAiObjectInfo);
                }
                break;
            case R.id.home_ai_object_show:
                // The button toggles the AI state. When mAiEnable is 1 it sends 0, and any other
                // value sends 1.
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
        // Reads launch flags from the intent, and both default to false when the extra is absent.
        // A null intent leaves both fields unchanged.
        Intent intent = getIntent();
        if (intent == null) return;
        mFirstStartDevice = intent.getBooleanExtra("FirstStartDevice", false);
        mIsConfing = intent.getBooleanExtra("IsConfing", false);

        LogUtils.i("Robot/ActivityHomeGD", "initIntent -> mFirstStartDevice : " + mFirstStartDevice);
    }

}
