package com.quadanex.cleanrobot.ui.train;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.train.socket.TcpController;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.robotsdk.conn.ServiceProtocol;

import java.nio.charset.StandardCharsets;

/**
 * Base of the AI training screen: the layout and its steps (live camera, take a photo, name it),
 * the location permission the Wi-Fi check needs, and the handler that routes device pushes to
 * onPushMessageHandler. The subclass locks the device in initData and runs the training link.
 * <p>
 * Steps: "take photo" sends setTakePhoto to the robot; its reply makes the subclass send TCP 2003;
 * the robot's TCP 2002 opens the naming step; saving sends the name as TCP 2005 and waits for the
 * robot's TCP 2004, which brings back the "take photo" step.
 */
public abstract class TrainRobotBaseActivity extends BaseActivity {

    protected final String TAG = "Robot/" + getClass().getSimpleName();

    /**
     * The phone's Wi-Fi name, compared with the robot's, can only be read with this permission.
     */
    protected static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};


    /**
     * Sent to the robot (set_direct) by stopManualClean; 10 leaves manual mode.
     */
    protected int mManualCurrent;
    protected int mWorkMode;

    protected TcpController tcpController;

    protected BitmapSurfaceView bitmapSurfaceView;
    protected EditText imageNameEdit;
    protected boolean mIsDeletePhotoTag;

    private TextView mAiResultText;
    private View mTakePhotoButton;
    protected View stepThreeBg;
    protected View mNameEditLayout;
    protected View edit_layout_three;
    protected View layoutEdit;
    protected View stepFourBg;
    protected View bgStepFourTop;

    protected WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // AI recognition result text from the robot.
                    mAiResultText.setText((String) msg.obj);
                    break;
                case 101:
                    // The device is locked but the training link is still not up: ask the robot
                    // for its Wi-Fi name and address again (answered by the get_device_info push).
                    RobotApplication.getMasterRequest().getDeviceInfo(AppCache.did);
                    break;
                case 102: {
                    MessageData messageData = (MessageData) msg.obj;
                    onPushMessageHandler(messageData.name, messageData.data);
                    break;
                }
                case 401:
                    // No training link 20 s after entering (the loading dialog has timed out with
                    // its own toast): leave manual mode and the screen.
                    if (tcpController == null || !tcpController.isConnect()) {
                        mManualCurrent = ServiceProtocol.MANUAL_EXIT;
                        stopManualClean();
                        finish();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * A device push, as handed from onPushMessage to onPushMessageHandler through mHandler.
     */
    protected static class MessageData {
        public final String name;
        public final String data;

        public MessageData(String name, String data) {
            this.name = name;
            this.data = data;
        }
    }

    /**
     * Called once the location permission is granted and the first-time tip is closed.
     */
    protected abstract void initData(int id);

    /**
     * Handles a push for the current device, on the main thread.
     */
    protected abstract void onPushMessageHandler(String name, String response);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestLocationPermission();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_train_robot);
        bitmapSurfaceView = findViewById(R.id.train_bitmap_view);
        mAiResultText = findViewById(R.id.train_ai_result_text);
        mTakePhotoButton = findViewById(R.id.train_take_photo_button);
        stepThreeBg = findViewById(R.id.train_step_three_bg);
        mNameEditLayout = findViewById(R.id.train_name_edit_layout);
        edit_layout_three = findViewById(R.id.train_edit_layout_three);
        imageNameEdit = findViewById(R.id.train_image_name_edit);
        layoutEdit = findViewById(R.id.train_layout_edit);
        stepFourBg = findViewById(R.id.train_step_four_bg);
        bgStepFourTop = findViewById(R.id.train_step_four_top);
    }

    @Override
    protected void setListeners() {
        mTakePhotoButton.setOnClickListener(this);
        findViewById(R.id.train_save_name_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.train_take_photo_button:
                takePhoto();
                break;
            case R.id.train_save_name_button:
                saveName();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (tcpController != null) {
            tcpController.setOnConnectedListener(null);
            tcpController.stop();
        }
        super.onDestroy();
    }

    /**
     * Asks the robot (through the cloud) to take a photo; it answers with the setTakePhoto push.
     */
    private void takePhoto() {
        if (tcpController == null || !tcpController.isConnect()) {
            RobotToast.getInstance(mContext).show(getString(R.string.train_connect_time_out));
            return;
        }
        showTimeOutLoadingDialog();
        RobotApplication.getMasterRequest().setTakePhoto(AppCache.did);
    }

    /**
     * Sends the name of the photo just taken (TCP 2005) and waits for the robot's 2004.
     */
    private void saveName() {
        String name = imageNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            RobotToast.getInstance(mContext).show(getString(R.string.train_name_empty));
            return;
        }
        showKeyboard(imageNameEdit, false);
        stepThreeBg.setVisibility(View.GONE);
        mNameEditLayout.setVisibility(View.GONE);
        stepFourBg.setVisibility(View.VISIBLE);
        bgStepFourTop.setVisibility(View.VISIBLE);
        showTimeOutLoadingDialog();
        tcpController.sendRequestData(2005, name.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The naming step, shown once the robot has taken the photo (TCP 2002).
     */
    protected void showNamePhotoLayout() {
        mTakePhotoButton.setVisibility(View.GONE);
        stepThreeBg.setVisibility(View.VISIBLE);
        mNameEditLayout.setVisibility(View.VISIBLE);
        edit_layout_three.setVisibility(View.VISIBLE);
        layoutEdit.setVisibility(View.VISIBLE);
        imageNameEdit.requestFocus();
        showKeyboard(imageNameEdit, true);
    }

    /**
     * The "take photo" step.
     */
    protected void showTakePhoto() {
        mTakePhotoButton.setVisibility(View.VISIBLE);
    }

    protected void showKeyboard(View view, boolean show) {
        if (show) {
            showSoftInput(view);
        } else {
            hideSoftInput(view.getWindowToken());
        }
    }

    /**
     * Sends mManualCurrent to the robot as a manual-control command; the status push that follows
     * closes the screen when the robot leaves manual mode.
     */
    protected void stopManualClean() {
        RobotApplication.getMasterRequest().setCleanManualMode(AppCache.did, mManualCurrent);
    }

    /**
     * Request code 1; the subclass handles the result.
     */
    protected void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            checkShowLoadFirstTrainRobot();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    /**
     * With location turned on, asks for the permission again; otherwise opens the location
     * settings (request code 2).
     */
    protected void openGPSSettings() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestLocationPermission();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
        }
    }

    /**
     * The permission was denied: OK opens this app's settings (request code 1), Cancel leaves.
     */
    protected void showPermissionDialog() {
        new RobotDialog(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.train_permission_tip))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), v -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, 1);
                })
                .setNegativeButton(getString(R.string.cancel), v -> finish())
                .show();
    }

    /**
     * Shows the training tip before the first training (pref appConfigue/firstTrainRobot is set
     * by initData), then starts.
     */
    protected void checkShowLoadFirstTrainRobot() {
        int firstTrainRobot = SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "firstTrainRobot", 0);
        if (firstTrainRobot == 0) {
            new RobotDialog(this).builder().setTitle(getString(R.string.note))
                    .setMessage(getString(R.string.train_first_tip))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), v -> startTrain())
                    .show();
        } else {
            startTrain();
        }
    }

    /**
     * initData locks the device; the robot's Wi-Fi name and address (the get_device_info push)
     * let the subclass open the training link.
     */
    private void startTrain() {
        initData(AppCache.did);
        RobotApplication.getMasterRequest().getDeviceInfo(AppCache.did);
    }
}
