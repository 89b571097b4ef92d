package com.quadanex.cleanrobot.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;

/**
 * User menu, opened by the device list for a result. Sign-out answers with result code 1, which
 * makes the device list open the login screen.
 */
public class ActivityMenu extends BaseActivity {

    private TextView mAboutText;
    private Button mLogoutButton;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_menu);
        setTitleName(R.string.menu_title);
        mAboutText = findViewById(R.id.menu_about_text);
        mLogoutButton = findViewById(R.id.menu_logout_button);
    }

    @Override
    protected void setListeners() {
        mAboutText.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_about_text:
                startActivity(new Intent(mContext, ActivityAbout.class));
                break;
            case R.id.menu_logout_button:
                // The saved token would sign the user in again at the next start, so it goes too.
                SharedPreferenceUtil.clearShareCache(mContext, "user_info");
                setResult(1);
                finish();
                break;
        }
    }
}
