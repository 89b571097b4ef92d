/*
 * Shows and edits the settings of the robot whose id is in AppCache.did: name, time zone, voice
 * and volume, quiet hours, carpet boost, map memory, clean-twice, mop pattern, auto-upgrade,
 * firmware upgrade, map clearing, zero calibration, factory reset and removal. Requests go out
 * through RobotApplication.getMasterRequest() or RobotNetWork. Answers come back three ways:
 * numbered messages in NetJsonMessage that read the inherited mResponse, command replies in
 * onResponse, and device pushes in onPushMessage keyed by method name. Each answer updates views
 * through runOnUiThread and mirrors values into the "cleanRobot" SharedPreferences cache, which
 * updateView reads back on resume. mSettingType records which toggle a generic reply belongs to,
 * while mIsUpdating and mHandler drive the upgrade timeout and the one-second polling.
 */
package com.quadanex.cleanrobot.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.dialog.MoppingSetDialog;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.dialog.RobotDialogThree;
import com.quadanex.cleanrobot.dialog.SoundVoiceSetDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.NativeCallerImpl;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.home.consumables.ActivityConsumables;
import com.quadanex.cleanrobot.ui.home.history.ActivityHistory;
import com.quadanex.cleanrobot.ui.home.plan.ActivityPlanListThree;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.robotsdk.conn.DeviceCurrentStatus;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.req.DeviceCtrl;
import com.quadanex.robotsdk.conn.req.UpgradeConfigReq;
import com.quadanex.robotsdk.conn.rsp.PreferenceRsp;
import com.quadanex.robotsdk.conn.rsp.SubscribeTask6090;
import com.quadanex.robotsdk.conn.rsp.SubscribeTaskRsp6090;
import com.kongzue.dialog.v3.MessageDialog;
import com.mivevo.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceThreeSetting extends BaseActivity {

    private static final String TAG = "ActivityDeviceSetting";

    /**
     * Message codes for mHandler. MSG_TIME_OUT ends a running upgrade as failed. MSG_LOCK_DEVICE
     * and MSG_GET_USER_BIND re-post themselves every second while mIsUpdating is true.
     * GET_DEVICE_INFO asks once for quiet mode, device time and preferences.
     */
    private static final int MSG_TIME_OUT = 1;
    private static final int MSG_LOCK_DEVICE = 2;
    private static final int MSG_GET_USER_BIND = 3;
    private static final int GET_DEVICE_INFO = 101;

    /**
     * Upgrade deadline in milliseconds: 120 * 1000 = 120000, so updateSystem arms MSG_TIME_OUT two
     * minutes after a successful 3023 reply, unless a lock or status reply removes it first.
     */
    private static final int TIME_OUT = 120 * 1000;

    /**
     * Values for mSettingType, together with TYPE_VOICE and TYPE_VOICE_VALUE below. A click stores
     * one before its request goes out, and modifyPreferenceInfo and modifyCtrlInfo read it to
     * learn which switch the reply concerns; both set it back to TYPE_DEFAULT whatever the result.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_HOUR = 7;
    private static final int TYPE_MEMORY_MAP = 4;
    private static final int TYPE_CARPET = 5;
    private static final int TYPE_QUIET = 6;
    /**
     * Last workMode from a status push. It stays 0 until the first push arrives, so the area
     * editor opens without the stop warning until then; the value 2 together with isRemoteControl
     * opens manual control.
     */
    private int workMode;
    /**
     * Mop pattern from the last status push. It is the starting choice of MoppingSetDialog, and 0
     * shows the S-shaped text while any other value shows the Y-shaped text.
     */
    private int clean_action;
    /**
     * Set by the manual-mode click. The next status push with workMode 2 opens the manual control
     * screen and clears it. onStop clears it as well, so a push that arrives after the screen is
     * left opens nothing.
     */
    private boolean isRemoteControl;
    private int mSettingType = TYPE_DEFAULT;
    /**
     * True from the upgrade confirmation until the upgrade ends by success, by a failed
     * ctrlUpgrade reply or by MSG_TIME_OUT. getCtrlLock and upgradeDeviceResponseJava ignore
     * replies while it is false, and the polling cases in mHandler stop re-posting themselves.
     */
    private boolean mIsUpdating = false;

    private static final int TYPE_VOICE = 2;
    private static final int TYPE_VOICE_VALUE = 3;
    /**
     * Quiet hours default to 22:00 to 07:00 and are cached as minutes since midnight: 22 * 60 + 0
     * = 1320 and 7 * 60 + 0 = 420. The literal 07 is octal but still equals 7. The quiet-time
     * reply and the time picker overwrite these four fields.
     */
    private int mStartHour = 22;
    private int mStartMinute = 0;
    private int mEndHour = 07;
    private int mEndMinute = 0;

    private RelativeLayout mMemoryMapLayout;
    private RelativeLayout mQuietLayout;
    private RelativeLayout mVoiceCtrlLayout;
    private SeekBar mVoiceSeekBar;
    private Switch mQuietSwitch;
    private Switch mMemoryMapSwitch;
    private Switch mCarpetTurboSwitch;
    private Switch mVoiceSwitch;
    private RelativeLayout mMemoryMapSwitchLayout;
    private RelativeLayout mQuietSwitchLayout;
    private RelativeLayout mCarpetTurboSwitchLayout;
    private RelativeLayout mVoiceSwitchLayout;
    private RelativeLayout mResetMapLayout;
    private RelativeLayout mTimeZoneLayout;
    private RelativeLayout mZeroLayout;
    private RelativeLayout mUpgradeLayout;
    private RelativeLayout mResetLayout;
    private RelativeLayout mConsumablesLayout;
    private RelativeLayout mAutoUpgradeLayout;
    private RelativeLayout mAutoUpgradeSwitchLyout;
    private View mAutoUpgradeLine;
    private Switch mAutoUpgradeSwitch;
    /**
     * Kept so that the rename reply, in modifyDeviceName or setDeviceNameResponseJava, can close
     * the dialog after a successful rename.
     */
    private RobotDialogThree mNickNameDialog;
    private RelativeLayout mNickNameLayout;
    private TextView mNickNameText;
    private TextView mDeviceIdText;
    private TextView mTimeZoneText;
    private TextView mVersionText;
    private ImageView mNewVersionImage;
    private TimePicker mTimePicker;
    /**
     * Built on the first call to showSetTimeDialog and reused afterwards; mTimePicker lives inside
     * it and exists only once this dialog has been built.
     */
    private Dialog mSetTimeDialog;
    /**
     * Chooses which pair of fields showSetTimeDialog primes and writes: true edits the start of
     * quiet hours, false the end.
     */
    private boolean mIsSetStart;
    /**
     * Name the user last submitted. The rename reply copies it into AppCache.alia and the label
     * only on success, so a failed rename leaves the old name shown.
     */
    private String mNickName = "";
    private Dialog mUpgradingDialog;
    /**
     * Volume last read from the cache or from the voice reply. The seek bar shows it as progress
     * mVolume - 1, and a failed volume change puts the bar and cache back to this value.
     */
    private int mVolume;
    private TextView mSettingQuietText;
    private TextView mSettingModeScheduleText;//预约列表是否有预约文本
    private RelativeLayout setting_map_list_layout;
    private RelativeLayout setting_area_editor_layout;
    private RelativeLayout setting_restricted_area_layout;
    private RelativeLayout mSettingCarpetTurboSwitchLayout;
    private RelativeLayout setting_mode_schedule_layout;
    private RelativeLayout setting_cleaning_record_layout;
    private RelativeLayout mSettingCleaningMappingModeLayout;
    private RelativeLayout mSettingSoundSwitchLayout;
    private RelativeLayout mSettingModeEdgeSwitchLayout;
    private RelativeLayout mSettingCleanTwiceSwitchLayout;
    private RelativeLayout mSettingManualLayout;
    private TextView mSettingSoundSwitchText;
    private Switch mSettingCleanTwiceSwitch;
    private Switch mSettingModeEdgeSwitch;
    private RelativeLayout mSettingDeleteLayout;
    private RelativeLayout mSettingMapLocationImage;
    private RelativeLayout mSettingModeScrubbingLayout;
    private TextView mSettingModeScrubbingText;
    private RelativeLayout settingCleanTwiceLayout;
    /**
     * Last position reported by the volume dialog, sent as the volume on OK. It stays 0 until the
     * dialog reports a choice and keeps its value between dialogs.
     */
    private int mPosition_voice;
    /**
     * Last position reported by the mop dialog. On OK, 0 sends value 0 and any other position
     * sends 1; it keeps its value between dialogs.
     */
    private int mPosition_mop;
    /**
     * Charge state copied from each status push. The new-map row reads RobotStatus instead, where
     * 1 means charging.
     */
    private int chargeStatus;
    private List<SubscribeTask6090.DataBean.CleanOrder> taskList;//预约信息在list集合中
    /**
     * Area-clean flag copied from each status push through DeviceCurrentStatus.
     */
    private int mAreaCleanFlag;
    /**
     * Firmware version from the upgrade packet reply, which also caches it. It is null until that
     * reply arrives, and it is the value upgradeSystem hands to the firmware screen.
     */
    private String systemVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData opens the loading dialog and requests voice, upgrade packet and device info, so
        // the upgrade packet request goes out from both initData and the line below.
        initData();
        //获取升级包信息
        RobotApplication.getMasterRequest().getUpgradePacketInfo(AppCache.did);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // updateView fills the switches from the cache first, so the screen shows the last known
        // values before the device replies replace them.
        updateView();
        // sendEmptyMessageAtTime takes an absolute uptime, and 100 ms of uptime has long passed,
        // so GET_DEVICE_INFO is handled on the next turn of the main looper.
        mHandler.sendEmptyMessageAtTime(GET_DEVICE_INFO, 100);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mHandler.sendEmptyMessageAtTime(GET_DEVICE_INFO, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen drops a pending manual-mode request and closes any loading dialog
        // still open.
        isRemoteControl = false;
        dismissLoadingDialog();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_device_three_setting);
        setTitleName(R.string.setting_title);
        mNickNameLayout = findViewById(R.id.setting_nick_name_layout);
        mNickNameText = findViewById(R.id.setting_nick_name_text);
        mDeviceIdText = findViewById(R.id.setting_did_text);
        mTimeZoneLayout = findViewById(R.id.setting_time_zone_layout);
        mTimeZoneText = findViewById(R.id.setting_time_zone_text);
        mQuietSwitchLayout = findViewById(R.id.setting_quiet_switch_layout);
        mQuietLayout = findViewById(R.id.setting_quiet_layout);
        mSettingSoundSwitchText = findViewById(R.id.setting_Sound_switch_text);
        mCarpetTurboSwitchLayout = findViewById(R.id.setting_carpet_turbo_layout);
        mMemoryMapSwitchLayout = findViewById(R.id.setting_memory_map_switch_layout);
        mVoiceSwitchLayout = findViewById(R.id.setting_voice_switch_layout);
        mQuietSwitch = findViewById(R.id.setting_quiet_switch);
        mCarpetTurboSwitch = findViewById(R.id.setting_carpet_turbo_switch);
        mMemoryMapSwitch = findViewById(R.id.setting_memory_map_switch);
        mVoiceSwitch = findViewById(R.id.setting_voice_switch);
        mVoiceCtrlLayout = findViewById(R.id.setting_voice_ctrl_layout);
        mVoiceSeekBar = findViewById(R.id.setting_voice_seek_bar);
        mMemoryMapLayout = findViewById(R.id.setting_memory_map_layout);
        mResetMapLayout = findViewById(R.id.setting_reset_map_layout);
        mZeroLayout = findViewById(R.id.setting_zero_layout);
        mUpgradeLayout = findViewById(R.id.setting_upgrade_layout);
        mVersionText = findViewById(R.id.setting_version_name);
        mNewVersionImage = findViewById(R.id.setting_new_version_image);
        mResetLayout = findViewById(R.id.setting_reset_layout);
        mConsumablesLayout = findViewById(R.id.setting_consumables_layout);
        mSettingQuietText = findViewById(R.id.setting_quiet_text);
        mSettingModeScheduleText = findViewById(R.id.setting_mode_schedule_text);
        mAutoUpgradeLayout = findViewById(R.id.setting_auto_upgrade_layout);
        mAutoUpgradeSwitchLyout = findViewById(R.id.setting_auto_upgrade_switch_layout);
        mAutoUpgradeSwitch = findViewById(R.id.setting_auto_upgrade_switch);
        mAutoUpgradeLine = findViewById(R.id.setting_auto_upgrade_line);
        mSettingMapLocationImage = findViewById(R.id.setting_map_location_image);
        setting_area_editor_layout = findViewById(R.id.setting_Area_editor_layout);
        setting_map_list_layout = findViewById(R.id.setting_map_list_layout);
        setting_mode_schedule_layout = findViewById(R.id.setting_mode_schedule_layout);
        setting_cleaning_record_layout = findViewById(R.id.setting_Cleaning_record_layout);
        setting_restricted_area_layout = findViewById(R.id.setting_restricted_area_layout);
        mSettingModeScrubbingLayout = findViewById(R.id.setting_mode_scrubbing_layout);
        mSettingSoundSwitchLayout = findViewById(R.id.setting_Sound_switch_layout);
        mSettingModeEdgeSwitchLayout = findViewById(R.id.setting_mode_edge_switch_layout);
        mSettingCleanTwiceSwitchLayout = findViewById(R.id.setting_clean_twice_switch_layout);
        settingCleanTwiceLayout = findViewById(R.id.setting_clean_twice_layout);
        mSettingModeEdgeSwitch = findViewById(R.id.setting_mode_edge_switch);
        mSettingCleanTwiceSwitch = findViewById(R.id.setting_clean_twice_switch);
        mSettingDeleteLayout = findViewById(R.id.setting_delete_layout);
        mSettingModeScrubbingText = findViewById(R.id.setting_mode_scrubbing_text);
        mSettingCleaningMappingModeLayout = findViewById(R.id.setting_Cleaning_Mapping_mode_layout);
        mSettingCarpetTurboSwitchLayout = findViewById(R.id.setting_carpet_turbo_switch_layout);
        mSettingManualLayout = findViewById(R.id.setting_manual_layout);
        // Name and serial come from AppCache once, when the views are built; later renames update
        // the label through the rename reply handlers.
        mNickNameText.setText(AppCache.alia);
        mDeviceIdText.setText(AppCache.devsn);
        // Device type 3 hides the consumables and memory map rows and shows the auto-upgrade row
        // instead.
        if (AppCache.deviceType == 3) {
            mConsumablesLayout.setVisibility(View.GONE);
            mAutoUpgradeLayout.setVisibility(View.VISIBLE);
            mMemoryMapLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        mSettingSoundSwitchLayout.setOnClickListener(this);
        mNickNameLayout.setOnClickListener(this);
        mTimeZoneLayout.setOnClickListener(this);
        mQuietSwitchLayout.setOnClickListener(this);
        mQuietLayout.setOnClickListener(this);
        mSettingCarpetTurboSwitchLayout.setOnClickListener(this);
        mSettingManualLayout.setOnClickListener(this);
        mCarpetTurboSwitchLayout.setOnClickListener(this);
        mMemoryMapSwitchLayout.setOnClickListener(this);
        mVoiceSwitchLayout.setOnClickListener(this);
        mResetMapLayout.setOnClickListener(this);
        mZeroLayout.setOnClickListener(this);
        mUpgradeLayout.setOnClickListener(this);
        mResetLayout.setOnClickListener(this);
        mConsumablesLayout.setOnClickListener(this);
        mAutoUpgradeSwitchLyout.setOnClickListener(this);
        setting_restricted_area_layout.setOnClickListener(this);
        setting_area_editor_layout.setOnClickListener(this);
        setting_map_list_layout.setOnClickListener(this);
        setting_mode_schedule_layout.setOnClickListener(this);
        setting_cleaning_record_layout.setOnClickListener(this);
        mSettingModeEdgeSwitchLayout.setOnClickListener(this);
        mSettingCleanTwiceSwitchLayout.setOnClickListener(this);
        mSettingMapLocationImage.setOnClickListener(this);
        mSettingModeScrubbingLayout.setOnClickListener(this);
        mSettingDeleteLayout.setOnClickListener(this);
        mSettingCleaningMappingModeLayout.setOnClickListener(this);

        mVoiceSeekBar.setThumbOffset(mVoiceSeekBar.getThumb().getIntrinsicWidth() / 4);
        mVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the release of the thumb sends a request, once per drag. Progress starts at 0
            // while volume starts at 1, so progress 4 sends volume 5.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //设置音量
                setVoiceValue(seekBar.getProgress() + 1);
            }
        });
    }

    private void initData() {
        // A true "update" extra opens the upgrade confirmation at once, before the other requests
        // go out.
        if (getIntent().getBooleanExtra("update", false)) {
            showUpgradeSystemDialog();
        }
        // The loading dialog opened here is closed by the voice reply or by any later reply that
        // calls dismissLoadingDialog.
        showTimeOutLoadingDialog();
        //获取设备语音配置
        RobotApplication.getMasterRequest().getDeviceVoice(AppCache.did);
        RobotApplication.getMasterRequest().getUpgradePacketInfo(AppCache.did);
        RobotApplication.getMasterRequest().getDeviceInfo(AppCache.did);
    }

    @Override
    public void onClick(View v) {
        // Each row leads to a dialog, another screen or a device request. Apart from edge
        // trimming, no switch is flipped here; switches change only when the matching reply or
        // push comes back.
        switch (v.getId()) {
            case R.id.setting_nick_name_layout://机器人昵称
                showNickNameDialog();
                break;
            case R.id.setting_time_zone_layout://时区 同步时间
                showSyncTimeDialog();
                break;
            case R.id.setting_Sound_switch_layout://声音设置的点击事件
                SetSoundSwitch();
                break;
            case R.id.setting_quiet_switch_layout://免打扰勿扰打开或关闭
                setQuietMode();
                break;
            case R.id.setting_quiet_layout://免打扰页面
                Intent intent = new Intent(this, ActivityNotDisturb.class);
                startActivity(intent);
                break;
            case R.id.setting_quiet_time_start_layout:
                mIsSetStart = true;
                showSetTimeDialog();
                break;
            case R.id.setting_quiet_time_end_layout:
                mIsSetStart = false;
                showSetTimeDialog();
                break;
            case R.id.setting_Cleaning_Mapping_mode_layout://新map
                LogUtils.d(TAG, "TTT_Status--->" + RobotStatus.getInstance().chargeStatus);
                // A new map may be started only while RobotStatus reports chargeStatus 1.
                // Confirming sends explore-start and closes this screen; any other charge state
                // opens only the tip dialog.
                if (RobotStatus.getInstance().chargeStatus == 1) {//1充电，其他非充电
                    RobotDialogThree dialog = new RobotDialogThree(this).builder();
                    dialog.setTitle(getString(R.string.note)).setMessage(getString(R.string.new_map_quickly))
                            .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    RobotApplication.getMasterRequest().setCleanMode(AppCache.did, ServiceProtocol.MODE_TYPE_EXPLORE, ServiceProtocol.CTRL_VALUE_START);
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null).show();
                } else {
                    showDeviceBuildMapTip();
                }
                break;
            case R.id.setting_Cleaning_record_layout://机器人清扫记录
                Intent historyIntent = new Intent(mContext, ActivityHistory.class);
                startActivity(historyIntent);
                break;

            case R.id.setting_memory_map_switch_layout://智能记忆
                setMemoryMap();
                break;
            case R.id.setting_carpet_turbo_switch_layout://地毯加强
                setCarpetTurbo();
                break;
            case R.id.setting_reset_map_layout://清空地图
                showClearHistoryMap();
                break;
            case R.id.setting_zero_layout://零位校正
                showZeroCalibrationDialog();
                break;
            case R.id.setting_upgrade_layout://升级
                upgradeSystem();
                break;
            case R.id.setting_reset_layout://恢复出厂设置
                showResetDialog();
                break;
            case R.id.setting_consumables_layout://耗材
                Intent consumablesIntent = new Intent(mContext, ActivityConsumables.class);
                startActivity(consumablesIntent);
                break;
            case R.id.setting_auto_upgrade_switch_layout:
                // The switch state picks the request: checked sends 0 and unchecked sends 1. The
                // switch itself flips in updateAutoUpgradeSwitch on a 3510 reply, or is set from
                // the device-info reply.
                if (mAutoUpgradeSwitch.isChecked()) {
                    setAutoUpgrade(0);
                } else {
                    setAutoUpgrade(1);
                }
                break;
            case R.id.setting_restricted_area_layout://禁区页面
                Intent setting_restricted_area_intent = new Intent(this, ActivityRestrictArea.class);
                startActivity(setting_restricted_area_intent);
                break;
            case R.id.setting_Area_editor_layout://区域页面
                // Any nonzero workMode from the last status push asks for confirmation before
                // opening the area editor; workMode 0 opens it directly.
                if (workMode != 0){
                    MessageDialog.show(this, getString(R.string.clean_plan_set_up_plan_and_stop_tip), "", "确认", "取消")
                            .setOnOkButtonClickListener((baseDialog, okView) -> {
                                Intent setting_Area_editor_intent = new Intent(this, ActivityCleanPlan.class);
                                startActivity(setting_Area_editor_intent);
                                return false;
                            });
                }else {
                    Intent setting_Area_editor_intent = new Intent(this, ActivityCleanPlan.class);
                    startActivity(setting_Area_editor_intent);
                }
                break;
            case R.id.setting_map_location_image://寻找机器人按钮
                // Find-robot is device ctrl 3. The loading dialog stays until
                // setDeviceCtrlResponseJava closes it and, on success, shows the follow-up dialog.
                showTimeOutLoadingDialog();
                RobotApplication.getMasterRequest().setDeviceCtrl(AppCache.did, 3);
                break;
            case R.id.setting_map_list_layout://地图列表
                Intent mapListIntent = new Intent(mContext, ActivityHistoryMap.class);
                startActivity(mapListIntent);
                break;
            case R.id.setting_mode_schedule_layout://预约列表
                // RobotStatus areaCleanFlag 0 gives only the no-map toast; any other value opens
                // the schedule list.
                if (RobotStatus.getInstance().areaCleanFlag == 0) {
                    RobotToast.getInstance(getApplicationContext()).show(getString(R.string.home_no_map));
                    break;
                }else {
                    Intent orderListIntent = new Intent(mContext, ActivityPlanListThree.class);
                    startActivity(orderListIntent);
                }
                break;
            case R.id.setting_mode_edge_switch_layout://边刷修边开关设置
                // Edge trimming is kept only in the local cache under Type_edge and is flipped at
                // once, with no device request. Factory reset sets it back to 0.
                if (mSettingModeEdgeSwitch.isChecked()){
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "Type_edge", 0);
                    mSettingModeEdgeSwitch.setChecked(false);
                }else {
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "Type_edge", 1);
                    mSettingModeEdgeSwitch.setChecked(true);
                }
                break;
            case R.id.setting_clean_twice_switch_layout://二刷开关
                // Clean-twice goes to the device as a preference. The switch is then set from
                // repeatClean in the next status push.
                if (mSettingCleanTwiceSwitch.isChecked()){
                    setTwiceEnable(false);
                }else {
                    setTwiceEnable(true);
                }
                break;
            case R.id.setting_delete_layout://删除机器人
                showDeletDeviceTip();
                break;
            case R.id.setting_mode_scrubbing_layout://拖地模式设置
                ModeScRubbing();
                break;
            case R.id.setting_manual_layout://手动模式
                // isRemoteControl is armed before the request, so getDeviceStatus can open the
                // manual control screen once a push reports workMode 2.
                showTimeOutLoadingDialog();
                isRemoteControl = true;
                RobotApplication.getMasterRequest().setCleanManualMode(AppCache.did, 10);
                break;
            case R.id.setting_voice_switch_layout://声音开关
                setVoiceStatus();
                break;
        }
    }

    /**
     * 删除设备dialog
     */
    private void showDeletDeviceTip() {
        // Red confirm button. Only confirming closes the dialog, opens the loading dialog and
        // sends the delete request for AppCache.did.
        RobotDialogThree dialog = new RobotDialogThree(this).builder();
        dialog.setPositiveButtonColor(getResources().getColor(R.color.red));
        dialog.setTitle(getString(R.string.note)).setMessage(getString(R.string.delete_device))
                .setPositiveButton(getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().deleteDevice(AppCache.did);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();

    }

    /**
     * 建立新地图提示
     */
    private void showDeviceBuildMapTip() {
        // Tip dialog shown when a new map is asked for while not charging; OK only closes it.
        RobotDialogThree dialog = new RobotDialogThree(this).builder();
        dialog.showPositiveButton();
        dialog.setTitle(getString(R.string.note)).setMessage(getString(R.string.home_first_clean_3))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * 设置音量弹窗
     */
    private void SetSoundSwitch() {

        // The dialog opens at mVolume. The chosen position is kept in mPosition_voice and sent as
        // the volume only on OK, as it is, without the +1 that the seek bar path adds.
        SoundVoiceSetDialog voiceSoundDialog = new SoundVoiceSetDialog(this, mVolume);
        voiceSoundDialog.show();

        voiceSoundDialog.setOnMapSelectListener(new SoundVoiceSetDialog.OnMapSelectListener() {
            @Override
            public void onMapSelect(int position) {
                mPosition_voice = position;
            }
        });


        voiceSoundDialog.setOnNegativeListener(new SoundVoiceSetDialog.OnNegativeListener() {
            @Override
            public void onNegative() {
                voiceSoundDialog.dismiss();

            }
        });

        voiceSoundDialog.setOnPositiveListener(new SoundVoiceSetDialog.OnPositiveListener() {
            @Override
            public void onPositive() {
                voiceSoundDialog.dismiss();
                setVoiceValue(mPosition_voice);

            }
        });

    }

    /**
     * 选择拖地模式弹窗
     */
    private void ModeScRubbing() {
        // MoppingSetDialog opens at the current clean_action. On OK, position 0 maps to value 0
        // and any other position to 1, both for preference type 8.
        MoppingSetDialog moppingSetDialog = new MoppingSetDialog(this,clean_action);
        moppingSetDialog.show();

        moppingSetDialog.setOnMapSelectListener(new MoppingSetDialog.OnMapSelectListener() {
            @Override
            public void onMapSelect(int position) {
                mPosition_mop = position;
            }
        });


        moppingSetDialog.setOnNegativeListener(new MoppingSetDialog.OnNegativeListener() {
            @Override
            public void onNegative() {
                moppingSetDialog.dismiss();

            }
        });

        moppingSetDialog.setOnPositiveListener(new MoppingSetDialog.OnPositiveListener() {
            @Override
            public void onPositive() {
                moppingSetDialog.dismiss();
                if (mPosition_mop == 0){
                    setCleanPreference(8,0);
                }else {
                    setCleanPreference(8,1);
                }

            }
        });
    }

    /**
     * Sends the preference directly, without the loading dialog that setDevicePreferenceJava
     * opens.
     */
    private void setCleanPreference(int type, int value) {
        LogUtils.i("Robot", "setCleanPreference -> value : " + value+", type : " + type);
        RobotApplication.getMasterRequest().setDevicePreference(AppCache.did, type, value);
    }

    /**
     * 是否开启二刷模式提示框
     * @param enable 否开启二刷开关
     */
    private void showTwiceTipDialog(final boolean enable) {
        // The message depends on the direction asked for, and OK passes the same flag on to
        // setTwiceEnable.
        String content = enable ?
                getString(R.string.home_dialog_enable_clean_twice) :
                getString(R.string.home_dialog_disable_clean_twice);
        new RobotDialog(this).builder().setTitle(getString(R.string.note)).setMessage(content)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enable) {
                            setTwiceEnable(true);
                        } else {
                            setTwiceEnable(false);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * 打开二刷模式开关或者关闭二刷模式开关
     * @param enable 是否开启二刷模式开关
     */
    private void setTwiceEnable(boolean enable) {
        // Records CLEAN_PREFERENCE_TWICE in mCleanPreference. The request itself goes out through
        // setDevicePreferenceJava as CTRL_TYPE_TWICE with 1 for on and 0 for off.
        mCleanPreference = CLEAN_PREFERENCE_TWICE;
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("2");
        if (enable) {
            params.add("1");
        }else {
            params.add("0");
        }
        setDevicePreferenceJava(ServiceProtocol.CTRL_TYPE_TWICE, enable?1:0);
    }

    /**
     * 更新列表显示内容
     */
    private void updateView() {
        // Asks for the schedule, then applies cached values. When nothing is cached the defaults
        // give voice on, quiet on, carpet off, memory on and edge off.
        getOrderListJava();//获取预约
        mVolume = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "volume", 0);
        int voiceMode = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "voiceMode", 1);
        int quietMode = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietEnable", 1);
        int quietStart = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietStart", mStartHour * 60 + mStartMinute);
        int quietEnd = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietEnd", mEndHour * 60 + mEndMinute);
        int carpetTurboEnable = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "carpetTurboEnable", 0);
        int historyMapEnable = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "historyMapEnable", 1);
        int historyTwiceEnable = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "historyTwiceEnable", 1);
        int isNewVersion = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "newVersion", 0);
        String systemVersion = SharedPreferenceUtil.getFromCache(ActivityDeviceThreeSetting.this, "cleanRobot", "systemVersion");
        int typeEdge = SharedPreferenceUtil.getFromCache(ActivityDeviceThreeSetting.this, "cleanRobot", "Type_edge", 0);

        mSettingModeEdgeSwitch.setChecked(typeEdge == 1);
        mCarpetTurboSwitch.setChecked(carpetTurboEnable == 1);//地毯加强
        mMemoryMapSwitch.setChecked(historyMapEnable == 1);// 智能记忆设置
        mQuietSwitch.setChecked(quietMode == 1);//勿扰模式
        // Clean-twice is checked when the cached historyTwiceEnable is 0, the reverse of the other
        // switches. Status pushes later overwrite it from repeatClean.
        mSettingCleanTwiceSwitch.setChecked(historyTwiceEnable == 0);
        // A cached volume of 0, the default, gives progress -1, which the seek bar clamps to its
        // minimum of 0.
        mVoiceSeekBar.setProgress(mVolume - 1);


        //设置版本
        if (!TextUtils.isEmpty(systemVersion)) {

            if (systemVersion.contains(".")) {
                String[] split = systemVersion.split("\\.");
                try {
                    Log.i("info","isEmptyversion2=="+systemVersion);
                    mVersionText.setText(split[0]+"."+split[1]+"."+ split[2]);
                } catch (Exception e) {
                    mVersionText.setText(systemVersion);
                }
            } else {
                mVersionText.setText(systemVersion);
            }
        }

        if (isNewVersion == 1) {
            mNewVersionImage.setVisibility(View.VISIBLE);
        } else {
            mNewVersionImage.setVisibility(View.GONE);
        }

        if (voiceMode == 1) {
            mVoiceSwitch.setChecked(true);
            mVoiceSeekBar.setEnabled(true);
        } else {
            mVoiceSwitch.setChecked(false);
            mVoiceSeekBar.setEnabled(false);
        }

        // Cached minutes are split back into hours and minutes, e.g. 1320 gives 22 and 0, so the
        // time picker opens at the stored quiet hours.
        mStartHour = quietStart / 60;
        mStartMinute = quietStart % 60;
        mEndHour = quietEnd / 60;
        mEndMinute = quietEnd % 60;
    }

    private void getTimeZone() {
        // Reply 3030. On success the device offset in seconds becomes a GMT label; on any other
        // result NativeCaller is asked for the device time again. A missing deviceTimezone field
        // throws and is only logged.
        if (mResponse.getResult() == 0) {
            try {
                JsonObject jsonObject = mResponse.getInfo();
                final int timezone = jsonObject.get("deviceTimezone").getAsInt();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTimeZoneText.setText(getTimeZone(timezone));
                    }
                });
            } catch (Exception e) {
                LogUtils.e(TAG, "getTimeZone", e);
            }
        } else {
            NativeCaller.UserGetDeviceTime();
        }
    }

    @Override
    public void NetJsonMessage(int msgId, String message) {
        super.NetJsonMessage(msgId, message);
        // Every handler below reads mResponse, so a null response stops them all here. Handlers
        // that touch views do so through runOnUiThread.
        if (mResponse == null) {
            return;
        }
        switch (msgId) {
            case 3029:
                setTimeZone();
                break;
            case 2023:
                modifyDeviceName();
                break;
            case 3025:
                modifyPreferenceInfo();
                break;
            case 3027:
                modifyCtrlInfo();
                break;
            case 3023:
                updateSystem();
                break;
            case 3015:
                getCtrlLock();
                break;
            case 3014:
                resetConfig();
                break;
            case 3504:
                clearHistoryMapResponse();
                break;
            case 3034:
                getZeroCalibration();
                break;
            case 3030:
                getTimeZone();
                break;
            case 3022:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
                break;
            case 3509:
                getAutoUpgradeSwitch();
                break;
            case 3510:
                updateAutoUpgradeSwitch();
                break;
            case 3035:
                setQuietHours();
                break;
        }
    }

    private void setTimeZone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a successful set, 3030 is requested so that getTimeZone refreshes the
                // label from the device.
                dismissLoadingDialog();
                int result = mResponse.getResult();
                if (result == 0) {
                    NativeCallerImpl.getInstance().invokeNative(mContext, 3030, null);
                    RobotToast.getInstance(mContext).show(getString(R.string.set_success));
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
            }
        });
    }

    private void modifyDeviceName() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success commits mNickName to AppCache.alia and to the label and closes the
                // rename dialog; failure only shows a toast and keeps the old name.
                int result = mResponse.getResult();
                if (result == 0) {
                    RobotToast.getInstance(mContext).show(getString(R.string.setting_nick_name_success));
                    AppCache.alia = mNickName;
                    mNickNameText.setText(mNickName);
                    if (mNickNameDialog != null) {
                        mNickNameDialog.dismiss();
                    }
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.setting_nick_name_failed));
                }
            }
        });
    }

    private void modifyPreferenceInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The switches are not toggled on click, so a successful reply flips the one named
                // by mSettingType and caches its new 0 or 1. Other types, such as TYPE_HOUR or
                // TYPE_QUIET, change nothing here.
                int result = mResponse.getResult();
                if (result == 0) {
                    switch (mSettingType) {
                        case TYPE_MEMORY_MAP://智能记忆
                            int memoryMapEnable;
                            if (mMemoryMapSwitch.isChecked()) {
                                mMemoryMapSwitch.setChecked(false);
                                memoryMapEnable = 0;
                            } else {
                                mMemoryMapSwitch.setChecked(true);
                                memoryMapEnable = 1;
                            }

                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "historyMapEnable", memoryMapEnable);
                            break;
                        case TYPE_CARPET://地毯加强
                            int carpetTurboEnable;
                            if (mCarpetTurboSwitch.isChecked()) {
                                mCarpetTurboSwitch.setChecked(false);
                                carpetTurboEnable = 0;
                            } else {
                                mCarpetTurboSwitch.setChecked(true);
                                carpetTurboEnable = 1;
                            }
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "carpetTurboEnable", carpetTurboEnable);
                            break;
                    }
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
                mSettingType = TYPE_DEFAULT;
            }
        });
    }

    private void modifyCtrlInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success with TYPE_VOICE flips the voice switch, dims the volume row to 35% when
                // turning voice off, and caches voiceMode. Failure with TYPE_VOICE_VALUE puts the
                // seek bar back to mVolume and overwrites the volume that setVoiceValue cached in
                // advance.
                int result = mResponse.getResult();
                if (result == 0) {
                    switch (mSettingType) {
                        case TYPE_VOICE:
                            int voiceMode;
                            if (mVoiceSwitch.isChecked()) {
                                mVoiceCtrlLayout.setAlpha(0.35F);
                                mVoiceSeekBar.setEnabled(false);
                                mVoiceSwitch.setChecked(false);
                                voiceMode = 0;
                            } else {
                                mVoiceCtrlLayout.setAlpha(1.0F);
                                mVoiceSeekBar.setEnabled(true);
                                mVoiceSwitch.setChecked(true);
                                voiceMode = 1;
                            }
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "voiceMode", voiceMode);
                            break;
                    }
                } else {
                    switch (mSettingType) {
                        case TYPE_VOICE_VALUE:
                            mVoiceSeekBar.setProgress(mVolume - 1);
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "volume", mVolume);
                            break;
                    }
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
                mSettingType = TYPE_DEFAULT;
            }
        });
    }

    private void updateSystem() {
        // Success: 45000 ms later the device is selected again through NativeCaller, the 120 s
        // timeout is armed, and the new-version flag is cleared. Failure closes the upgrade dialog
        // and shows the failure toast.
        int result = mResponse.getResult();
        if (result == 0) {
            NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NativeCaller.SelectedDeviceId(AppCache.did);
                }
            }, 45000);
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "newVersion", 0);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissUpgradingDialog();
                    RobotToast.getInstance(mContext).show(getString(R.string.setting_upgrade_failed));
                }
            });
        }
    }

    private void dismissUpgradingDialog() {
        // Posts to the UI thread so it can be called from any reply handler. Setting the field to
        // null lets showDialogReboot build a new dialog next time; nothing happens while the
        // activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpgradingDialog != null && !isFinishing()) {
                    mUpgradingDialog.dismiss();
                    mUpgradingDialog = null;
                }
            }
        });
    }

    private void getCtrlLock() {
        // Lock replies matter only while an upgrade is running. Success ends it: the timeout is
        // removed, the connection is marked, and the user returns to the device list.
        if (!mIsUpdating) {
            return;
        }
        int result = mResponse.getResult();
        if (result == 0) {
            // The upgrade is over: its timeout and polling stop.
            mIsUpdating = false;
            mHandler.removeMessages(MSG_TIME_OUT);
            AppCache.isConnected = true;
            dismissUpgradingDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RobotToast.getInstance(mContext).show(getString(R.string.setting_upgrade_success));
                    Intent intent = new Intent(ActivityDeviceThreeSetting.this, ActivityDeviceList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            // Any non-zero result selects the device again through NativeCaller to try once more.
            NativeCaller.SelectedDeviceId(AppCache.did);
        }
    }

    private void resetConfig() {
        int result = mResponse.getResult();
        // Success deletes the cached plan and map files and writes defaults for voice, volume 10,
        // quiet, carpet, memory and twice. 1000 ms later this screen restarts without animation so
        // that every value reloads; the restart is posted on NativeCallerImpl's handler.
        if (result == 0) {
            SerializUtil.deleteCacheFile(this, "planTimeFile");
            SerializUtil.deleteCacheFile(this, "memoryMap");
            SharedPreferenceUtil.clearCache(this, "cleanRobot", "ecoMode", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "firstPlan", "");
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "voiceMode", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "ecoMode", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "volume", 10);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "brokenEnable", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "quietEnable", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "carpetTurboEnable", 0);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "historyMapEnable", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "historyTwiceEnable", 1);
            NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RobotToast.getInstance(mContext).show(getString(R.string.setting_reset_ok));
                    Intent intent = new Intent(mContext, ActivityDeviceThreeSetting.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, 1000);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    RobotToast.getInstance(mContext).show(getString(R.string.setting_reset_failed));
                }
            });
        }
    }

    /**
     * 清空历史地图
     */
    private void clearHistoryMapResponse() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int result = mResponse.getResult();
                // Success also deletes the local memoryMap cache file, so the map no longer comes
                // from the cache.
                if (result == 0) {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_success));
                    SerializUtil.deleteCacheFile(mContext, "memoryMap");
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
            }
        });
    }

    private void getZeroCalibration() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int result = mResponse.getResult();
                // Success shows the restart prompt, whose OK leads back to the device list.
                if (result == 0) {
                    showZeroCalibrationSuccessDialog();
                    RobotToast.getInstance(mContext).show(getString(R.string.set_success));
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
            }
        });
    }

    private void setQuietHours() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void setQuietMode() {
        LogUtils.i(TAG, "setQuietMode");
        mSettingType = TYPE_QUIET;

        // The switch is set by the quiet-time reply, not here, so its current state decides the
        // opposite request: checked sends disable, unchecked sends enable.
        if (mQuietSwitch.isChecked()) {
            setQuietModeEnable(false);
        } else {
            setQuietModeEnable(true);
        }
    }

    private void setQuietModeEnable(boolean enable) {
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        if (enable) {
            params.add("1");
        } else {
            params.add("0");
        }
        // Times are sent as minutes since midnight, e.g. 22:30 to 07:00 sends 1350 and 420; the
        // params list gets the same three values as strings.
        params.add((mStartHour * 60 + mStartMinute) + "");
        params.add((mEndHour * 60 + mEndMinute) + "");
        showTimeOutLoadingDialog();
        RobotApplication.getMasterRequest().setQuietMode(AppCache.did, enable, mStartHour * 60 + mStartMinute, mEndHour * 60 + mEndMinute);
    }

    private void showSetTimeDialog() {
        // The dialog and picker are built once. Each call primes the picker from the start or end
        // fields chosen by mIsSetStart, in 12-hour view.
        if (mSetTimeDialog == null) {
            mSetTimeDialog = new Dialog(this);
            mSetTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSetTimeDialog.setContentView(R.layout.dialog_time_set);
            mSetTimeDialog.setCanceledOnTouchOutside(true);

            mTimePicker = mSetTimeDialog.findViewById(R.id.set_time_picker);
            mTimePicker.setIs24HourView(false);
        }

        if (mIsSetStart) {
            // setHour and setMinute exist from API 23; older versions take setCurrentHour and
            // setCurrentMinute.
            if (Build.VERSION.SDK_INT >= 23) {
                mTimePicker.setHour(mStartHour);
                mTimePicker.setMinute(mStartMinute);
            } else {
                mTimePicker.setCurrentHour(mStartHour);
                mTimePicker.setCurrentMinute(mStartMinute);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                mTimePicker.setHour(mEndHour);
                mTimePicker.setMinute(mEndMinute);
            } else {
                mTimePicker.setCurrentHour(mEndHour);
                mTimePicker.setCurrentMinute(mEndMinute);
            }
        }

        // While the dialog is open, every wheel change writes straight into the start or end
        // fields. The listener is detached on OK and on cancel and set again on the next show.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (mIsSetStart) {
                    mStartHour = hourOfDay;
                    mStartMinute = minute;
                    LogUtils.i(TAG, "onTimeChanged start");
                } else {
                    mEndHour = hourOfDay;
                    mEndMinute = minute;
                    LogUtils.i(TAG, "onTimeChanged end");
                }
            }
        });
        Utils.setTimePickerDividerColor(mContext, mTimePicker);

        Button okBtn = mSetTimeDialog.findViewById(R.id.dialog_ok_button);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ActivityDeviceThreeSetting.this.isFinishing()) {
                    mSetTimeDialog.dismiss();
                }
                // OK sends quiet mode as enabled with the picked times, whether or not the switch
                // was on before.
                mSettingType = TYPE_HOUR;
                mTimePicker.setOnTimeChangedListener(null);
                setQuietModeEnable(true);

            }
        });

        mSetTimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel only clears mSettingType; no request goes out.
                mSettingType = TYPE_DEFAULT;
                mTimePicker.setOnTimeChangedListener(null);
            }
        });

        if (!mSetTimeDialog.isShowing() && !isFinishing()) {
            mSetTimeDialog.show();
        }
    }

    /**
     * 设置地毯加强模式
     */
    private void setCarpetTurbo() {
        // The switch state picks the opposite request; the switch flips later in
        // modifyPreferenceInfo or through the preference refresh after the set_preference push.
        mSettingType = TYPE_CARPET;
        if (mCarpetTurboSwitch.isChecked()) {
            setCarpetTurboEnable(false);
        } else {
            setCarpetTurboEnable(true);
        }
    }

    /**
     * 打开或关闭加强模式
     * @param enable 是否开启地毯加强模式
     */
    private void setCarpetTurboEnable(boolean enable) {
        // The device takes 5 for carpet boost on and 0 for off, sent as CTRL_TYPE_CARPET_TURBO;
        // the params list gets type 6 and the same value.
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("6");
        if (enable) {
            params.add("5");
        } else {
            params.add("0");
        }
        showTimeOutLoadingDialog();
        setDevicePreferenceJava(ServiceProtocol.CTRL_TYPE_CARPET_TURBO, enable?5:0);
    }

    /**
     * 执行设置智能记忆操作
     */
    private void setMemoryMap() {
        // Same pattern as carpet boost: the current switch state picks the opposite request, and
        // the reply flips the switch.
        mSettingType = TYPE_MEMORY_MAP;
        if (mMemoryMapSwitch.isChecked()) {
            setHistoryMapEnable(false);
        } else {
            setHistoryMapEnable(true);
        }
    }

    /**
     * 打开或关闭历史地图
     * @param enable 是否开启历史地图
     */
    private void setHistoryMapEnable(boolean enable) {
        LogUtils.i(TAG, "setHistoryMapEnable : " + enable);
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("7");
        if (enable) {
            params.add("1");
        } else {
            params.add("0");
        }
        // Map memory goes out as CTRL_TYPE_MEMORY with 1 for on and 0 for off.
        setDevicePreferenceJava(ServiceProtocol.CTRL_TYPE_MEMORY, enable?1:0);
    }

    /**
     * 打开或关闭设备语音
     */
    private void setVoiceStatus() {
        // Sends the opposite of the voice switch along with the current level, seek bar progress +
        // 1, e.g. progress 6 sends level 7.
        mSettingType = TYPE_VOICE;
        int vocieMode;
        if (mVoiceSwitch.isChecked()) {
            vocieMode = 0;
        } else {
            vocieMode = 1;
        }

        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("3");
        params.add(vocieMode + "");
        setDeviceVoiceJava(!mVoiceSwitch.isChecked(),mVoiceSeekBar.getProgress() + 1);
    }

    private void setVoiceValue(int progress) {
        // The volume is cached before the device answers, and the request always has voice on.
        // modifyCtrlInfo restores mVolume when a 3027 reply fails.
        mSettingType = TYPE_VOICE_VALUE;
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("4");
        params.add(progress + "");
        setDeviceVoiceJava(true,progress);
        SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "volume", progress);
    }
    /**
     *  设置设备语音
     * @param isVoice 声音开关
     * @param level  声音大小
     */
    private void setDeviceVoiceJava(boolean isVoice, int level) {
        Log.i(TAG, "setDeviceVoiceJava: -->>> "+ isVoice +" ,progress: "+level);
        // Every voice change opens the loading dialog, which setDeviceVoiceResponseJava closes
        // when the set_voice push arrives.
        showTimeOutLoadingDialog();
        RobotApplication.getMasterRequest().setDevieVoice(AppCache.did, isVoice, level);
    }


    public void showNickNameDialog() {
        mNickNameDialog = new RobotDialogThree(this).builder();
        // Input is capped at 16 characters and starts from the current name in AppCache.alia.
        mNickNameDialog.setTitle(getString(R.string.setting_nick_name_title)).setLengthFilter(16)
                .setEditText(AppCache.alia)
                .setEditTextHint(getString(R.string.setting_nick_name_hint))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNickName = mNickNameDialog.getEditText();
                        // Empty names, and names that stringFilter would change, are refused with
                        // a toast and no request.
                        if (TextUtils.isEmpty(mNickName)) {
                            RobotToast.getInstance(mContext).show(getString(R.string.setting_nick_name_not_null));
                            return;
                        } else if (!mNickName.equals(stringFilter(mNickName))) {
                            RobotToast.getInstance(mContext).show(getString(R.string.setting_nick_name_not_support));
                            return;
                        } else
                            SharedPreferenceUtil.saveToCache(ActivityDeviceThreeSetting.this, "robot_device_list", "robot_device_name", true);
                            // Both earlier branches return, so these two lines after the unbraced
                            // else still run only for an accepted name.
                            showTimeOutLoadingDialog();
                            RobotApplication.getMasterRequest().setDeviceName(AppCache.did, mNickName);
                    }
                }, false)
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * 过滤掉非法字符
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // Deletes every character outside the listed letters, digits, punctuation and CJK range,
        // then trims. A name with a leading or trailing space therefore comes back different and
        // is refused by the caller.
        String regEx = "[^a-zA-Z0-9`~!@#$%^&*()+-=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str.toString());
        return m.replaceAll("").trim();
    }

    private void setAutoUpgrade(final int mode) {
        // Sends set_upgrade_config with 1 or 0 through the transmit channel. The outcome arrives
        // as the set_upgrade_config push or as message 3510.
        UpgradeConfigReq.UpgradeConfig config = new UpgradeConfigReq.UpgradeConfig("set_upgrade_config", mode);
        UpgradeConfigReq configReq = new UpgradeConfigReq(config);
        RobotNetWork.getInstance().sendRequestPacketByPost(ServiceProtocol.TRANSMIT, configReq.toString(), 243);
    }

    private void getAutoUpgradeSwitch() {
        // Reply 3509. Any failing result leaves the switch as it is; any positive check_upgrade
        // checks it, and zero or below unchecks it.
        int result = mResponse.getResult();
        if (result != 0) {
            return;
        }
        try {
            JsonObject jsonObject = mResponse.getInfo();
            final int checkUpgrade = jsonObject.get("check_upgrade").getAsInt();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAutoUpgradeSwitch.setChecked(checkUpgrade > 0);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "getAutoUpgradeSwitch", e);
        }
    }

    private void updateAutoUpgradeSwitch() {
        dismissUpgradingDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int result = mResponse.getResult();
                if (result == 0) {
                    // Success flips the switch and caches its new state: checked (1) becomes
                    // unchecked and caches 1 ^ 1 = 0. The upgrade dialog is closed on every
                    // result.
                    int upgradeSwitch = mAutoUpgradeSwitch.isChecked() ? 1 : 0;
                    mAutoUpgradeSwitch.setChecked(!(upgradeSwitch > 0));
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "autoUpgrade", upgradeSwitch ^ 1);
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.please_check_net));
                }
            }
        });
    }

    /**
     * Returns true as soon as one char fails isNonEmojiCharacter, so a single surrogate half, 0xFFFE
     * or 0xFFFF is enough. An empty string returns false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isNonEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    private static boolean isNonEmojiCharacter(char codePoint) {
        // Accepts NUL, tab, LF, CR, 0x20-0xD7FF and 0xE000-0xFFFD. A char never exceeds 0xFFFF, so
        // the last range cannot match, and control characters such as 0x01 are counted as emoji
        // too.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    private void showUpgradeSystemDialog() {
        new RobotDialogThree(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.setting_upgrade_tip))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mIsUpdating is set before the request goes out, so
                        // upgradeDeviceResponseJava does not drop the ctrlUpgrade reply; the
                        // non-cancelable dialog stays until the upgrade ends.
                        showDialogReboot();
                        mIsUpdating = true;
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().upgradeDevice();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void showDialogReboot() {
        // Non-cancelable progress dialog built once and shown only if not already showing;
        // dismissUpgradingDialog closes it and clears the field.
        if (mUpgradingDialog == null) {
            mUpgradingDialog = new Dialog(this);
            mUpgradingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
            mUpgradingDialog.setContentView(v);
            mUpgradingDialog.setCancelable(false);
        }
        if (!mUpgradingDialog.isShowing()) {
            mUpgradingDialog.show();
        }
    }

    private void upgradeSystem() {
        // Opens the firmware screen with systemVersion, which is null until the upgrade packet
        // reply has arrived.
        Intent intent = new Intent(this, ActivityCheckFirmwareUpdates.class);
        intent.putExtra("Firmware", systemVersion);
        startActivity(intent);
    }

    /**
     * 恢复出厂设置
     */
    private void showResetDialog() {
        new RobotDialogThree(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.setting_reset_tip))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Factory reset is device ctrl 4. setDeviceCtrlResponseJava resets the
                        // local cache and switches once the device confirms.
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().setDeviceCtrl(AppCache.did,4);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * 免打扰模式提示框
     */
    private void showQuietDialog() {
        RobotDialog dialog = new RobotDialog(this).builder();
        // OK enables quiet mode with the current start and end; setCancelable(false) leaves the
        // dialog only through its buttons.
        dialog.setTitle(getString(R.string.note)).setMessage(getString(R.string.setting_quiet_tip))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setQuietModeEnable(true);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * 清空历史地图提示框
     */
    private void showClearHistoryMap() {
        String message = getString(R.string.home_reset_map_three);
        new RobotDialogThree(this).builder().setTitle(getString(R.string.note))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing maps is device ctrl 2; on success the local memoryMap file is
                        // deleted as well.
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().setDeviceCtrl(AppCache.did, 2);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void showZeroCalibrationDialog() {
        new RobotDialogThree(this).builder().setTitle(getString(R.string.setting_zero_calibration_three))
                .setMessage(getString(R.string.setting_zero_calibration_three_text))
                .setPositiveButton(getString(R.string.ok), v -> {
                    // Zero calibration is device ctrl 1; success shows the restart prompt.
                    showTimeOutLoadingDialog();
                    RobotApplication.getMasterRequest().setDeviceCtrl(AppCache.did, 1);
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void showZeroCalibrationSuccessDialog() {
        new RobotDialogThree(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.setting_restart_device))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //零位校准后，机器人执行重启
                        Intent intent = new Intent(ActivityDeviceThreeSetting.this, ActivityDeviceList.class);
                        // CLEAR_TOP returns to the device list and drops the screens above it,
                        // including this one, which finish() also ends.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void showSyncTimeDialog() {
        RobotDialogThree dialog = new RobotDialogThree(this).builder();
        // The phone offset is in milliseconds, e.g. 19800000 becomes 19800 s and GMT+05:30. OK
        // asks the device to take the phone's time, and the set_time push reads the time back.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        String currentGMT = getTimeZone(offset / 1000);
        dialog.setTitle(getString(R.string.note))
                .setMessage(getString(R.string.setting_sync_time_current, currentGMT))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().setDeviceTime(AppCache.did);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private String getTimeZone(int timeZone) {
        // Takes seconds east of GMT: 19800 gives 330 minutes, so GMT+05:30; -12600 gives 210
        // minutes and GMT-03:30; 0 gives plain GMT. Both parts are zero-padded to two digits.
        int minutes = Math.abs(timeZone / 60);
        String h = String.format("%02d", minutes / 60);
        String m = String.format("%02d", minutes % 60);
        String timeZoneStr = "GMT";
        if (timeZone > 0) {
            timeZoneStr = "GMT+" + h + ":" + m;
        } else if (timeZone < 0) {
            timeZoneStr = "GMT-" + h + ":" + m;
        }
        LogUtils.i(TAG, "getTimeZone GMT : " + timeZoneStr);
        return timeZoneStr;
    }

    private static final int CLEAN_PREFERENCE_TWICE = 2;

    private int mCleanPreference;
    private int config = 1;

    /**
     * Created on the main thread with the no-argument constructor, so its messages run on the main
     * looper and may touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_OUT:
                    // The upgrade took too long: polling stops, because it checks mIsUpdating, and
                    // the dialog closes with the failure toast.
                    mIsUpdating = false;
                    dismissUpgradingDialog();
                    RobotToast.getInstance(mContext).show(getString(R.string.setting_upgrade_failed));
                    break;
                case MSG_LOCK_DEVICE:
                    // Calls lockAtDeviceJava every 1000 ms while updating; removing before
                    // re-posting keeps at most one pending copy.
                    if (mIsUpdating) {
                        lockAtDeviceJava(true, AppCache.did);
                        if (hasMessages(MSG_LOCK_DEVICE)) {
                            removeMessages(MSG_LOCK_DEVICE);
                        }
                        sendEmptyMessageDelayed(MSG_LOCK_DEVICE, 1000);
                    }
                    break;
                case GET_DEVICE_INFO:
                    RobotApplication.getMasterRequest().getQuietMode(AppCache.did);
                    RobotApplication.getMasterRequest().getDeviceTime(AppCache.did);
                    RobotApplication.getMasterRequest().getDevicePreference(AppCache.did);
                    break;
                case MSG_GET_USER_BIND:
                    // During an upgrade, polls the device list every second. The three refresh
                    // requests below go out on every run, upgrading or not.
                    if (mIsUpdating) {
                        getDeviceListJava();
                        if (hasMessages(MSG_GET_USER_BIND)) {
                            removeMessages(MSG_GET_USER_BIND);
                        }
                        sendEmptyMessageDelayed(MSG_GET_USER_BIND, 1000);
                    }
                    RobotApplication.getMasterRequest().getQuietMode(AppCache.did);
                    RobotApplication.getMasterRequest().getDeviceTime(AppCache.did);
                    RobotApplication.getMasterRequest().getDevicePreference(AppCache.did);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        dismissUpgradingDialog();
        // The upgrade's polling and timeout go with the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResponse(int method, int result, final String strResponse) {
        // Command replies by id: rename results go to setDeviceNameResponseJava, unbind results to
        // setDeviceBindRobot; any other command is only logged.
        super.onResponse(method, result, strResponse);
        Log.i(TAG, "onResponse: cmd: "+ method + " , code: " + result + " , " + strResponse);
        switch (method) {
            case RobotNetWork.CMD_RENAME:
                setDeviceNameResponseJava(result, strResponse);
                break;
            case RobotNetWork.CMD_UNBIND:
                setDeviceBindRobot(strResponse);
                break;
        }
    }

    private void setDeviceBindRobot(final String strResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads "code". Zero closes the loading dialog, opens the device list and
                    // finishes this screen; other codes toast, and parse errors are only logged.
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
                    int result = jsonObject.get("code").getAsInt();
                    if (result == 0) {
                        ActivityDeviceThreeSetting.this.dismissLoadingDialog();
                        startActivity(new Intent(ActivityDeviceThreeSetting.this, ActivityDeviceList.class));
                        RobotToast.getInstance(ActivityDeviceThreeSetting.this).show(ActivityDeviceThreeSetting.this.mContext.getString(R.string.set_success));
                        ActivityDeviceThreeSetting.this.finish();
                    } else {
                        RobotToast.getInstance(ActivityDeviceThreeSetting.this).show(ActivityDeviceThreeSetting.this.getString(R.string.set_failed));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getDeviceInfoResponseJava: --  " + e);
                }
            }
        });
    }

    @Override
    public void onPushMessage(String method, final String strResponse) {
        super.onPushMessage(method, strResponse);
        Log.e(TAG, "onPushMessege: --->>tag ; " + method + " , " + strResponse);
        // status is checked on its own, outside the else-if chain below; every other method
        // reaches at most one handler.
        if (TextUtils.equals(method, "status")) {
            getDeviceStatus(strResponse);
        }
        if (TextUtils.equals(method, "lock_device")) {
            Log.i(TAG, "onPushMessege: ---->> METHOD_SET_MODE METHOD_LOCK_DEVICE " + strResponse);
            // lock_device goes through both parsers: the first refreshes settings or locks again,
            // the second ends an upgrade on result 0.
            lockAtDeviceResponseJava(0, strResponse);
            lockAtDeviceResponseJava(strResponse);
        } else if (TextUtils.equals(method, "set_mode")
                || TextUtils.equals(method, "set_navigation")) {
            Log.i(TAG, "onPushMessege: ---->> METHOD_SET_MODE  METHOD_SET_NAVIGATION " + strResponse);
            dismissLoadingDialog();
        } else if (TextUtils.equals(method, "get_preference")) {
            dismissLoadingDialog();
            getDevicePreferenceResponseJava(0, strResponse);
        } else if (TextUtils.equals(method, "set_preference")) {
            setDevicePreferenceResponseJava(0, strResponse);
        } else if (TextUtils.equals(method, "device_ctrl")) {
            setDeviceCtrlResponseJava(strResponse);
        }
        else if (TextUtils.equals(method, "get_time")) {
            getDeviceTimeResponseJava(strResponse);
        } else if (TextUtils.equals(method, "get_quiet_time")) {
            getQuietTimeResponseJava(strResponse);
        } else if (TextUtils.equals(method, "set_quiet_time")) {
            setQuietTimeResponseJava(strResponse);
            RobotApplication.getMasterRequest().getQuietMode(AppCache.did);
        } else if (TextUtils.equals(method, "upgrade_packet_info")) {//升级包信息回调
            getUpgradePacketInfoResponseJava(strResponse);
        } else if (TextUtils.equals(method, "ctrlUpgrade")) {//发送升级
            upgradeDeviceResponseJava(strResponse);
        }  else if (TextUtils.equals(method, "set_upgrade_config")) {
            setAutoInstallResponseJava(strResponse);
        } else if (TextUtils.equals(method, "get_device_info")) {
            LogUtils.d(TAG,"TTT设备ip地址=="+strResponse);
            getDeviceInfoResponseJava(strResponse);
        } else if (TextUtils.equals(method, "get_voice")) {
            getDeviceVoiceResponseJava(strResponse);
        } else if (TextUtils.equals(method, "set_voice")) {
            setDeviceVoiceResponseJava(strResponse);
        } else if (TextUtils.equals(method, "set_time")) {
            // After the device sets its time, the time is read back, which refreshes the label and
            // compares offsets again.
            RobotApplication.getMasterRequest().getDeviceTime(AppCache.did);
        }else if (TextUtils.equals(method, "sweeper-robot-center/app/unbind")){
            Log.i(TAG, "onPushMessege: ---->> METHOD_USER_UNBIND_ROBOT" + strResponse);
            setUnBindRobot(strResponse);
        } else if (TextUtils.equals(method, "get_plan_order")) {
             getOrderPlan(strResponse);
        }

    }

    private void getOrderPlan(String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                // Gson returns null for empty content, which ends here. The hint text shows only
                // when the order list is null or empty.
                SubscribeTaskRsp6090 subscribeTaskRsp = new Gson().fromJson(content, SubscribeTaskRsp6090.class);
                if (subscribeTaskRsp == null) return;
                taskList = subscribeTaskRsp.getOrders();
                LogUtils.i(TAG, "parseOrderInfo : " + subscribeTaskRsp+",,taskList-->"+(taskList == null ? 0 : taskList.size()) );
                if (taskList != null && taskList.size() > 0) {
                    mSettingModeScheduleText.setVisibility(View.GONE);
                }else {
                    mSettingModeScheduleText.setVisibility(View.VISIBLE);
                    mSettingModeScheduleText.setText(getResources().getString(R.string.No_appointment));
                }
            }
        });

    }
    private void getOrderListJava() {
        List<Integer> list = new ArrayList<>();
        list.add(AppCache.did);
        // Builds a get_plan_order request for this device only, with -1 in the last two fields;
        // the answer arrives as the get_plan_order push handled by getOrderPlan.
        DeviceCtrl ctrl = new DeviceCtrl(list,"get_plan_order",-1,-1);
        String getOrderList = ctrl.toString();
        RobotNetWork.getInstance().sendRequestPacketByPost(ServiceProtocol.TRANSMIT,
                getOrderList,
                211);
        LogUtils.d(TAG, "获取预约列表300V ： " + getOrderList);
    }

    private void setUnBindRobot(final String strResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonParser parser = new JsonParser();
                    // Same flow as setDeviceBindRobot but reads "result" instead of "code".
                    JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
                    int result = jsonObject.get("result").getAsInt();
                    if (result == 0) {
                        ActivityDeviceThreeSetting.this.dismissLoadingDialog();
                        startActivity(new Intent(ActivityDeviceThreeSetting.this, ActivityDeviceList.class));
                        RobotToast.getInstance(ActivityDeviceThreeSetting.this).show(ActivityDeviceThreeSetting.this.mContext.getString(R.string.set_success));
                        ActivityDeviceThreeSetting.this.finish();
                    } else {
                        RobotToast.getInstance(ActivityDeviceThreeSetting.this).show(ActivityDeviceThreeSetting.this.getString(R.string.set_failed));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getDeviceInfoResponseJava: --  " + e);
                }
            }
        });
    }

    private void getDeviceStatus(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject;
                try {
                    Log.e(TAG, "METHOD_DEVICE_STATUS: --->>tag ;  , " + data);
                    jsonObject = new JSONObject(data);
                    // Missing fields read as 0 through optInt. Each push refreshes charge state,
                    // mop pattern, work mode, area flag and the clean-twice switch.
                    chargeStatus = jsonObject.optInt("chargeStatus");//设备充电状态变化
                    int repeatClean = jsonObject.optInt("repeatClean");
                    clean_action = jsonObject.optInt("clean_action");
                    workMode = jsonObject.optInt("workMode");
                    DeviceCurrentStatus deviceCurrentStatus = new Gson().fromJson(data, DeviceCurrentStatus.class);
                    mAreaCleanFlag = deviceCurrentStatus.getAreaCleanFlag();
                    // Manual control opens once per request, because the flag is cleared before
                    // the screen starts; SINGLE_TOP reuses it if it is already on top.
                    if (2 == workMode && ActivityDeviceThreeSetting.this.isRemoteControl) {
                        ActivityDeviceThreeSetting.this.isRemoteControl = false;
                        Intent intent = new Intent(getApplicationContext(), ActivityManualControl.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(ActivityManualControl.CONTROL_VIEW, ActivityManualControl.CONTROL_VIEW_TWO);
                        ActivityDeviceThreeSetting.this.startActivity(intent);
                    }
                    if (clean_action == 0) {
                        mSettingModeScrubbingText.setText(getResources().getString(R.string.S_shaped_pattern));
                    } else {
                        mSettingModeScrubbingText.setText(getResources().getString(R.string.Y_shaped_pattern));
                    }
                    if (repeatClean == 0) {
                        mSettingCleanTwiceSwitch.setChecked(false);
                    } else {

                        mSettingCleanTwiceSwitch.setChecked(true);
                    }
                    ActivityDeviceThreeSetting.this.dismissLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void getDeviceVoiceResponseJava(String strResponse) {
        Log.i(TAG, "getDeviceVoiceResponseJava: " + strResponse);
        try {
            dismissLoadingDialog();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            // A missing voiceMode or volume throws and is only logged; the loading dialog was
            // already closed above.
            final int voiceMode = jsonObject.get("voiceMode").getAsInt();
            final int volume = jsonObject.get("volume").getAsInt();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Voice off hides the volume row. The label shows volume + "0%", so 7 reads
                    // 70%, and the seek bar gets volume - 1.
                    if (voiceMode == 1) {
                        mSettingSoundSwitchLayout.setVisibility(View.VISIBLE);
                    } else {
                        mSettingSoundSwitchLayout.setVisibility(View.GONE);
                    }

                    mVoiceSwitch.setChecked((voiceMode == 1));
                    mVoiceSeekBar.setEnabled(voiceMode == 1);
                    mVoiceSeekBar.setProgress(volume-1);
                    mVolume = volume;
                    mSettingSoundSwitchText.setText(getString(R.string.home_Volume_adjustment_text, volume+"0%"));
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "voiceMode", voiceMode);
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "volume", volume);
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "getDeviceVoiceResponseJava: "+e);
        }
    }

    private void setDeviceVoiceResponseJava(String strResponse) {
        Log.i(TAG, "setDeviceVoiceResponseJava: "+strResponse);
        dismissLoadingDialog();
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            int result = jsonObject.get("result").getAsInt();
            // Success reads the voice settings back, so the switch, seek bar and label follow the
            // device.
            if (result==0){
                //获取设备语音
                RobotApplication.getMasterRequest().getDeviceVoice(AppCache.did);
            }
        } catch (Exception e) {
            Log.i(TAG, "setDeviceVoiceResponseJava: "+e);
        }
    }

    private void setDeviceNameResponseJava(final int result, final String strResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same result handling as modifyDeviceName, but this path also closes the loading
                // dialog.
                dismissLoadingDialog();
                if (result == 0) {
                    RobotToast.getInstance(ActivityDeviceThreeSetting.this.mContext).show(ActivityDeviceThreeSetting.this.getString(R.string.setting_nick_name_success));
                    AppCache.alia = ActivityDeviceThreeSetting.this.mNickName;
                    ActivityDeviceThreeSetting.this.mNickNameText.setText(ActivityDeviceThreeSetting.this.mNickName);
                    if (ActivityDeviceThreeSetting.this.mNickNameDialog != null) {
                        ActivityDeviceThreeSetting.this.mNickNameDialog.dismiss();
                    }
                } else {
                    RobotToast.getInstance(ActivityDeviceThreeSetting.this.mContext).show(ActivityDeviceThreeSetting.this.getString(R.string.setting_nick_name_failed));
                }
            }
        });
    }

    private void lockAtDeviceResponseJava(int result, final String strResponse) {
        try {
            // Called with result 0 from lock_device pushes, and the JSON result is read as online
            // status. The (int) casts throw if the values are not Integer, which lands in the
            // catch.
            if (result == 0) {
                JSONObject jsonObject = new JSONObject(strResponse);
                int onlineStatus = (int) jsonObject.get("result");
                int did = (int) jsonObject.get("did");
                // Pushes for another device are ignored. Status 0 refreshes quiet mode, time and
                // preferences; anything else locks again.
                if (did != AppCache.did) {
                    return;
                } else {
                    Log.i(TAG, "lockAtDeviceResponse: --- 获取控制权回调 是否在线 " + onlineStatus);
                    if (onlineStatus == 0) {
                        RobotApplication.getMasterRequest().getQuietMode(AppCache.did);
                        RobotApplication.getMasterRequest().getDeviceTime(AppCache.did);
                        RobotApplication.getMasterRequest().getDevicePreference(AppCache.did);

                        dismissLoadingDialog();
                    } else {
                        lockAtDeviceJava(true, AppCache.did);
                    }
                }
            }else if (result == -1){
                lockAtDeviceJava(true, AppCache.did);
            }
        } catch (Exception E) {
            Log.e(TAG, "lockAtDeviceResponse: Exception: " + E);
        }
    }

    private void lockAtDeviceResponseJava(String strResponse) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            int result = jsonObject.get("result").getAsInt();
            int did =  jsonObject.get("did").getAsInt();
            if (did != AppCache.did) {
                return;
            } else {
                // Only result 0 acts; other results leave the timeout and lock polling running.
                if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once the device answers, both the timeout and the lock polling stop.
                            if (ActivityDeviceThreeSetting.this.mHandler.hasMessages(MSG_TIME_OUT)) {
                                ActivityDeviceThreeSetting.this.mHandler.removeMessages(MSG_TIME_OUT);
                            }
                            if (ActivityDeviceThreeSetting.this.mHandler.hasMessages(MSG_LOCK_DEVICE)) {
                                ActivityDeviceThreeSetting.this.mHandler.removeMessages(MSG_LOCK_DEVICE);
                            }
                            ActivityDeviceThreeSetting.this.dismissLoadingDialog();
                            if (ActivityDeviceThreeSetting.this.mIsUpdating) {
                                ActivityDeviceThreeSetting.this.mIsUpdating = false;
                                AppCache.isConnected = true;
                                RobotToast.getInstance(ActivityDeviceThreeSetting.this.mContext).show(ActivityDeviceThreeSetting.this.getString(R.string.setting_upgrade_success));
                                Intent intent = new Intent(ActivityDeviceThreeSetting.this, ActivityDeviceList.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityDeviceThreeSetting.this.startActivity(intent);
                                ActivityDeviceThreeSetting.this.finish();
                            }
                        }
                    });
                }
            }
        } catch (Exception E) {
            Log.e(TAG, "lockAtDeviceResponseJava: "+E);
        }
    }

    private void getDeviceTimeResponseJava(String strResponse) {
        try {
            LogUtils.e(TAG,"SSSS----"+strResponse);
            dismissLoadingDialog();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            int deviceTime = jsonObject.get("deviceTime").getAsInt();
            int mDeviceTimezone = jsonObject.get("deviceTimezone").getAsInt();
            // The label shows the phone's offset, not the device's, and both offsets are compared
            // in seconds.
            final int mobileTimezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTimeZoneText.setText(getTimeZone(mobileTimezone));
                }
            });
            // deviceTime is in seconds; * 1000L keeps the product a long, since 1,700,000,000 *
            // 1000 exceeds int's 2,147,483,647.
            String deviceTimeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(deviceTime * 1000L));
            Log.e(TAG, "getDeviceTimeResponseJava: " + deviceTimeText);
            // When the device offset differs from the phone's, the phone time is sent to the
            // device; equal offsets send nothing.
            if (mDeviceTimezone == mobileTimezone) {
                return;
            } else {
                Log.e(TAG, "syncTimeZone: --->>>> mobile timezone: " + mobileTimezone + " ,Device mTimezone: " + mDeviceTimezone);
                RobotApplication.getMasterRequest().setDeviceTime(AppCache.did);
            }

        } catch (Exception e) {
            Log.e(TAG, "getDeviceTimeResponseJava: Exception: " + e);
        }
    }

    //设备勿扰模式开关
    private void setQuietTimeResponseJava(String strResponse) {
        // Quiet time is read back before parsing, so the switch follows the device whatever the
        // result; only failure shows a toast.
        RobotApplication.getMasterRequest().getQuietMode(AppCache.did);
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            int result = jsonObject.get("result").getAsInt();
            Log.i(TAG, "setQuietTimeResponseJava: result "+result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != 0) {
                        RobotToast.getInstance(ActivityDeviceThreeSetting.this).show(ActivityDeviceThreeSetting.this.mContext.getString(R.string.set_failed));
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "setQuietTimeResponseJava: "+e);
        }
    }

    //设备勿扰模式状态
    private void getQuietTimeResponseJava(final String strResponse) {
        try {
            DeviceCtrl.DataBean quietTime = new Gson().fromJson(strResponse, DeviceCtrl.DataBean.class);
            Log.d(TAG,"getQuietTimeResponseJava   " +quietTime.getBegin_time()+"==="+
                    quietTime.getEnd_time());

            // is_open is cached at once, and the switch is checked only for 1.
            int quietEnable = quietTime.getIs_open();
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "quietEnable", quietEnable);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mQuietSwitch.setChecked(quietTime.getIs_open()==1);

                    // Minutes since midnight: begin 1320 and end 420 become 22:00 and 07:00.
                    mStartHour = quietTime.getBegin_time() / 60;
                    mStartMinute = quietTime.getBegin_time() % 60;
                    mEndHour = quietTime.getEnd_time() / 60;
                    mEndMinute = quietTime.getEnd_time() % 60;

                    if (quietTime.getIs_open() == 1) {
                        String start = Utils.getFormatTime(ActivityDeviceThreeSetting.this, mStartHour, mStartMinute) ;
                        String end = Utils.getFormatTime(ActivityDeviceThreeSetting.this, mEndHour, mEndMinute) ;
                        String timeString = "";
                        // Only the hours are compared: 22 > 7 marks the end as next day, while a
                        // start hour at or below the end hour shows a same-day range.
                        if (mStartHour <= mEndHour) {
                            timeString =start  + "-" +  end + " " + getString(R.string.setting_quiet_disturb);
                        } else {
                            timeString =start + "-"
                                    + getString(R.string.nextDay) + end + " " + getString(R.string.setting_quiet_disturb);
                        }
                        mSettingQuietText.setText(timeString);
                    } else {
                        mSettingQuietText.setText(getString(R.string.home_mode_close_three));
                    }

                    // The split values are cached again as minutes so that updateView and the
                    // picker start from the device's quiet hours.
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot",
                            "quietStart", mStartHour * 60 + mStartMinute);
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot",
                            "quietEnd", mEndHour * 60 + mEndMinute);

                }
            });
            dismissLoadingDialog();
        } catch (Exception e) {
            Log.e(TAG, "getQuietTimeResponseJava: "+e);
        }
    }

    private void setDevicePreferenceJava(int ctrlType, int ctrlValue) {
        // Every preference toggle goes through here. The loading dialog stays until the
        // get_preference push or a failed set_preference closes it.
        showTimeOutLoadingDialog();
        RobotApplication.getMasterRequest().setDevicePreference(AppCache.did, ctrlType, ctrlValue);
    }

    private void getDevicePreferenceResponseJava(int result, final String strResponse) {
        try {
            PreferenceRsp preferenceRsp = new Gson().fromJson(strResponse, PreferenceRsp.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    int memory_map = preferenceRsp.getMemory_map();
                    int carpet_turbo = preferenceRsp.getCarpet_turbo();
                    int repeatClean = preferenceRsp.getRepeatClean();
                    LogUtils.d(TAG,"TURBO--->"+carpet_turbo+"ss-->"+strResponse);
                    
                    // Any nonzero carpet_turbo or memory_map checks its switch, and both values
                    // are cached as received.
                    if(carpet_turbo == 0){
                        mCarpetTurboSwitch.setChecked(false);
                    }else {
                        mCarpetTurboSwitch.setChecked(true);
                    }

                    if (memory_map==0){
                        mMemoryMapSwitch.setChecked(false);
                    }else {
                        mMemoryMapSwitch.setChecked(true);
                    }

                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "carpetTurboEnable", carpet_turbo);// 刷新地毯设置开关
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "historyMapEnable", memory_map);//刷新智能记忆开关


                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getDeviceCtrlResponseJava: Exception  "+e);
        }
    }

    private void setDevicePreferenceResponseJava(int result, final String strResponse) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            int ackResult = jsonObject.get("result").getAsInt();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success re-reads preferences and leaves the loading dialog for that reply;
                    // failure closes it and shows a toast.
                    if (ackResult == 0) {
                        RobotApplication.getMasterRequest().getDevicePreference(AppCache.did);

                    }else {
                        dismissLoadingDialog();
                        RobotToast.getInstance(ActivityDeviceThreeSetting.this).show(ActivityDeviceThreeSetting.this.mContext.getString(R.string.set_failed));
                    }

                }
            });
        } catch (Exception e) {
            dismissLoadingDialog();
            Log.e(TAG, "setDeviceCtrlResponseJava: Exception  "+e);
        }
    }
    /**
     * 发送设备请求的控制命令
     *
     * @param ctrlType 控制类型
     */
    private void setDeviceCtrlJava(int ctrlType) {
        // Opens the loading dialog, which setDeviceCtrlResponseJava closes, then sends the control
        // type for this device.
        showTimeOutLoadingDialog();
        RobotApplication.getMasterRequest().setDeviceCtrl(AppCache.did,ctrlType);
    }

    private void setDeviceCtrlResponseJava(final String strResponse) {
        try {
            final DeviceCtrl.DataBean deviceCtrl = new Gson().fromJson(strResponse, DeviceCtrl.DataBean.class);
            Log.e(TAG, "setDeviceCtrlResponseJava: deviceCtrl "+deviceCtrl);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    // ctrltype tells which request this answers: 1 zero calibration, 2 map clear,
                    // 3 find robot, 4 factory reset, the values sent elsewhere in this class.
                    int ctrltype = deviceCtrl.getCtrltype();
                    if (deviceCtrl.getResult() == 0) {
                        if (ctrltype == 1) {
                            showZeroCalibrationSuccessDialog();
                        } else if (ctrltype == 2) {
                            RobotToast.getInstance(mContext).show(getString(R.string.set_success));
                            SerializUtil.deleteCacheFile(mContext, "memoryMap");
                        } else if (ctrltype == 3) {
                            // Find-robot success sets AppCache.method_device_ctrl to 1 and shows a
                            // dialog whose OK listener is empty.
                            AppCache.method_device_ctrl = 1;
                            RobotDialogThree dialog = new RobotDialogThree(ActivityDeviceThreeSetting.this).builder();
                            dialog.showPositiveButton();
                            dialog.setTitle(getString(R.string.note)).setMessage(getString(R.string.look_for_vacuum_mop))
                                    .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .show();
                        } else if (ctrltype == 4){
                            LogUtils.d(TAG, "TTT_content--->" + strResponse);
                            // Factory reset clears the plan and map files, writes defaults, turns
                            // quiet mode off on the device, resets the three switches and reruns
                            // initData to reload voice, upgrade and device info.
                            SerializUtil.deleteCacheFile(mContext, "planFile");
                            SerializUtil.deleteCacheFile(mContext, "memoryMap");
                            SharedPreferenceUtil.clearCache(mContext, "cleanRobot", "ecoMode", 1);
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "voiceMode", 0);
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "volume", 10);
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "quietEnable", 0);
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "carpetTurboEnable", 0);
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "historyMapEnable", 1);
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "historyTwiceEnable", 0);
                            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "Type_edge", 0);
                            RobotApplication.getMasterRequest().setQuietMode(AppCache.did,false, mStartHour * 60 + mStartMinute, mEndHour * 60 + mEndMinute);
                            mSettingModeEdgeSwitch.setChecked(false);
                            mQuietSwitch.setChecked(false);
                            mSettingCleanTwiceSwitch.setChecked(false);
                            initData();
                        }
                    } else {
                        RobotToast.getInstance(ActivityDeviceThreeSetting.this).show(ActivityDeviceThreeSetting.this.mContext.getString(R.string.set_failed));
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "setDeviceCtrlResponseJava: Exception  "+e);
        }
    }

    /**
     *   获取最新的固件版本
     * @param strResponse 升级包信息
     */
    private void getUpgradePacketInfoResponseJava(String strResponse) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            // newVersion and systemVersion are cached for updateView. A missing field throws
            // before the views change, and the error is only logged.
            int newVersion = jsonObject.get("newVersion").getAsInt();
            SharedPreferenceUtil.saveToCache(ActivityDeviceThreeSetting.this, "cleanRobot", "newVersion", newVersion);
            int forceUpgrade = jsonObject.get("forceUpgrade").getAsInt();
            systemVersion = jsonObject.get("systemVersion").getAsString();
            SharedPreferenceUtil.saveToCache(ActivityDeviceThreeSetting.this, "cleanRobot", "systemVersion", systemVersion);
            Log.i("info","getUpgradePacketInfoResponseJava=="+systemVersion);
            AppCache.ctrlVersion = jsonObject.get("ctrlVersion").getAsString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNewVersionImage.setVisibility(newVersion == 1 ? View.VISIBLE : View.GONE);
                    if (systemVersion.contains(".")){
                        String[] split = systemVersion.split("\\.");
                        try {
                            mVersionText.setText(split[0]+"."+split[1]+"."+ split[2]);
                        } catch (Exception e) {
                            mVersionText.setText(systemVersion);
                        }
                    }else {
                        mVersionText.setText(systemVersion);
                    }

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getDeviceInfoResponseJava: --  "+e);
        }
    }

    private void upgradeDeviceResponseJava(String strResponse) {
        // Replies outside an upgrade are ignored. Success clears the new-version flag and starts
        // device-list polling after 30 * 1000 = 30000 ms.
        if (!mIsUpdating) {
            return;
        }
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            int result = jsonObject.get("result").getAsInt();
            if (result==0){
                SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "newVersion", 0);
                mHandler.sendEmptyMessageDelayed(MSG_GET_USER_BIND, 30 * 1000);

            }else {
                // Failure stops the timeout, closes both dialogs, clears mIsUpdating so polling
                // halts, and shows the failure toast.
                mHandler.removeMessages(MSG_TIME_OUT);
                dismissLoadingDialog();
                mIsUpdating = false;
                dismissUpgradingDialog();

                RobotToast.getInstance(mContext).show(getString(R.string.setting_upgrade_failed));
            }

        } catch (Exception e) {
            Log.e(TAG, "getDeviceInfoResponseJava: --  "+e);
        }
    }

    private void setAutoInstallResponseJava(String strResponse) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            int result = jsonObject.get("result").getAsInt();
            // Only success closes the loading dialog and reads device info again; that reply then
            // sets the switch.
            if (result==0){
                dismissLoadingDialog();
                RobotApplication.getMasterRequest().getDeviceInfo(AppCache.did);
            }
        } catch (Exception e) {
            Log.e(TAG, "setAutoInstallResponseJava: "+e);
        }
    }

    private void getDeviceInfoResponseJava(String strResponse) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(strResponse).getAsJsonObject();
            final int auto_upgrade = jsonObject.get("auto_upgrade").getAsInt();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // auto_upgrade 1 checks the switch and any other value unchecks it; the value
                    // is cached, and the upgrade dialog is closed after any parsed reply.
                    if (auto_upgrade==1){
                        mAutoUpgradeSwitch.setChecked(true);
                    }else {
                        mAutoUpgradeSwitch.setChecked(false);
                    }
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "autoUpgrade", auto_upgrade);

                }
            });
            dismissUpgradingDialog();
        } catch (Exception e) {
            Log.e(TAG, "getDeviceInfoResponseJava: --  "+e);
        }
    }
}
