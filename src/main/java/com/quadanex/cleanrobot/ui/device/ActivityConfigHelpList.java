/*
 * Lists device models; tapping a row stores that model's DeviceType code in an intent extra and
 * opens either the help screen or the network-setup tip screen. Which one is chosen depends on the
 * type extra the list was started with, read once in initViews.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.view.View;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;

public class ActivityConfigHelpList extends BaseActivity {

    /**
     * Intent extra key callers use to pick TYPE_ADD or TYPE_TRIP.
     */
    public static final String TYPE_EXTRA = "type_key";

    public static final int TYPE_ADD = 1;
    public static final int TYPE_TRIP = 2;

    /**
     * Starts as TYPE_ADD and is replaced in initViews by the extra, or by TYPE_ADD again when the
     * extra is absent.
     */
    private int type = 1;

    @Override
    protected void initViews() {

        setStatusBarColor(getResources().getColor(R.color.theme_white));

        setContentView(R.layout.activity_config_help_list);
        setTitleName(R.string.device_connect_device_type);

        type = getIntent().getIntExtra(TYPE_EXTRA, TYPE_ADD);

        // Every row listed here must also be matched in onClick, or its tap opens the next screen
        // with no DeviceType extra.
        findViewById(R.id.help_200a_layout).setOnClickListener(this);
        findViewById(R.id.help_200a2_layout).setOnClickListener(this);
        findViewById(R.id.help_200s_layout).setOnClickListener(this);
        findViewById(R.id.help_200g_layout).setOnClickListener(this);
        findViewById(R.id.help_200v_layout).setOnClickListener(this);
        findViewById(R.id.help_260_layout).setOnClickListener(this);
        findViewById(R.id.help_300_layout).setOnClickListener(this);
        findViewById(R.id.help_300s_layout).setOnClickListener(this);
        findViewById(R.id.help_300v_layout).setOnClickListener(this);
        findViewById(R.id.help_350_layout).setOnClickListener(this);
        findViewById(R.id.help_400_layout).setOnClickListener(this);
        findViewById(R.id.rl_200_gd_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        // Only TYPE_TRIP opens the help screen; TYPE_ADD or any other value opens
        // ActivityConfigTip.
        if (type == ActivityConfigHelpList.TYPE_TRIP) {
            intent = new Intent(this, ActivityConfigHelp.class);
        } else {
            intent = new Intent(this, ActivityConfigTip.class);
        }

        // The tests are separate ifs, not else-if, so every one is checked; each id matches at
        // most one value. help_260_layout is tested twice and both write the same code, so the
        // second put leaves the extra unchanged.
        int viewId = view.getId();
        if (viewId == R.id.help_200a_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_200A);

        }

        if (viewId == R.id.help_200a2_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_200A2);

        }

        if (viewId == R.id.help_200s_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_200S);

        }

        if (viewId == R.id.help_200g_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_200G);

        }

        if (viewId == R.id.help_200v_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_200V);

        }

        if (viewId == R.id.help_260_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_260);

        }

        if (viewId == R.id.help_300_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_300);

        }

        if (viewId == R.id.help_300s_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_300S);

        }

        if (viewId == R.id.help_300v_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_300V);

        }
        if (viewId == R.id.help_260_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_260);

        }
        if (viewId == R.id.help_350_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_350);

        }
        if (viewId == R.id.help_400_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_400);

        }

        if (viewId == R.id.rl_200_gd_layout) {
            intent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_200GD);
        }

        // The activity starts even if no id matched; ActivityConfigTip then falls back to
        // DEVICE_TYPE_200A because the extra is absent.
        startActivity(intent);
    }
}
