/*
 * Shows a static connection-help screen and defines the DeviceType integer codes that the other
 * device screens pass in intent extras.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;

public class ActivityConfigHelp extends BaseActivity {

    /**
     * Codes are not contiguous (9, 24, 30, 13 after 1 to 8), and receivers compare them by value,
     * so changing one changes what every screen sees.
     */
    public static final int DEVICE_TYPE_200A = 1;
    public static final int DEVICE_TYPE_200A2 = 2;
    public static final int DEVICE_TYPE_200S = 3;
    public static final int DEVICE_TYPE_200G = 4;
    public static final int DEVICE_TYPE_200V = 5;
    public static final int DEVICE_TYPE_300 = 6;
    public static final int DEVICE_TYPE_300S = 7;
    public static final int DEVICE_TYPE_300V = 8;
    public static final int DEVICE_TYPE_260 = 9;
    public static final int DEVICE_TYPE_350 = 24;
    public static final int DEVICE_TYPE_400 = 30;
    public static final int DEVICE_TYPE_200GD = 13;


    @Override
    protected void initViews() {

        setStatusBarColor(getResources().getColor(R.color.theme_white));
        setContentView(R.layout.activity_config_help);
        setTitleName(R.string.device_connect_help);

    }

    /**
     * Clicks on this screen are ignored.
     */
    @Override
    public void onClick(View view) {

    }
}
