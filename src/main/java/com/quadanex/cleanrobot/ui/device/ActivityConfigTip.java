/*
 * Shows the network-setup tip for a device type and gates the Next button behind a check row the
 * user must tap. Next opens ActivityWifiConfig, forwarding the connect mode and device type
 * received from the previous screen. A countdown helper runs on a worker thread, updates a seconds
 * label once a second through the UI thread, and enables the check row when it reaches zero.
 * onDestroy interrupts that thread.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;

public class ActivityConfigTip extends BaseActivity {
    private static final String TAG = "ActivityConfigTip";
    /**
     * The loop counts 3, 2, 1, 0, giving four label updates about a second apart.
     */
    private static final int COUNT_DOWN_TIME = 3;

    private AppCompatImageView configImage;
    private ImageView mCheckImage;
    private RelativeLayout mCheckLayout;
    private Button mNextButton;
    private TextView mLightText;
    private Thread mCountDownThread;

    /**
     * Default 0 is kept when the launching intent carries no connect_mode; the value is passed on
     * unchanged.
     */
    private int mConnectMode = 0;

    private int deviceType;

    @Override
    protected void initViews() {

        setStatusBarColor(getResources().getColor(R.color.theme_white));

        setContentView(R.layout.activity_config_tip);
        setTitleName(R.string.device_config_network);

        mCheckImage = findViewById(R.id.config_check_image);
        mCheckLayout = findViewById(R.id.config_check_layout);
        mNextButton = findViewById(R.id.config_next_button);
        mLightText = findViewById(R.id.config_light_text);
        configImage = findViewById(R.id.config_image);

        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to DEVICE_TYPE_200A; a present extra of 0 is kept as 0.
            deviceType = intent.getIntExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_200A);
            mConnectMode = intent.getIntExtra("connect_mode", 0);


            // Only 200S swaps the picture; every other type keeps the layout's default image.
            if(deviceType==ActivityConfigHelp.DEVICE_TYPE_200S){
                configImage.setImageResource(R.mipmap.config_net_1_200s);
            }


        }

    }

    @Override
    protected void setListeners() {
        mNextButton.setOnClickListener(this);
        mCheckLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.config_check_layout) {
            mCheckImage.setImageResource(R.mipmap.icon_check);
            // Tapping the row only checks it and enables Next; there is no path here that unchecks
            // it.
            mNextButton.setEnabled(true);

        } else if (viewId == R.id.config_next_button) {
            Intent intent = new Intent(this, ActivityWifiConfig.class);
            intent.putExtra("connect_mode", mConnectMode);
            // The key is spelled connect_device_typw, and ActivityConnectError reads the same
            // spelling, so both must change together.
            intent.putExtra("connect_device_typw", deviceType);
            startActivity(intent);
        }
    }

    private void startCountDown() {
        mCountDownThread = new Thread() {
            @Override
            public void run() {
                for (int i = COUNT_DOWN_TIME; i >= 0; i--) {
                    updateView(i);
                    // An interrupt cuts the current sleep short and is caught here, after which
                    // the loop carries on with the next value.
                    try {
                        // 线程等待1秒钟
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mCountDownThread.start();
    }

    private void updateView(final int value) {
        // Called from the worker thread, so view changes are moved onto the UI thread.
        runOnUiThread(() -> {
            String tip = getString(R.string.device_config_light_tip);
            String time = " ( " + value + "s )";
            // With 3 seconds left unColorLen is the tip's length, so only the " ( 3s )" suffix is
            // colored black; at 0 it stays 0 and the whole text turns black.
            int unColorLen = 0;
            if (value == 0) {
                // The check row becomes tappable only when the count reaches zero.
                mCheckLayout.setEnabled(true);

            } else {
                unColorLen = tip.length();
            }
            SpannableString spannableString = new SpannableString(tip + time);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), unColorLen, (tip + time).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLightText.setText(spannableString);
        });
    }

    @Override
    protected void onDestroy() {
        if (mCountDownThread != null) {
            mCountDownThread.interrupt();
            mCountDownThread = null;
        }
        super.onDestroy();
    }
}
