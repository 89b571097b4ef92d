package com.quadanex.cleanrobot.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.ModeAdapter;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.bean.ModeInfo;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.NativeCallerImpl;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.cleanrobot.utils.WorkMode;
import com.mivevo.bean.CleanPlanInfo;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityHomeGD extends HomeBaseActivity
    implements GlobalView.RoomListener, OnConnectedListener, NetChangeBroadcast.NetEvent {

  private ImageView mMoreImage;
  private ImageView mRechargeImage;
  private ImageView mPlanImage;
  private ImageView mCleanImage;
  private ImageView mPowerModeImage;
  private ImageView mAreaImage;
  private ImageView mSpotImage;
  private ImageView mWallImage;
  private ImageView mAreaEditImage;
  private TextView mMoreText;
  private TextView mRechargeText;
  private TextView mPlanText;
  private TextView mCleanText;
  private TextView mPowerModeText;
  private LinearLayout mMoreLayout;
  private LinearLayout mRechargeLayout;
  private LinearLayout mPlanLayout;
  private LinearLayout mCleanLayout;
  private LinearLayout mPowerModeLayout;
  private RelativeLayout mRightControlLayout;
  private Dialog mPowerModeDialog;
  private SeekBar mPowerSeekBar;
  private SeekBar mWaterSeekBar;
  private List<ModeInfo> mPowerModeList;
  private List<ModeInfo> mWaterModeList;
  private Dialog mCleanModeDialog;
  private ModeAdapter mCleanModeAdapter;
  private int mQuietStartTime;
  private int mQuietEndTime;
  private int mPlayTextStatus;
  private boolean firstLoadAllMap;   //第一次获取全局地图标记
  private List<CleanPlanInfo.MapInfo> mMapList;   //存储当前清扫计划中的地图信息
  private Timer mGetMapTimer;
  private TimerTask mTask;
  private int mTimeCount;   //每次循环时拉图次数计数器
  private WeakHandler mHandler;
  private int mMobProgress;

  /**
   * Starts a repeating map pull on a Timer thread. Each tick posts message 9 to mHandler, so the
   * pull itself runs on the handler's thread. The interval is 60000 ms, or 5000 ms when
   * mapInfoOnly is true.
   */
  public void getGlobalMapData(int num, final boolean mapInfoOnly) {
    int progress = 60000;  //拉图间隔
    if (mapInfoOnly) {  //第一次进入
      progress = 5000;
    }
    // Cancelling first keeps only one pull loop alive, so repeated calls never stack timers.
    cancelGetMapTimer();     //启动循环拉图前 先取消后开启
    mGetMapTimer = new Timer();
    LogUtils.i("Robot/ActivityHomeGD", "---99-->getGlobalMapData 开始循环，间隔：" + progress);
    mTask = new TimerTask() {
      @Override
      public void run() {
        // The loop stops itself without sending a message only when firstLoadAllMap is set and the
        // work mode is neither AUTO nor DEFAULT.
        if (firstLoadAllMap && (RobotStatus.getInstance().workMode != WorkMode.AUTO
            && RobotStatus.getInstance().workMode != WorkMode.DEFAULT)) {
          //第一次进入，但当前设备工作状态不是自动模式，则不会拉图
          LogUtils.i("Robot/ActivityHomeGD", "---99-->第一次当前模式不用拉图" + RobotStatus.getInstance().workMode);
          cancelGetMapTimer();
        } else {
          Message message = mHandler.obtainMessage(9, mapInfoOnly);
          mHandler.sendMessage(message);
        }
      }
    };
    // A delay of 0 makes the first pull fire at once, then every interval after that.
    mGetMapTimer.schedule(mTask, 0, progress);
  }

  /**
   * Stops the pull loop. It can be called from inside the timer's own task.
   */
  public void cancelGetMapTimer() {
    Log.i("Robot/ActivityHomeGD", "---99-->取消拉图定时器");
    // Drops a pull already queued on the handler, so none runs after the loop is cancelled.
    mHandler.removeMessages(9);
    if (mGetMapTimer != null) {
      mGetMapTimer.cancel();
      mGetMapTimer = null;
      // The pull counter resets only when a timer was actually running.
      mTimeCount = 0;
    }
    if (mTask != null) {
      mTask = null;
    }
  }

  /**
   * Gives each map in mMapList the taskId of its clean record, then asks for a record image for
   * every map.
   */
  private void parseRecordInfo(JsonObject record) {
    LogUtils.i("Robot/ActivityHomeGD", "parseRecordInfo : " + record);
    List<HistoryInfo> historyList = new ArrayList<>();
    try {
      JsonArray array = record.getAsJsonArray("cleantask");
      if (array != null) {
        for (JsonElement element : array) {
          JsonObject jsonHistory = element.getAsJsonObject();
          HistoryInfo history = new Gson().fromJson(jsonHistory, HistoryInfo.class);
          // Records with map id 0 are ignored and never match a map.
          if (history.getMapId() == 0) {
            continue;
          }
          historyList.add(history);
        }
      }
    } catch (Exception e) {
      // A parse error ends the loop, but records added before it are still used.
      LogUtils.e("Robot/ActivityHomeGD", "query device clean info Exception : ", e);
    }
    // With no usable records, no image is requested and the view is not updated.
    if (historyList.isEmpty()) {
      return;
    }
    LogUtils.e("Robot/ActivityHomeGD", "parseRecordInfo list : " + historyList);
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
    if (mMapList != null && !mMapList.isEmpty()) {
      for (CleanPlanInfo.MapInfo map : mMapList) {
        // The taskId is narrowed to int for the native call.
        int taskId = (int) map.getTaskId();
        LogUtils.d("Robot/ActivityHomeGD", "get " + "History Map -> taskId : " + taskId);
        NativeCaller.GetdeviceCleanRecordImage(taskId);
      }
    }
    updateView();
  }

  /**
   * Full opacity marks the controls as usable. Both this and setButtonDisable hide the right
   * control panel.
   */
  private void setButtonEnable() {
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

  /**
   * Half opacity marks the controls as unusable.
   */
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

  /**
   * 0 shows start, 1 shows stop and 2 shows pause. Any other value is still stored in
   * mPlayTextStatus but leaves the button as it was.
   */
  private void setPlayButton(int statusText) {
    mPlayTextStatus = statusText;
    switch (statusText) {
      case 0:
        mCleanImage.setImageResource(R.drawable.home_start_gray);
        mCleanText.setText(getString(R.string.home_status_start));
        break;

      case 1:
        mCleanImage.setImageResource(R.drawable.home_stop);
        mCleanText.setText(getString(R.string.home_status_stop));
        break;

      case 2:
        mCleanImage.setImageResource(R.drawable.home_stop);
        mCleanText.setText(getString(R.string.home_status_pause));
        break;

      default:
        break;
    }
  }

  /**
   * true dims the recharge button and makes it unclickable. false restores it.
   */
  private void setChargeButton(boolean go) {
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

  /**
   * 0 shows recharge and 1 or 2 show cancel charge, both clickable. 3 shows recharge dimmed and
   * unclickable.
   */
  private void setChargeButton(int statusText) {
    switch (statusText) {
      case 0:
        mRechargeImage.setImageResource(R.drawable.home_charge);
        mRechargeText.setText(this.getString(R.string.home_status_recharge));
        mRechargeLayout.setClickable(true);
        mRechargeImage.setAlpha(1.0f);
        mRechargeText.setAlpha(1.0f);
        break;

      case 1:
      case 2:
        mRechargeImage.setImageResource(R.drawable.ic_home_charge_enable);
        mRechargeText.setText(this.getString(R.string.home_status_cancel_charge));
        mRechargeLayout.setClickable(true);
        mRechargeImage.setAlpha(1.0f);
        mRechargeText.setAlpha(1.0f);
        break;

      case 3:
        mRechargeImage.setImageResource(R.drawable.home_charge);
        mRechargeText.setText(this.getString(R.string.home_status_recharge));
        mRechargeLayout.setClickable(false);
        mRechargeImage.setAlpha(0.5f);
        mRechargeText.setAlpha(0.5f);
        break;

      case 4:
        // 4 resolves to 3 when chargeStatus is 1, otherwise to 0. It recurses only one level.
        setChargeButton(RobotStatus.getInstance().chargeStatus == 1 ? 3 : 0);
        break;

      default:
        break;
    }
  }

  /**
   * 3 and 4 disable the recharge button. 0, 1, 2 and 5 enable it. Other values leave it unchanged.
   */
  private void setStatusView(int status) {   //设置充电按钮状态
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
    // Parameters for command 3035 go in this order: on/off flag ("1" or "0"), quiet start time,
    // quiet end time.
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
    new RobotDialog(this).builder().setTitle(getString(R.string.note))
        .setMessage(getString(R.string.setting_firmware_upgrade_notice))
        .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The more dialog is closed before the settings screen opens with the update flag set.
            dismissMoreDialog();
            Intent intent = new Intent(ActivityHomeGD.this, ActivityDeviceSettingGD.class);
            intent.putExtra("update", true);
            startActivity(intent);
          }
        }).setNegativeButton(getString(R.string.cancel), null).show();
  }

  /**
   * Sizes the dialog window to the full display and anchors it at the bottom.
   */
  private void setMatchParent(Dialog mPowerModeDialog) {
    Display display = getWindowManager().getDefaultDisplay();
    Window window = mPowerModeDialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    window.setGravity(Gravity.BOTTOM);
    lp.width = display.getWidth();
    lp.height = display.getHeight();
    window.setAttributes(lp);
  }

  private void showPowerModeDialog() {

    // The dialog is built only once. Later calls reuse it and only refresh the seek bars.
    if (mPowerModeDialog == null) {
      LayoutInflater inflater = LayoutInflater.from(this);
      View view = inflater.inflate(R.layout.dialog_power_mode, null);
      mPowerSeekBar = (SeekBar) view.findViewById(R.id.plan_setting_power_seek_bar);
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
          // Suction levels are sent one above the bar position, e.g. position 0 sends 1 and
          // position 2 sends 3.
          setDevicePreferenceJava(1, seekBar.getProgress() + 1);
        }
      });

      mWaterSeekBar = (SeekBar) view.findViewById(R.id.plan_setting_water_seek_bar);
      mWaterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // With mop_type 0 the bar is pinned to the position saved when the drag started, if that
          // position is above 0, so dragging cannot change it.
          if (RobotStatus.getInstance().mop_type == 0 && mMobProgress > 0) {
            seekBar.setProgress(mMobProgress);
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          // With mop_type 0 no water level is sent. The drag shows a prompt to confirm the mop is
          // fitted.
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
          // Only a device with mop_type other than 0 sends a water level.
          if (RobotStatus.getInstance().mop_type != 0) {
            dismissPowerModeDialog();
            //进度加11后下发
            setDevicePreferenceJava(2, seekBar.getProgress() + 11);
          }
        }
      });
      mPowerModeDialog = new Dialog(this, R.style.AlertDialogStyle) {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
          // Any touch that reaches the dialog window, outside its content, closes it.
          dismissPowerModeDialog();
          return false;
        }
      };
      mPowerModeDialog.setContentView(view);
      mPowerModeDialog.setCanceledOnTouchOutside(true);
      mPowerModeDialog.setCancelable(true);
      setMatchParent(mPowerModeDialog);
    }
    // Each bar moves to the first enabled mode. If none is enabled, the bar keeps its last
    // position.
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
    // The dialog is not dismissed while the activity is finishing. The icon is reset either way.
    if (mPowerModeDialog != null && !isFinishing()) {
      mPowerModeDialog.dismiss();
    }
    mPowerModeImage.setImageResource(R.drawable.home_adjust);
  }

  private void showMoreDialog() {
    // Built once and reused. The grid adapter is refreshed on every call.
    if (mCleanModeDialog == null) {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      View view = inflater.inflate(R.layout.dialog_more, null);
      //根据机型设置弹窗高度
      LinearLayout linearLayout = view.findViewById(R.id.dialog_clean_mode_layout);
      android.view.ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
      // Device type 10 uses a different dialog height.
      layoutParams.height = AppCache.deviceType == 10
          ? getResources().getDimensionPixelOffset(R.dimen.dialog_more_height_2)
          : getResources().getDimensionPixelOffset(R.dimen.dialog_more_height);
      linearLayout.setLayoutParams(layoutParams);

      GridView gridView = (GridView) view.findViewById(R.id.dialog_clean_mode_grid_view);
      gridView.setAdapter(mCleanModeAdapter);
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
    mCleanModeAdapter.notifyDataSetChanged();
    // Avoids showing the dialog again while it is already visible.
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
}
