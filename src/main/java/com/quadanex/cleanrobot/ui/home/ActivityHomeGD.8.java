package com.quadanex.cleanrobot.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.ModeInfo;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallerImpl;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.cleanrobot.utils.WorkMode;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * activity_home_gd 首页
 * mCurrentMode的值 2.点扫  11.普通 13.虚拟墙   15.螺旋 1.沿边  16.args_r  17.args_s 111.洗地
 */
public class ActivityHomeGD extends HomeBaseActivity implements NetChangeBroadcast.NetEvent, GlobalView.RoomListener ,OnConnectedListener{

    //电子围墙
    private RelativeLayout mWallLayout;
    //房间名标题
    private TextView mStatusText;
    //右侧控制面板
    private RelativeLayout mRightControlLayout;
    //手动模式下控制面板
    private LinearLayout mControlLayout;
    //命名区域、区域编辑、区域管理控制面板
    private RelativeLayout mAreaLayout;
    //点击点扫出现提示布局
    private RelativeLayout mSpotLayout;
    //电子围墙、区域清扫、区域编辑控制面板
    private RelativeLayout mAreaEditLayout;
    //添加图标
    private ImageView mAddImage;
    //编辑布局
    private LinearLayout mEditLayout;
    //模式接口数据，会用到数据集合中的一些对象
    private List<ModeInfo> mCleanModeList;
    //当前模式
    private int mCurrentMode;
    //清扫偏好
    private int mCleanPreference;
    //区域清扫标志 1 可用
    private int mAreaCleanFlag;
    //上一次故障码
    private int mPreFaultCode;
    //选择房间，缓存所选择房间
    private Set<Byte> mSelectRoomSet;
    //是否多次清扫
    private boolean mTwiceCleanMode;
    //当前地图ID
    private int mCurrentMapId;
    //开关按钮状态
    private int mPlayTextStatus;
    //打印日志信息
    private StringBuilder mLogText;
    //保存清扫模式在界面中对应的index
    private SparseIntArray mModeIndexMap;
    //是否显示清扫日志
    private boolean isOpenLog;
    //打印清扫任务日志
    private TextView mTvLogInfo;
    //线程通道
    private WeakHandler mHandler;
    /**
     * 设置页面标题
     *
     * @param mode 当前模式
     */
    private void setTitleModeText(int mode) {
        // Modes without a case leave the current title text unchanged.
        switch (mode) {
            case 1:
            case 17:
                mStatusText.setText(getString(R.string.home_mode_edge));
                break;
            case 13:
                mStatusText.setText(getString(R.string.home_mode_virtual_wall));
                break;
            case 10:
                mStatusText.setText(getString(R.string.home_mode_room_select));
                break;
            case 11:
                mStatusText.setText(getString(R.string.home_mode_auto));
                break;
            case 15:
                mStatusText.setText(getString(R.string.home_mode_spiral));
                break;
            case 2:
                mStatusText.setText(getString(R.string.home_mode_spot));
                break;
            case 16:
            case 111:
                mStatusText.setText(getString(R.string.home_mode_scrubbing));
                break;
            case 44:
                mStatusText.setText(getString(R.string.home_mode_area));
                break;
            default:
                break;
        }
    }

    private void showBackChargeDialog() {
        // No charge dialog is shown while the previous fault code is 2101, 2103, 2105 or 2106.
        if (mPreFaultCode != 2103
                && mPreFaultCode != 2105
                && mPreFaultCode != 2101
                && mPreFaultCode != 2106) {
            final boolean charge;
            String msg;
            // The message and the charge flag are fixed here, when the dialog is built.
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
                            // The work mode is read again at click time, not when the dialog was
                            // built. If the robot is going home or broken by then, the button
                            // pauses instead of using the captured charge flag.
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
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        // Sends native command 3008 with the device id and the charge flag as strings.
        params.add("" + AppCache.did);
        params.add("" + charge);
        NativeCallerImpl.getInstance().invokeNative(this, 3008, params);

    }

    /**
     * 双清扫开关
     * */
    private void clickTwiceButton() {
        // SparseIntArray.get returns 0 for a missing key. If mode 55 is not mapped, the enable
        // check reads list entry 0.
        if (mCleanModeList.get(mModeIndexMap.get(55)).isEnable()) {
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
        // mCleanPreference is set to 2 in both directions. The device preference sent is type 3
        // with 1 for repeat cleaning and 0 for single.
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
                        // Turning repeat cleaning off also stops the current task. Turning it on
                        // does not.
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
        // For modes outside this list, only mPlayTextStatus decides: 0 starts, 2 pauses, anything
        // else stops.
        if (mCurrentMode != 11 && mCurrentMode != 13 &&
                mCurrentMode != 2 && mCurrentMode != 111 &&
                mCurrentMode != 1 && mCurrentMode != 44) {
            if (mPlayTextStatus == 0) {
                startClean(ActivityHomeGD.this);
            } else if (mPlayTextStatus == 2) {
                pauseClean(ActivityHomeGD.this);
            } else {
                stopClean(ActivityHomeGD.this);
            }
        } else {
            // For the listed modes, the robot's own work mode wins. The order matters: showStart
            // is checked before hasNoPause, and hasNoPause before isCleaning. mPlayTextStatus is
            // used only when none of them applies.
            if (RobotStatus.getInstance().workMode.showStart()) {
                startClean(ActivityHomeGD.this);
            } else if (RobotStatus.getInstance().workMode.hasNoPause()) {
                stopClean(ActivityHomeGD.this);
            } else if (RobotStatus.getInstance().workMode.isCleaning()) {
                pauseClean(ActivityHomeGD.this);
            } else {
                if (mPlayTextStatus == 0) {
                    startClean(ActivityHomeGD.this);
                } else if (mPlayTextStatus == 2) {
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
        // The cached flag defaults to 1 when nothing is stored. Only an explicit 0 blocks room
        // selection.
        int historyMapEnable = (int) SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "historyMapEnable", 1);
        if (historyMapEnable == 0) {
            RobotToast.getInstance(mContext).show(getString(R.string.home_enable_memory_map_tip));
            return;
        }
        if (mAreaCleanFlag != 1) {//区域不可用
            RobotToast.getInstance(mContext).show(getString(R.string.home_complete_clean));
            return;
        }

        // A missing map id or an empty room cache only shows a loading dialog. Room select mode is
        // still entered.
        if (mCurrentMapId == 0 || mSelectRoomSet.size() < 1) {
            showTimeOutLoadingDialog();
        }

        mCurrentMode = 10;
        mAreaLayout.setVisibility(View.GONE);
        setTitleModeText(mCurrentMode);//页面标题
        // The selection is cleared after the mode switch, so every room selection starts empty.
        mSelectRoomSet.clear();
    }

    /**
     * 点击点扫/定点清扫，1.先设置模式，2.开启点扫
     */
    private void clickSpotCleanButton() {
        LogUtils.i("Robot/ActivityHomeGD", "clickSpotCleanButton");
        // Any running task is stopped first, so the spot start is not sent on top of another job.
        if (RobotStatus.getInstance().workMode != WorkMode.IDLE) {//需要停止主清扫功能
            stopClean(mContext);
        }
        // The mode must be 2 before startClean, so that it sends the spot clean type 4.
        mCurrentMode = 2;
        startClean(ActivityHomeGD.this);
        //设置点扫信号未回复
        RobotStatus.getInstance().workMode = WorkMode.DEFAULT;
        //显示点扫中
        showLoadingDialog();
        //10s后发送超时消息
        mHandler.sendEmptyMessageDelayed(0, 1000 * 10);
        setSpotDetectListener();
    }

    /**
     * 功能面板状态：编辑状态
     */
    private void showEditLayout() {
        mControlLayout.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.VISIBLE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.GONE);
        // Only modes 44 and 13 change the add icon, title and warning, using warn codes (9,2) and
        // (9,3). Other modes only swap panels here.
        if (mCurrentMode == 44) {
            //模式为区域清扫模式
            mAddImage.setImageResource(R.drawable.home_wall_add);
            mStatusText.setText(getString(R.string.home_title_area_edit));
            handleWarn(9, 2);
        } else if (mCurrentMode == 13) {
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
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        // This is the only panel state that shows the area edit panel.
        mAreaEditLayout.setVisibility(View.VISIBLE);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * 功能面板状态：房间选择面板状态
     */
    private void showRoomSelectWidget() {
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);
        // This is the only panel state that shows mAreaLayout.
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
        // The spot detect listener is registered again every time the spot panel is shown.
        setSpotDetectListener();

    }

    /**
     * 功能面板状态：无面板状态
     */
    private void showNoneWidget() {
        // This is the only state that hides the wall layout. It does not call setWallVisibility.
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
        // This matches the wall panel but leaves the warning state untouched, since there is no
        // handleWarn call.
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
            // Entries are inserted at position 0, so the newest log line is shown first.
            mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "开始清扫\n"));
        }
        LogUtils.i("Robot/ActivityHomeGD", "startClean -> mCurrentMode = " + mCurrentMode + ", RobotStatus.getInstance().workMode =" + RobotStatus.getInstance().workMode);
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("" + AppCache.did);
        params.add("" + 1);
        // Start uses action 1. Pause uses 2, stop uses 0 and fake pause uses 3. Modes 10, 16 and
        // 17 go through room cleaning with types 0, 1 and 2. Any mode without a case sends
        // nothing.
        switch (mCurrentMode) {
            case 11:// 普通
                setCleanModeJava(0, 1);
                break;
            case 1:// 沿边
                setCleanModeJava(1, 1);
                break;
            case 2:// 点扫
                setCleanModeJava(4, 1);
                break;
            case 111:// 洗地
                setCleanModeJava(2, 1);
                break;
            case 13:// 虚拟墙
                setCleanModeJava(0, 1);
                break;
            case 9:
                setCleanModeJava(8, 1);
                break;
            case 44://区域清扫
                setCleanModeJava(6, 1);
                break;
            case 10://房间选择
                setRoomClean(0, 1);
                break;
            case 15:// 螺旋
                setCleanModeJava(5, 1);
                break;
            case 16:
                setRoomClean(1, 1);
                break;
            case 17:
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

        // An empty selection only shows a toast and sends nothing. Callers in modes 10, 16 and 17
        // then have no effect.
        int roomLength = mSelectRoomSet.size();
        Log.i("Robot/ActivityHomeGD", "startClean:mSelectRoomSet " + mSelectRoomSet);
        if (roomLength < 1) {
            RobotToast.getInstance(ActivityHomeGD.this).show(getString(R.string.home_room_at_least));
            return;
        }
        byte[] selectRooms = new byte[roomLength];
        int i = 0;
        // Room ids are sent in the set's iteration order.
        for (Byte aSelectRoomSet : mSelectRoomSet) { //保存所选房间的id
            selectRooms[i++] = aSelectRoomSet;
        }
        Log.e("Robot/ActivityHomeGD", "startClean: CLEAN_MODE_ROOM  selectRooms "+ Arrays.toString(selectRooms));
        RobotApplication.getMasterRequest().setRoomClean(AppCache.did,cleanType, mode,selectRooms);
    }

    /**
     * 假暂停清扫
     *
     * @param context
     */
    private void pauseFakeClean(Context context) {
        LogUtils.i("Robot/ActivityHomeGD", "pauseFakeClean -> mCurrentMode : " + mCurrentMode + ", RobotStatus.getInstance().workMode : " + RobotStatus.getInstance().workMode);
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("" + AppCache.did);
        params.add("" + 3);
        switch (mCurrentMode) {
            case 2: //点扫
                setCleanModeJava(4, 3);
                break;
            case 11:
                setCleanModeJava(0, 3);
                break;
            case 1://沿边
                setCleanModeJava(1, 3);
                break;
            case 111://洗地
                setCleanModeJava(2, 3);
                break;
            case 44:
                setCleanModeJava(6, 3);
                break;
            // Only these modes fake-pause with action 3 through setCleanModeJava. All other modes
            // send native command 3010 with the device id and 3.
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
        LogUtils.i("Robot/ActivityHomeGD", "pauseClean -> mCurrentMode : " + mCurrentMode + ", RobotStatus.getInstance().workMode : " + RobotStatus.getInstance().workMode);
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("" + AppCache.did);
        params.add("" + 2);
        switch (mCurrentMode) {
            case 11: //普通
                // Normal mode also posts handler message 9 with false before the pause is sent.
                Message autoAdsorbMessage = mHandler.obtainMessage(9, false);
                mHandler.sendMessage(autoAdsorbMessage);
                setCleanModeJava(0, 2);

                break;
            case 2: //点扫
                setCleanModeJava(4, 2);
                break;
            case 10: //房间选择
                setRoomClean(0, 2);
                break;
            case 44: //区域清扫
                setCleanModeJava(6, 2);
                break;
            case 1: //沿边
                setCleanModeJava(1, 2);
                break;
            case 16: //来回清扫R
                setRoomClean(1, 2);
                break;
            case 17: //来回清扫S
                setRoomClean(2, 2);
                break;
            case 111: //洗地
                setCleanModeJava(2, 2);
                break;
            case 9:
                setCleanModeJava(8, 2);
                break;
            // Any mode without its own case pauses as clean type 0.
            default:
                setCleanModeJava(0, 2);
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
        LogUtils.i("Robot/ActivityHomeGD", "stopClean -> mCurrentMode : " + mCurrentMode + ", RobotStatus.getInstance().workMode : " + RobotStatus.getInstance().workMode);
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("" + AppCache.did);
        params.add("" + 0);
        // The room modes 10, 16 and 17 have no case here. They stop through the default type 0.
        switch (mCurrentMode) {
            case 11: //普通
                setCleanModeJava(0, 0);
                break;
            case 2: //点扫
                setCleanModeJava(4, 0);
                break;
            case 15: //螺旋
                setCleanModeJava(5, 0);
                break;
            case 44: //区域
                setCleanModeJava(6, 0);
                break;
            case 111: //洗地
                setCleanModeJava(2, 0);
                break;
            case 9:
                setCleanModeJava(8, 0);
                break;
            case 1: //沿边
                setCleanModeJava(1, 0);
                break;
            default:
                setCleanModeJava(0, 0);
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
                        stopClean(ActivityHomeGD.this);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * 图片裁切
     * files 顺序：x，y，宽，高
     *
     * @param files       裁切区域
     * @param source      原图
     * @param needRecycle 是否回收原图
     * @return 裁切后的正方形图片，失败时为null
     */
    public Bitmap ImageCrop(int[] files, Bitmap source, boolean needRecycle) {
        // Returns a square bitmap whose side is derived from files[2] and files[3]. files must
        // hold at least four values.
        Bitmap output = null;
        if (source == null) {
            return null;
        }
        int x = files[0];
        int y = files[1];
        int ww = files[2];
        int b = files[3];
        Log.e("Robot/ActivityHomeGD", "ImageCrop: " + x + " , " + y);
        int left;
        int top;
        int size;
        // The square side is the longer of width and height divided by 0.618, capped at the source
        // width only. Example: ww=100, b=60 gives size=(int)161.8=161 and offset=(161-100)/2=30.
        // That puts left at x-30 and top at y-131, so the box sits above y.
        if (ww > b) {//宽大于长
            size = (int) (ww / 0.618);
            if (size > source.getWidth()) {
                size = source.getWidth();
            }
            Log.i("Robot/ActivityHomeGD", "ImageCrop:  ww " + x +" ,w " + ww);
            int offset = (size - ww) / 2;
            left = x - offset;
            top = y - size + offset;
        } else {//长大于宽
            size = (int) (b / 0.618);
            if (size > source.getWidth()) {
                size = source.getWidth();
            }
            Log.i("Robot/ActivityHomeGD", "ImageCrop: ww "  + size +" ,***** " + b);
            int offset = (size - b) / 2;
            left = x - offset;
            top = y - size + offset;
        }
        Log.i("Robot/ActivityHomeGD", "ImageCrop: ```=== " + left + " , " + top);
        try {
            // A region that does not fit inside the source makes createBitmap throw. The exception
            // is caught, so output stays null and null is returned.
            output = Bitmap.createBitmap(source, left, top, size, size, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // createBitmap can hand back the source bitmap itself. The equals guard keeps that
        // returned bitmap from being recycled. When the crop failed, output is null and the source
        // is still recycled if needRecycle is set.
        if (needRecycle && !source.equals(output)) {
            if (!source.isRecycled()) {
                source.recycle();
            }
        }
        return output;
    }



}
