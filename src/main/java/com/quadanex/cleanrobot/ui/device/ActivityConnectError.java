/*
 * Error screen shown after a failed device connection: it posts a log-upload event, labels its
 * button and text link according to the connect mode it was given, and reopens the network-setup
 * tip with a chosen mode. The mode sent is decided by comparing the view's current label with a
 * string resource, not by the stored mode.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.robotsdk.conn.bean.LogMessage;

import org.greenrobot.eventbus.EventBus;

public class ActivityConnectError extends BaseActivity {

    private static final String TAG = "ActivityConnectError";

    private Button mButton;
    private TextView mTextView;

    private int mDeviceType;

    @Override
    protected void initViews() {

        setStatusBarColor(getResources().getColor(R.color.theme_white));
        setContentView(R.layout.activity_connect_error);

        setTitleName(getResources().getString(R.string.device_connect_error));

        // Posted each time the screen is initialized, before the intent is checked.
        EventBus.getDefault().post(new LogMessage("manual_upload_message", 3));

        mButton = findViewById(R.id.device_config_wifi_try_button);
        mTextView = findViewById(R.id.device_connect_manually_text);

        final Intent intent = getIntent();
        // Without an intent the labels keep their layout defaults and mDeviceType stays 0.
        if (intent == null) {
            return;
        }
        // A missing extra gives 0, which is forwarded as DeviceType 0 and not replaced by the tip
        // screen's 200A default.
        mDeviceType = intent.getIntExtra("connect_device_typw", 0);
        int mConnectMode = intent.getIntExtra("connect_mode", 0);
        // Mode 0 gets one pair of labels; any other value, not just 1, gets the other pair.
        if (mConnectMode == 0) {
            mButton.setText(getString(R.string.device_config_wifi_try));
            mTextView.setText(getString(R.string.device_connect_manually));
        } else {
            mButton.setText(getString(R.string.device_connect_manually_again));
            mTextView.setText(getString(R.string.device_connect_automatically));
        }

    }

    @Override
    protected void setListeners() {
        mButton.setOnClickListener(this);
        mTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.device_config_wifi_try_button) {
            // The button keeps the mode: started with 0 it sends 0, with any other mode it sends
            // 1.
            if (TextUtils.equals(mButton.getText(), getString(R.string.device_connect_manually_again))) {
                startConnectModeActivity(1);
            } else {
                startConnectModeActivity(0);
            }

        } else if (viewId == R.id.device_connect_manually_text) {
            // The text link switches the mode: started with 0 it sends 1, with any other mode it
            // sends 0.
            if (TextUtils.equals(mTextView.getText(), getString(R.string.device_connect_manually))) {
                startConnectModeActivity(1);
            } else {
                startConnectModeActivity(0);
            }

        }
    }


    private void startConnectModeActivity(int connectMode) {
        Intent intent = new Intent(mContext, ActivityConfigTip.class);
        // If ActivityConfigTip is already in the task, the activities above it are cleared when it
        // is reopened.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("connect_mode", connectMode);
        intent.putExtra("DeviceType", mDeviceType);
        startActivity(intent);
    }
}
