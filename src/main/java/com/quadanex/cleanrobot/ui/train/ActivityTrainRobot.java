/*
 * Drives the manual-mode training screen, which sits on TrainRobotBaseActivity's handler, dialogs
 * and views. initData locks the device through the master request and waits up to 20 s. Server
 * push messages for this device are moved onto mHandler and come back in onPushMessageHandler.
 * There, a lock reply leads to a get_device_info reply. When the device's Wi-Fi SSID equals the
 * phone's, a TcpController link is opened to the device's IP on port 6888, and a mismatch shows a
 * same-network dialog. Data over that link arrives in onReceiveData: decoded frames go to
 * bitmapSurfaceView, text is handed on as handler message 4, and replies 2002 and 2004 switch the
 * photo and naming layouts. A status push with a work mode other than 2 ends the screen.
 */
package com.quadanex.cleanrobot.ui.train;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.ui.train.socket.OnAiConnectedListener;
import com.quadanex.cleanrobot.ui.train.socket.TcpController;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.LogUtils;
import com.quadanex.cleanrobot.utils.NetworkUtil;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.views.ImageToastAi;
import com.quadanex.robotsdk.conn.DeviceCurrentStatus;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.conn.listener.OnConnListener;
import com.quadanex.robotsdk.conn.rsp.GetDeviceInfo;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTrainRobot extends TrainRobotBaseActivity implements OnAiConnectedListener, OnConnListener {

    private RobotDialog sameNetworkDialog;


    @Override
    protected void initData(int id) {
        // Records in the appConfigue cache that the training screen has been entered.
        SharedPreferenceUtil.saveToCache(mContext,"appConfigue","firstTrainRobot",1);
        showTimeOutLoadingDialog(20*1000);
        // Message 401 is queued with the same 20 s delay as the loading dialog.
        mHandler.sendEmptyMessageDelayed(401, 20 * 1000);//获得设备20秒回调超时
        RobotApplication.getMasterRequest().lockAtDevice(AppCache.uid, AppCache.did, true);
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity here. It sets mManualCurrent
        // to MANUAL_EXIT and calls stopManualClean.
        mManualCurrent = ServiceProtocol.MANUAL_EXIT;
        stopManualClean();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sameNetworkDialog != null) {
            sameNetworkDialog.dismiss();
        }
    }

    @Override
    public void onPushMessage(String name, String data) {
        super.onPushMessage(name, data);
        try {
            JSONObject pushJsonObject = new JSONObject(data);
            int deviceId = pushJsonObject.getInt("did");
            if (deviceId != AppCache.did) {
                return;
            }
            MessageData messageData = new MessageData(name, data);
            Message message = mHandler.obtainMessage(102, messageData);
            mHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPushMessageHandler(String name, String response) {
        Gson gson = new Gson();
        // A push with an empty name is ignored.
        if (TextUtils.isEmpty(name)) {

        } else {
            switch (name) {
                case "status":
                case "get_status":
                    //status 和 get_status 的 Response是一样的
                    DeviceCurrentStatus currentStatus = gson.fromJson(response, DeviceCurrentStatus.class);
                    if (currentStatus == null) {
                        return;
                    }
                    try {
                        // Only work mode 2 keeps the screen open. For example, a status carrying
                        // mode 1 clears the connection listener and finishes the activity.
                        mWorkMode = currentStatus.getWorkMode();
                        if (mWorkMode != 2) {//退出手动
                            RobotApplication.getMasterRequest().setOnConnListener(null);
                            LogUtils.i(TAG, "syncDeviceStatus -> finish activity : " + mWorkMode);
                            finish();
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "syncDeviceStatus", e);
                    }
                    break;
                case "get_device_info":
                    try {
                        // The loading dialog is dismissed before parsing, so a bad reply still
                        // removes it. Exceptions in this branch are swallowed.
                        dismissLoadingDialog();
                        GetDeviceInfo getDeviceInfo = new Gson().fromJson(response, GetDeviceInfo.class);

                        if (getDeviceInfo == null) {
                            return;
                        }
                        LogUtils.d(TAG, "获得Wifi信息成功——DeviceSyncWlanInfo" + getDeviceInfo.toString());
                        String ssid = getDeviceInfo.getWifi_ssid();
                        // Nothing happens when either the device SSID or the phone SSID is empty.
                        if (!TextUtils.isEmpty(ssid)) {
                            NetworkUtil networkUtil = new NetworkUtil(mContext);
                            String mCurrentSsid = networkUtil.getSSID();
                            LogUtils.d(TAG, "获得Wifi信息成功——DeviceSyncWlanInfo，手机当前-GetDeviceSSIDIP->mCurrentSsid" + mCurrentSsid);
                            if (!TextUtils.isEmpty(mCurrentSsid)) {
                                if (ssid.equals(mCurrentSsid)) {
                                    String mDeviceIp = getDeviceInfo.getIpaddr();

                                    LogUtils.d(TAG, "获得Wifi信息成功——DeviceSyncWlanInfoIP" + mDeviceIp + "    port" + 6888);
                                    //连接返回的ip port
                                    if (tcpController == null) {
                                        TcpController.init(this, mDeviceIp, 6888);
                                        tcpController = TcpController.getInstance();
                                        tcpController.setOnConnectedListener(this);
                                        tcpController.start(this);
                                    } else if (!tcpController.isConnect()) {
                                        tcpController.setAddress(mDeviceIp, 6888);
                                        tcpController.start(this);
                                    }
                                    LogUtils.i(TAG, "GetDeviceSSIDIP->isConnect:" + tcpController.isConnect());
                                } else {
                                    showSameNetworkTripDialog();
                                }

                            }

                        }


                    } catch (Exception e) {
                    }

                    break;
                case "setTakePhoto"://调用拍照的回调
                    JsonElement photoConfigurationElement = new JsonParser().parse(response);
                    int code = photoConfigurationElement.getAsJsonObject().get("result").getAsInt();
                    // On result 0 the photo confirmation is shown on the UI thread and a new
                    // loading dialog opens before command 2003 is sent over the TCP link. Any
                    // other result only dismisses the loading dialog.
                    if (code == 0) {
                        runOnUiThread(() -> {
                            showKeyboard(imageNameEdit, false);
                            dismissLoadingDialog();
                            ImageToastAi toastAi = new ImageToastAi(ActivityTrainRobot.this);
                            toastAi.show();
                            showTimeOutLoadingDialog();
                            tcpController.sendRequestCMD(2003);
                        });

                    } else {
                        dismissLoadingDialog();
                    }
                    break;


                case "lock_device":
                    // This assumes the reply carries an integer "result" field.
                    JsonElement lockElement = new JsonParser().parse(response);
                    int result = lockElement.getAsJsonObject().get("result").getAsInt();
                    Log.i(TAG, "onMsgCallBack: ---- METHOD_LOCK_DEVICE>>>" + result);
                    // Result 0 schedules message 101 in 8 s. onConnected removes it, so it only
                    // fires if the TCP link is not up by then. Any non-zero result sends the lock
                    // request again a second later.
                    if (result == 0) {
                        mHandler.sendEmptyMessageDelayed(101, 8 * 1000);
                    } else {
                        mHandler.postDelayed(() -> RobotApplication.getMasterRequest().lockAtDevice(AppCache.uid, AppCache.did, true), 1000);
                    }

                    break;
            }
        }

    }


    @Override
    public void onConnected() {
        // The loading dialog opened in initData is also dismissed here.
        mHandler.removeMessages(101);
        dismissLoadingDialog();
        LogUtils.i(TAG, "GetDeviceSSIDIP->onConnected");
    }

    @Override
    public void onDisconnected() {
        // No reconnect is attempted here. A later get_device_info reply restarts the controller
        // when isConnect() is false.
        LogUtils.e(TAG, "GetDeviceSSIDIP->onDisconnected");
    }

    @Override
    public void onReceiveData(byte[] bytes, int cmd) {
        Log.i(TAG, "onReceiveData: " + cmd);
        if (cmd == 1002) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                LogUtils.e(TAG, "GetDeviceSSIDIP->bitmap:" + Arrays.toString(bytes));
                bitmapSurfaceView.setBitmap(bitmap);
            } else {
                LogUtils.e(TAG, "GetDeviceSSIDIP->bitmap:" + bitmap + Arrays.toString(bytes));
            }

        }//Ai识别结果
        if (cmd == 1003) {
            // The bytes are decoded with the platform default charset before being sent to
            // mHandler as message 4.
            String str = new String(bytes, 0, bytes.length);
            LogUtils.e(TAG, "GetDeviceSSIDIP->string:" + str);
            Message message = new Message();
            message.what = 4;
            message.obj = str;
            mHandler.sendMessage(message);

        }


        //camera
        if (cmd == 2002) {
            //cmd_device_acknowledge
            LogUtils.e(TAG, "GetDeviceSSIDIP->string:拍照回调" + cmd);
            runOnUiThread(() -> {
                dismissLoadingDialog();
                imageNameEdit.setText("");
                showNamePhotoLayout();
            });
        }
        //camera command_star_picture_recognition
        if (cmd == 2004) {//2004开始识别
            LogUtils.e(TAG, "GetDeviceSSIDIP->string:开始Ai识别" + cmd);
            // Recognition starts by showing the photo view, resetting mIsDeletePhotoTag and hiding
            // every step-three and step-four editing layout.
            runOnUiThread(() -> {
                dismissLoadingDialog();
                showTakePhoto();
                mIsDeletePhotoTag = false;
                edit_layout_three.setVisibility(View.GONE);
                stepFourBg.setVisibility(View.GONE);
                bgStepFourTop.setVisibility(View.GONE);
                mNameEditLayout.setVisibility(View.GONE);
                stepThreeBg.setVisibility(View.GONE);
                layoutEdit.setVisibility(View.GONE);
            });

        }
    }


    /**
     * One RobotDialog is built and reused. Its title, message and OK button are set again each
     * time it is shown, and nothing happens while it is already visible.
     */
    private void showSameNetworkTripDialog() {
        if (sameNetworkDialog == null) {
            sameNetworkDialog = new RobotDialog(this).builder();
        }
        if (!sameNetworkDialog.isShowing()) {
            sameNetworkDialog.setTitle(mContext.getString(R.string.note))
                    .setMessage(this.getResources().getString(R.string.ai_same_network_trip))
                    .setPositiveButton(mContext.getResources().getString(R.string.ok), v -> {
                        sameNetworkDialog.dismiss();
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked. Code 1 requests the location permission again, and
        // code 2 reopens the GPS settings. resultCode and data are ignored, and super is not
        // called.
        if (requestCode == 1) {
            requestLocationPermission();
        } else if (requestCode == 2) {
            openGPSSettings();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.i(TAG,"onRequest -> requestCode : "+requestCode+", permissions : "+ Arrays.toString(permissions)+", grantResults : "+Arrays.toString(grantResults));
        // Results only count for request 1 when the first permission matches PERMISSIONS[0], and
        // anything else shows the permission dialog. A denial also shows the permission dialog,
        // and a grant moves on to checkShowLoadFirstTrainRobot. An empty grantResults, as when the
        // request is interrupted, falls through to openGPSSettings.
        if(requestCode == 1 && permissions.length > 0 && TextUtils.equals(permissions[0],PERMISSIONS[0])){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                showPermissionDialog();
            } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                checkShowLoadFirstTrainRobot();
            } else {
                openGPSSettings();
            }
        } else {
            showPermissionDialog();
        }
    }




}
