/*
 * Shows the installed version name and lets the user start a log upload. The button only posts a
 * LogMessage on the default EventBus and toasts that the upload has started; the upload itself
 * runs wherever that event is handled.
 */
package com.quadanex.cleanrobot.ui.user;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.robotsdk.conn.bean.LogMessage;
import com.mivevo.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * App version and the manual log upload, which BaseActivity runs for this screen on
 * "manual_upload_message".
 */
public class ActivityAbout extends BaseActivity {

    private static final String TAG = "Robot/ActivityAbout";

    private TextView mVersionText;
    private Button mUploadButton;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_about);
        setTitleName(R.string.menu_about);
        mVersionText = findViewById(R.id.about_version_text);
        mUploadButton = findViewById(R.id.about_upload_log_button);
        try {
            // Reads the versionName of this app's own package. A NameNotFoundException is only
            // logged, leaving the version text as the layout sets it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mVersionText.setText(getString(R.string.Current_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getPackageInfo", e);
        }
    }

    @Override
    protected void setListeners() {
        mUploadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_upload_log_button:
                // Posting does not wait, so the toast reports that the upload started, not that it
                // finished, and each further tap posts another event.
                EventBus.getDefault().post(new LogMessage("manual_upload_message", 1));
                RobotToast.getInstance(mContext).show(getString(R.string.about_upload_log_started));
                break;
        }
    }
}
