package com.quadanex.cleanrobot.ui.home;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.ui.train.ActivityTrainRobot;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.cleanrobot.utils.WorkMode;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;

/**
 * Home screen that turns robot work mode and warn codes into buttons, tip bars, the error card and
 * animations.
 */
public class ActivityHomeGD extends HomeBaseActivity implements NetChangeBroadcast.NetEvent, GlobalView.RoomListener, OnConnectedListener {


    private FrameLayout mHomeMapLayout;

    private LinearLayout mEditLayout;
    private RelativeLayout mHomeWarnLayout;
    private TextView mTvStatusTip;

    private RelativeLayout mErrorLayout;
    private TextView mErrorTitleText;
    private TextView mErrorSummeryText;
    private ImageView mErrorNextImage;

    private ImageView mLocationImage;
    private WeakHandler mHandler;

    private boolean mAreaEditMode;

    private boolean mTwiceCleanMode;
    private boolean mReLocalitionMode;
    private boolean mSelfCheckMode;
    private boolean mIsChargeFinished;

    private LottieAnimationView mIoConnect;

    // 当前的清扫模式
    private int mCurrentMode;
    private boolean isClickManualControl;
    private boolean isGoAIView;

    private ImageView mHomeWarnImage;
    private Button mHomeWarnButton;
    private RelativeLayout mNoMapLayout;

    private int mFaultCode;
    /**
     * Maps RobotStatus.workMode onto buttons, widgets and animation. mCurrentMode carries over
     * between calls, and some cases keep its earlier value (10, 13, 16, 17) instead of overwriting
     * it.
     */
    private void refreshWorkMode() {
        // Every pass first resets the map to visible and the no-map panel to hidden. Only
        // FIX_POINT, NAVIGATION and the CORNERS cases hide the map again, so those lines must come
        // after this reset.
        mNoMapLayout.setVisibility(View.GONE);
        mLocationImage.setVisibility(View.VISIBLE);
        mMapApi.setBackgroundNull();
        mHomeMapLayout.setVisibility(View.VISIBLE);
        switch (RobotStatus.getInstance().workMode) {
            case AUTO:
                // Mode 10 is kept and only the title text changes. Any other value becomes 11.
                if (mCurrentMode == 10) {
                    setTitleModeText(mCurrentMode);

                } else {
                    mCurrentMode = 11;
                    setCleanModeFlag(mCurrentMode);
                }
                setPlayButton(2);
                setChargeButton(0);
                showWallWidget();
                cancleCleanGif();
                break;
            case MANUAL:// 手动控制
                Log.i("info", "isClickManualControl==" + isClickManualControl);
                // Manual mode only changes the screen after a manual-control click set
                // isClickManualControl; otherwise it returns early, and the map layout stays
                // visible from the reset at the top.
                if (!isClickManualControl) {
                    return;
                }
                // The flag is cleared before a page opens, so later MANUAL status reports do not
                // open the control page again.
                isClickManualControl = false;
                mCurrentMode = 11;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(0);
                setChargeButton(4);

                // Pending messages with what 0 on mHandler are dropped before the loading dialog
                // is dismissed.
                mHandler.removeMessages(0);
                dismissLoadingDialog();
                // isGoAIView is one-shot: it picks the training page over manual control once,
                // then is cleared.
                if (isGoAIView) {
                    isGoAIView = false;
                    Intent intent = new Intent(this, ActivityTrainRobot.class);
                    startActivity(intent);
                } else {
                    // 进入手动控制页面
                    Intent intent = new Intent(ActivityHomeGD.this, ActivityManualControl.class);
                    // SINGLE_TOP reuses the manual control page if it is already on top, rather
                    // than stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(ActivityManualControl.CONTROL_VIEW, 4);
                    startActivity(intent);
                }
                cancleCleanGif();
                break;
            case AUTO_PAUSE:
                setPlayButton(0);
                setChargeButton(0);
                // Mode 13 keeps the edit layout while paused.
                if (mCurrentMode == 13) {
                    setCleanModeFlag(mCurrentMode);
                    showEditLayout();
                } else if (mCurrentMode == 10) {
                    setTitleModeText(mCurrentMode);
                } else {
                    mCurrentMode = 11;
                    setCleanModeFlag(mCurrentMode);
                    showAllWidget();
                }
                cancleCleanGif();
                break;
            case IDLE:// 空闲
                // Mode 10 is kept unchanged. Any other value becomes 11 and shows the room
                // selection widget.
                if (mCurrentMode == 10) {
                    mCurrentMode = 10;
                } else {
                    mCurrentMode = 11;
                    showAllWidget();
                    showRoomSelectWidget();
                }
                setCleanModeFlag(mCurrentMode);
                setPlayButton(0);
                setChargeButton(4);
                cancleCleanGif();
                break;
            case GO_HOME:// 回充
                setButtonDisable();
                setPlayButton(0);
                setChargeButton(1);
                showNoneWidget();
                startCleanGif("charge_gif");
                break;
            case FIX_POINT:// 定点清扫
            case NAVIGATION:
                mCurrentMode = 2;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(1);
                setChargeButton(0);
                showWallWidget();
                mNoMapLayout.setVisibility(View.VISIBLE);
                startCleanGif("point_gif");
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                break;
            case NAVIGATION_PAUSE:
                // With mode 13 only the edit layout is shown; the buttons keep their earlier
                // state.
                if (mCurrentMode == 13) {
                    showEditLayout();
                } else {
                    mCurrentMode = 2;
                    setCleanModeFlag(mCurrentMode);
                    setPlayButton(0);
                    setChargeButton(0);
                    showSpotWidget();
                }
                break;
            case GLOBAL_GO_HOME:// 全局清扫回充
                setButtonDisable();
                setPlayButton(0);
                setChargeButton(2);
                showNoneWidget();
                startCleanGif("charge_gif");

                break;
            case GLOBAL_BROKEN:
                setButtonDisable();
                // Unlike the other go-home cases, this sets status view 5 instead of the play
                // button.
                setStatusView(5);
                setChargeButton(2);
                showNoneWidget();
                startCleanGif("charge_gif");

                break;
            case NAVIGATION_GO_HOME:
            case FIX_POINT_GO_HOME:
                setButtonDisable();
                setPlayButton(0);
                setChargeButton(1);
                showNoneWidget();
                startCleanGif("charge_gif");

                break;
            case NAVIGATION_IDLE:
                mCurrentMode = 2;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(0);
                setChargeButton(4);
                showSpotWidget();
                break;

            case AREA_IDLE:
                mCurrentMode = 44;
                // mAreaEditMode is one-shot: it opens the edit layout once and is cleared.
                if (mAreaEditMode) {
                    mAreaEditMode = false;
                    showEditLayout();
                } else {
                    showAreaWidget();
                }
                setCleanModeFlag(mCurrentMode);
                setPlayButton(0);
                setChargeButton(4);
                break;
            case AREA_CLEAN:
                mCurrentMode = 44;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(2);
                setChargeButton(0);
                showAreaWidget();
                break;
            case AREA_PAUSE:
                if (mCurrentMode == 13) {
                    showEditLayout();
                } else if (mAreaEditMode) {
                    mAreaEditMode = false;
                    mCurrentMode = 44;
                    showEditLayout();
                } else {
                    mCurrentMode = 44;
                    showAreaWidget();
                }
                // The flag is always 44 here, even when mCurrentMode stays 13.
                setCleanModeFlag(44);
                setPlayButton(0);
                setChargeButton(0);
                break;

            case AREA_GO_HOME:
                mCurrentMode = 44;
                setButtonDisable();
                setCleanModeFlag(mCurrentMode);
                setPlayButton(0);
                setChargeButton(1);
                showNoneWidget();
                break;

            case AREA_BROKEN:
                mCurrentMode = 44;
                setButtonDisable();
                setCleanModeFlag(mCurrentMode);
                setPlayButton(1);
                setChargeButton(1);
                showNoneWidget();
                break;
            case SCREW_CLEAN:
                mCurrentMode = 15;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(1);
                setChargeButton(0);
                showNoneWidget();
                break;
            case SCREW_GO_HOME:
                mCurrentMode = 15;
                setButtonDisable();
                setCleanModeFlag(mCurrentMode);
                setPlayButton(0);
                setChargeButton(1);
                showNoneWidget();
                break;
            // Only the map visibility changes here; buttons and widgets keep their earlier state.
            case CORNERS_IDLE:
                mNoMapLayout.setVisibility(View.VISIBLE);
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                break;
            case CORNERS_CLEAN:
                // Mode 17 is kept in mCurrentMode, but the flag shown is always 1.
                if (mCurrentMode != 17) {
                    mCurrentMode = 1;
                }
                setCleanModeFlag(1);
                setPlayButton(1);
                setChargeButton(0);
                showWallWidget();
                mNoMapLayout.setVisibility(View.VISIBLE);
                startCleanGif("edge_gif");
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                break;
            case CORNERS_GO_HOME:
                mCurrentMode = 1;
                setButtonDisable();
                setCleanModeFlag(mCurrentMode);
                setPlayButton(0);
                setChargeButton(2);
                showNoneWidget();
                mNoMapLayout.setVisibility(View.VISIBLE);
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                startCleanGif("charge_gif");
                break;
            case CORNERS_PAUSE:
                if (mCurrentMode == 13) {
                    showEditLayout();
                } else if (mCurrentMode == 17) {
                    setCleanModeFlag(1);
                    setPlayButton(0);
                    setChargeButton(0);
                    showWallWidget();
                } else {
                    mCurrentMode = 1;
                    setCleanModeFlag(1);
                    setPlayButton(0);
                    setChargeButton(0);
                    showWallWidget();
                }
                startCleanGif("edge_gif");
                mNoMapLayout.setVisibility(View.VISIBLE);
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                break;
            case CORNERS_BROKEN:
                mCurrentMode = 1;
                setButtonDisable();
                setCleanModeFlag(1);
                setPlayButton(1);
                setChargeButton(2);
                showNoneWidget();
                mNoMapLayout.setVisibility(View.VISIBLE);
                mHomeMapLayout.setVisibility(View.GONE);
                mLocationImage.setVisibility(View.GONE);
                startCleanGif("charge_gif");
                break;
            case MOPPING_CLEAN:
                // Mode 16 is kept in mCurrentMode, but the flag shown is always 111.
                if (mCurrentMode != 16) {
                    mCurrentMode = 111;
                }
                setCleanModeFlag(111);
                setPlayButton(2);
                setChargeButton(0);
                showWallWidget();
                break;
            case MOPPING_PAUSE:
                if (mCurrentMode == 13) {
                    showEditLayout();
                } else if (mCurrentMode == 16) {
                    setCleanModeFlag(111);
                    setPlayButton(0);
                    setChargeButton(0);
                    showWallWidget();
                } else {
                    mCurrentMode = 111;
                    setCleanModeFlag(111);
                    setPlayButton(0);
                    setChargeButton(0);
                    showWallWidget();
                }
                break;
            case MOPPING_GO_HOME:
                mCurrentMode = 111;
                setButtonDisable();
                setCleanModeFlag(111);
                setPlayButton(0);
                setChargeButton(2);
                showWallWidget();
                break;
            case MOPPING_BROKEN:
                mCurrentMode = 111;
                setButtonDisable();
                setCleanModeFlag(111);
                setPlayButton(1);
                setChargeButton(2);
                showNoneWidget();
                break;

            default:
                break;
        }
    }

    private void handleWarn(int type, int code) {
        LogUtils.i("Robot/ActivityHomeGD", "handleWarn -> type : " + type + ", " + "  : " + code);
        // Hidden first so each call starts without the error card; only showExceptionTip shows it
        // again.
        mErrorLayout.setVisibility(View.GONE);// 默认不显示错误提示view
        // 编辑模式下状态栏只更新附加提示
        if (mEditLayout.getVisibility() == View.VISIBLE && type != 9
        ) {
            return;
        }
        // Code 0 under type 9 clears the tip only when it holds one of the two edit prompts that
        // showExtraTip sets. Other tips stay, and the method returns either way.
        if (type == 9 && code == 0) {
            if (TextUtils.equals(mTvStatusTip.getText(), getString(R.string.home_area_edit_tip))
            || TextUtils.equals(mTvStatusTip.getText(), getString(R.string.home_wall_edit_tip))) {
                mTvStatusTip.setText("");
                mHomeWarnLayout.setVisibility(View.GONE);
            }
            return;
        }

        // Code 0 clears the repeat-clean flag and the tip. setWallWidget redraws the work mode if
        // self-check or relocation mode was active.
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
            switch (type) {
                // Types 0 and 1 both show the exception card.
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
    /**
     * Each flag is cleared before refreshWorkMode runs. If both are set, the work mode is redrawn
     * twice.
     */
    private void setWallWidget() {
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
        // The code is stored before the switch, so startErrorActivity sends the last code
        // received, even one that shows nothing, such as 516 or an unlisted code.
        mFaultCode = code;
        String title = "";
        String summery = "";
        // Clickable state and the arrow are reset on every call, because codes 2003, 507, 511, 512
        // and 517 turn them off.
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
                // Code 518 shares its text with 502, but also re-enables the buttons and sets
                // charge button 3, as status 2101 does.
                setButtonEnable();
                setPlayButton(0);
                setChargeButton(3);
                break;
            case 520:
                title = getString(R.string.fault_title_520);
                summery = getString(R.string.fault_summery_520);
                break;
            case 521:
                // Codes 521 to 523 set the shared work mode to DEFAULT, so the next
                // refreshWorkMode falls to the default case and leaves widgets as they are.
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
        // Code 516 and unlisted codes leave both strings empty. The error card then stays hidden,
        // as handleWarn hid it.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(summery)) {
            return;
        }
        mErrorLayout.setVisibility(View.VISIBLE);
        mHomeWarnLayout.setVisibility(View.GONE);
        // Codes 2003, 507, 525 and 526 set only a title, so the summary line is hidden.
        if (TextUtils.isEmpty(summery)) {// 隐藏提示
            mErrorSummeryText.setVisibility(View.GONE);
        } else {
            mErrorSummeryText.setVisibility(View.VISIBLE);
        }
        mErrorTitleText.setText(title);
        mErrorSummeryText.setText(summery);

    }
    /**
     * Opens the error page for the last code stored by showExceptionTip.
     */
    private void startErrorActivity() {
        Intent intent = new Intent(mContext, ActivityError.class);
        intent.putExtra("faultCode", mFaultCode);
        startActivity(intent);
    }
    /**
     * 警告提示
     */
    private void showWarningTip(int code) {
        mHomeWarnLayout.setVisibility(View.VISIBLE);
        mHomeWarnImage.setVisibility(View.VISIBLE);
        mHomeWarnButton.setVisibility(View.GONE);
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.home_robot_warn));
        mHomeWarnImage.setImageResource(R.drawable.icon_warn);
        // Other codes show the warn layout but keep whatever text the tip already held.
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
        mHomeWarnLayout.setVisibility(View.VISIBLE);
        mHomeWarnImage.setVisibility(View.VISIBLE);
        mHomeWarnButton.setVisibility(View.GONE);
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.home_robot_tip));
        mHomeWarnImage.setImageResource(R.drawable.icon_success);
        // Any status tip stops the connecting animation that showExtraTip code 1 started.
        mIoConnect.setVisibility(View.GONE);
        mIoConnect.cancelAnimation();
        switch (code) {
            case 2103:// 正在充电
                mTvStatusTip.setText(getResources().getString(R.string.home_status_charging));
                // 2103 and 2105 toggle mIsChargeFinished, so the flag follows the last charge
                // status shown.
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
            case 2100:// 断点回充
                mTvStatusTip.setText(getString(R.string.fault_broken_go_home));
                // Only code 2100 shows the warn button, labelled end task. It also disables the
                // other buttons.
                mHomeWarnButton.setVisibility(View.VISIBLE);
                mHomeWarnButton.setText(getString(R.string.home_warn_end_task));
                mHomeWarnButton.requestFocus();
                setChargeButton(0);
                setButtonDisable();
                setPlayButton(0);
                break;
            case 2107:// 全局清扫，选择指定房间清扫
                setWallWidget();
                mTvStatusTip.setText(getString(R.string.fault_global_appoint_clean));
                break;
            case 2101:// 断点充电中
                mTvStatusTip.setText(getString(R.string.fault_broken_charing));
                setButtonEnable();
                setPlayButton(0);
                setChargeButton(3);
                break;
            case 2105:// 充电完成
                mTvStatusTip.setText(getResources().getString(R.string.fault_robot_chaging_finish));
                mIsChargeFinished = true;
                break;
            case 2108:// 重定位中
                // The flag is set before refreshWorkMode. A later code 0 or 2107 clears it through
                // setWallWidget and redraws the screen.
                mReLocalitionMode = true;
                refreshWorkMode();
                mTvStatusTip.setText(getString(R.string.fault_robot_relocalition_ing));
                break;
            case 2109:// 重扫中提示
                mTwiceCleanMode = true;
                mTvStatusTip.setText(getString(R.string.fault_robot_repeat_cleaning));
                break;
            case 2110:// 自检状态
                // Same pattern as 2108: the flag stays set until a code 0 or 2107 passes through
                // setWallWidget.
                mSelfCheckMode = true;
                refreshWorkMode();
                mTvStatusTip.setText(getString(R.string.fault_robot_self_checking));
                break;
            default:
                break;
        }
    }

    private void showExtraTip(int code) {
        mHomeWarnLayout.setVisibility(View.VISIBLE);
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.home_robot_tip));
        // Extra tips carry no icon. Codes 2 and 3 set the texts that handleWarn compares against
        // to clear them.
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
            // Other codes leave the text and the connecting animation as they were.
            default:
                break;
        }

    }

}
