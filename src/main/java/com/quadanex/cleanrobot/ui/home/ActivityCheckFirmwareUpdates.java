/*
 * Shows the robot's current firmware version and, when a cached flag says a newer one exists, lets
 * the user start an upgrade and then waits for it to finish. Confirming the upgrade sets
 * mIsUpdating, shows a blocking dialog and sends upgradeDevice. The "ctrlUpgrade" push reply
 * either ends the upgrade as failed or, after 30 s, starts a once-per-second device-list poll
 * through mHandler. Each device-list reply is checked for this robot being online again, which
 * ends the upgrade and returns to the device list. mIsUpdating is the shared gate: the poll, the
 * push handler and the list handler all do nothing once it is false.
 */
package com.quadanex.cleanrobot.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.dialog.RobotDialogThree;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.LogUtils;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.rsp.DeviceInfo;
import com.quadanex.robotsdk.conn.rsp.DeviceInfoList;

public class ActivityCheckFirmwareUpdates extends BaseActivity{
	private static String  TAG = "ActivityCheckFirmwareUpdates";
	/**
	 * What code of the poll message; code 0 is the upgrade-failure message.
	 */
	private static final int MSG_GET_USER_BIND = 3;
	private TextView mTvFirmwareVersion;
	private TextView backFirmware;
	private TextView upgradeImmediately;
	private ImageView titleBack;
	private TextView titleName;
	private Dialog mUpgradingDialog;
	/**
	 * True from the confirm tap until the upgrade succeeds or fails.
	 */
	private boolean mIsUpdating;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds it, here the main
	 * thread, so its cases may touch views and dialogs directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:// 升级失败
					// Failure path: clearing the gate first makes any pending poll or late reply
					// do nothing.
					mIsUpdating = false;
					dismissUpgradingDialog();
					RobotToast.getInstance(mContext).show(getString(R.string.setting_upgrade_failed));
					break;
				case MSG_GET_USER_BIND:
					if(mIsUpdating){
						// 升级中，每秒检查设备状态
						getDeviceListJava();
						// Removing any pending poll before posting keeps at most one in the queue,
						// so repeated triggers never make the poll run faster than once a second.
						if(hasMessages(MSG_GET_USER_BIND)){
							removeMessages(MSG_GET_USER_BIND);
						}
						sendEmptyMessageDelayed(MSG_GET_USER_BIND,1000);
					}
					break;

				default:
					break;
			}
		}
	} ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_firmware);
		initData();
	}

	private void initData(){
		upgradeImmediately = findViewById(R.id.btn_upgrade_immediately);
		titleBack = findViewById(R.id.title_back);
		titleName = findViewById(R.id.title_name);
		backFirmware = findViewById(R.id.btn_back_firmware);
		mTvFirmwareVersion = findViewById(R.id.tv_firmware_version);
		Bundle bundle = getIntent().getExtras();
		if(null != bundle) {
			// Empty while the robot has not told its version (the settings screen passes null).
			String firmware = bundle.getString("Firmware", "");
			if (firmware.contains(".")) {
				String[] split = firmware.split("\\.");
				try {
					String firmwareStr = split[0] + "." + split[1] + "." + split[2];
					mTvFirmwareVersion.setText(getString(R.string.Current_version, firmwareStr));
				} catch (Exception e) {
					mTvFirmwareVersion.setText(getString(R.string.Current_version, firmware));
				}
			} else {
				mTvFirmwareVersion.setText(getString(R.string.Current_version, firmware));
			}
		}
		upgradeImmediately.setOnClickListener(this);
		backFirmware.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		titleName.setText(getString(R.string.checkFirmware));
		//无更新版本，隐藏升级按钮
		int newVersion = SharedPreferenceUtil.getFromCache(this,
				"cleanRobot", "newVersion", 0);
		LogUtils.d(TAG,"TTT_newVersion=="+newVersion);
		// A value of 1 means a newer version is known; any other value, including the default 0
		// when nothing was saved, hides the button.
		if(newVersion == 1){
			upgradeImmediately.setVisibility(View.VISIBLE);
		}else{
			upgradeImmediately.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_upgrade_immediately:
				upgradeSystem();
				break;
			case R.id.btn_back_firmware:
			case R.id.title_back:
				finish();
				break;
		}
	}

	@Override
	public void onPushMessage(String tag, String message) {
		super.onPushMessage(tag,message);
		Log.e(TAG, "onPushMessege: --->>tag ; "+tag+" , "+message );
		// Only the "ctrlUpgrade" tag carries the upgrade reply; other tags are handled by the base
		// class alone.
		if (TextUtils.equals(tag,"ctrlUpgrade")) {
			//升级
			upgradeDeviceResponseJava(message);

		}
	}

	@Override
	public void onResponse(int cmd, int result, String response) {
		super.onResponse(cmd, result, response);
		// Failed list requests are ignored, and the handler posts the next poll anyway, so another
		// request follows a second later. Parsing runs on the UI thread because it dismisses
		// dialogs and starts an activity.
		if (cmd == RobotNetWork.CMD_DEVICE_LIST && result == 0) {
			runOnUiThread(() -> getDeviceListResponse(response));
		}
	}

	/**
	 * The poll's device list: the robot listed online again ends the upgrade, back to the device
	 * list.
	 */
	private void getDeviceListResponse(String response) {
		if (!mIsUpdating)
			return;
		// Each listed device has its status parsed before the online check, and the match is
		// against AppCache.did.
		for (DeviceInfo info : new Gson().fromJson(response, DeviceInfoList.class).getResult()) {
			info.parseDeviceStatus();
			if (info.getRobotId() == AppCache.did && info.isOnline()) {
				mIsUpdating = false;
				dismissUpgradingDialog();
				RobotToast.getInstance(mContext).show(getString(R.string.setting_upgrade_success));
				Intent intent = new Intent(this, ActivityDeviceList.class);
				// CLEAR_TOP removes the screens above an existing device-list instance instead of
				// stacking a new one on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * 升级
	 */
	private void upgradeSystem() {
		int newVersion = SharedPreferenceUtil.getFromCache(this,
				"cleanRobot", "newVersion", 0);
		// The cached flag is read again on tap rather than trusting the button's visibility. If no
		// upgrade is pending, the toast shows the cached system version, and no toast appears when
		// none is saved.
		if (newVersion == 1) {
			//弹出升级提示
			showUpgradeSystemDialog();
		} else {
			String systemVersion = SharedPreferenceUtil.getFromCache(this,
					"cleanRobot", "systemVersion");
			if (!TextUtils.isEmpty(systemVersion)) {
				RobotToast.getInstance(mContext).show(
						systemVersion + getString(R.string.setting_the_latest_version));
			}
		}
	}

	/**
	 * 确认升级提示
	 */
	private void showUpgradeSystemDialog() {
		new RobotDialogThree(this).builder().setTitle(getString(R.string.note))
				.setMessage(getString(R.string.setting_upgrade_tip))
				.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialogReboot();
						// Set before the reply to upgradeDevice arrives, or upgradeDeviceResponseJava drops it.
						mIsUpdating = true;
						// The push reply closes this loading dialog in both outcomes.
						showTimeOutLoadingDialog();
						RobotApplication.getMasterRequest().upgradeDevice();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	/**
	 * 显示正在重启提示dialog
	 */
	private void showDialogReboot() {
		// Built once and reused until dismissUpgradingDialog nulls it. It is not cancelable, so
		// the user cannot back out while the robot updates.
		if (mUpgradingDialog == null) {
			mUpgradingDialog = new Dialog(this);
			mUpgradingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
			mUpgradingDialog.setContentView(dialogView);
			mUpgradingDialog.setCancelable(false);
		}
		if (!mUpgradingDialog.isShowing())
			mUpgradingDialog.show();
	}

	/**
	 * 处理升级响应
	 */
	private void upgradeDeviceResponseJava(String message) {
		if (!mIsUpdating)
			return;
		try {
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObject = jsonParser.parse(message).getAsJsonObject();
			// A result of 0 means the robot accepted the upgrade. The cached flag is cleared at
			// once, so reopening this screen hides the upgrade button.
			if (jsonObject.get("result").getAsInt()== 0) {
				//升级开始
				SharedPreferenceUtil.saveToCache(mContext, "cleanRobot",
						"newVersion", 0);
				// Drops any pending failure message so it cannot end an upgrade that has started.
				mHandler.removeMessages(0);
				dismissLoadingDialog();
				// 30秒后开始检查设备状态
				mHandler.sendEmptyMessageDelayed(MSG_GET_USER_BIND, 1000 * 30);
			} else {
				//升级失败
				mHandler.removeMessages(0);
				dismissLoadingDialog();
				mIsUpdating = false;
				dismissUpgradingDialog();
				RobotToast.getInstance(mContext).show(getString(R.string.setting_upgrade_failed));
			}
		} catch (Exception e) {
			// A reply that is not JSON, or that has no result, is only logged, and mIsUpdating and
			// both dialogs stay as they were.
			Log.e("ttt", "getDeviceInfo: --  "+e.toString() );
		}
	}


	@Override
	protected void onDestroy() {
		// The poll and the failure message go with the screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Posted to the UI thread so any thread can call it. The dismiss is skipped while the activity
	 * is finishing. Nulling the field makes the next showDialogReboot build a fresh dialog.
	 */
	private void dismissUpgradingDialog() {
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

}
