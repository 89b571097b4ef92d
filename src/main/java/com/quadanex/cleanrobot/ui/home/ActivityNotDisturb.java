/*
 * Lets the user view and change the robot's quiet hours. initViews fills the three fields from the
 * local cache so the screen shows values at once, and onResume then asks the robot for the real
 * setting behind a loading dialog. A tap on the switch row or a time row only sends a request. The
 * fields change only when a get_quiet_time push arrives, and that push is asked for again after
 * every set_quiet_time reply. Then the fields, the cache and the views are all overwritten
 * together, so the screen always shows what the robot reported last.
 */
package com.quadanex.cleanrobot.ui.home;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.robotsdk.conn.req.DeviceCtrl;
import com.quadanex.robotsdk.conn.rsp.CommPush;
import com.mivevo.utils.LogUtils;

/**
 * Quiet hours: on/off and the start and end times (minutes since midnight), read with
 * get_quiet_time and sent with set_quiet_time. Replies are cached under cleanRobot quietEnable,
 * quietStart and quietEnd, which the settings screen shows.
 */
public class ActivityNotDisturb extends BaseActivity {

    private static final String TAG = "Robot/ActivityNotDisturb";

    private RelativeLayout mSwitchLayout;
    private RelativeLayout mStartLayout;
    private RelativeLayout mEndLayout;
    private Switch mQuietSwitch;
    private TextView mStartText;
    private TextView mEndText;

    /**
     * 1 means quiet hours are on; updateView shows any other value as off.
     */
    private int mQuietEnable;
    /**
     * Minutes since midnight, so the default 22 * 60 = 1320 stands for 22:00.
     */
    private int mQuietStart;
    /**
     * Minutes since midnight; the default 7 * 60 = 420 stands for 07:00, so the quiet period runs
     * past midnight.
     */
    private int mQuietEnd;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_not_disturb);
        setTitleName(R.string.setting_quiet_disturb);
        mSwitchLayout = findViewById(R.id.not_disturb_switch_layout);
        mStartLayout = findViewById(R.id.not_disturb_start_layout);
        mEndLayout = findViewById(R.id.not_disturb_end_layout);
        mQuietSwitch = findViewById(R.id.not_disturb_switch);
        mStartText = findViewById(R.id.not_disturb_start_text);
        mEndText = findViewById(R.id.not_disturb_end_text);
        // Same defaults as the settings screen: on, 22:00 to 07:00.
        mQuietEnable = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietEnable", 1);
        mQuietStart = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietStart", 22 * 60);
        mQuietEnd = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietEnd", 7 * 60);
        // Shows the cached values until the robot's answer replaces them.
        updateView();
    }

    @Override
    protected void setListeners() {
        mSwitchLayout.setOnClickListener(this);
        mStartLayout.setOnClickListener(this);
        mEndLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTimeOutLoadingDialog();
        // The answer comes back as a get_quiet_time push, handled in onPushMessage.
        RobotApplication.getMasterRequest().getQuietMode(AppCache.did);
    }

    private void updateView() {
        mQuietSwitch.setChecked(mQuietEnable == 1);
        // Splits minutes into hour and minute for display, for example 1320 gives 22 and 0, and
        // 420 gives 7 and 0.
        mStartText.setText(Utils.getFormatTime(this, mQuietStart / 60, mQuietStart % 60));
        mEndText.setText(Utils.getFormatTime(this, mQuietEnd / 60, mQuietEnd % 60));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_disturb_switch_layout:
                // Sends the flipped flag with the unchanged times. The switch's checked state is
                // set only in updateView, so it follows the robot's reply rather than the tap.
                setQuietMode(mQuietEnable != 1, mQuietStart, mQuietEnd);
                break;
            case R.id.not_disturb_start_layout:
                showSetTimeDialog(true);
                break;
            case R.id.not_disturb_end_layout:
                showSetTimeDialog(false);
                break;
        }
    }

    /**
     * As on the settings screen, a new time is always sent with quiet hours switched on.
     */
    private void showSetTimeDialog(boolean isStart) {
        // The picker opens at the stored time, for example 420 opens at 7:00.
        int time = isStart ? mQuietStart : mQuietEnd;
        new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            if (isStart) {
                // A pick of 23:30 is sent as 23 * 60 + 30 = 1410, and the end keeps its current
                // field value.
                setQuietMode(true, hourOfDay * 60 + minute, mQuietEnd);
            } else {
                setQuietMode(true, mQuietStart, hourOfDay * 60 + minute);
            }
        }, time / 60, time % 60, DateFormat.is24HourFormat(this)).show();
    }

    private void setQuietMode(boolean enable, int start, int end) {
        showTimeOutLoadingDialog();
        // The device answers with a set_quiet_time push; the times are then read back.
        RobotApplication.getMasterRequest().setQuietMode(AppCache.did, enable, start, end);
    }

    @Override
    public void onPushMessage(String method, String json) {
        super.onPushMessage(method, json);
        LogUtils.i(TAG, "onPushMessage: " + method + " , " + json);
        if (TextUtils.equals(method, "get_quiet_time")) {
            // These handlers touch views, so parsing and updating are moved to the UI thread.
            runOnUiThread(() -> getQuietTimeResponseJava(json));
        } else if (TextUtils.equals(method, "set_quiet_time")) {
            runOnUiThread(() -> {
                // A non-zero result only adds a failure toast; the setting is read back in either
                // case, so the screen matches the robot.
                if (new Gson().fromJson(json, CommPush.class).getResult() != 0) {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
                RobotApplication.getMasterRequest().getQuietMode(AppCache.did);
            });
        }
    }

    private void getQuietTimeResponseJava(String json) {
        dismissLoadingDialog();
        // The push body is read as DeviceCtrl.DataBean; its is_open, begin_time and end_time
        // values replace the three fields.
        DeviceCtrl.DataBean quietTime = new Gson().fromJson(json, DeviceCtrl.DataBean.class);
        mQuietEnable = quietTime.getIs_open();
        mQuietStart = quietTime.getBegin_time();
        mQuietEnd = quietTime.getEnd_time();
        // Stored under the same keys initViews reads, so the next opening starts from the robot's
        // last answer.
        SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "quietEnable", mQuietEnable);
        SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "quietStart", mQuietStart);
        SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "quietEnd", mQuietEnd);
        updateView();
    }
}
