package com.quadanex.cleanrobot.ui.device;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.NetworkUtil;

/**
 * Home Wi-Fi name and password for the robot. Next opens the pairing screen with them, the
 * phone's address and the connect mode and device type this screen was given.
 */
public class ActivityWifiConfig extends BaseActivity {

    private EditText mSsidEdit;
    private EditText mPasswordEdit;
    private Button mNextButton;
    private NetworkUtil mNetworkUtil;

    private int mConnectMode;
    private int mDeviceType;

    @Override
    protected void initViews() {
        setStatusBarColor(getResources().getColor(R.color.theme_white));
        setContentView(R.layout.activity_wifi_config);
        setTitleName(R.string.device_config_network);
        mSsidEdit = findViewById(R.id.wifi_config_ssid_edit);
        mPasswordEdit = findViewById(R.id.wifi_config_password_edit);
        mNextButton = findViewById(R.id.wifi_config_next_button);
        mNetworkUtil = new NetworkUtil(mContext);

        mConnectMode = getIntent().getIntExtra("connect_mode", 0);
        mDeviceType = getIntent().getIntExtra("connect_device_typw", 0);

        // Reading the Wi-Fi name here and scanning for the robot's hotspot on the pairing screen
        // both need the location permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(mSsidEdit.getText())) {
            mSsidEdit.setText(mNetworkUtil.getSSID());
        }
    }

    @Override
    protected void setListeners() {
        mNextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_config_next_button:
                Intent intent = new Intent(this, ActivityDeviceConnect200GD.class);
                intent.putExtra("ssid", mSsidEdit.getText().toString());
                intent.putExtra("password", mPasswordEdit.getText().toString());
                // getIPAddress reads the Wi-Fi info cached by the getSSID call in onResume.
                intent.putExtra("sLocalIp", NetworkUtil.intToIp(mNetworkUtil.getIPAddress()));
                intent.putExtra("connect_mode", mConnectMode);
                intent.putExtra("connect_device_typw", mDeviceType);
                startActivity(intent);
                break;
        }
    }
}
