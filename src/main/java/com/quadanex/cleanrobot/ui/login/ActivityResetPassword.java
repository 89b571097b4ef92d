package com.quadanex.cleanrobot.ui.login;

import android.view.View;

import com.quadanex.cleanrobot.ui.BaseActivity;

/**
 * Named only in BaseActivity's list of screens that need no sign-in; nothing opens it.
 */
public class ActivityResetPassword extends BaseActivity {

    @Override
    public void onClick(View v) {

    }
}
