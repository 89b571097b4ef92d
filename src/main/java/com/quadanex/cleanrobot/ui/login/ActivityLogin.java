/*
 * Signs the user in. The button sends the trimmed account and the raw password through the master
 * request. The CMD_LOGIN reply is then handled on the main thread. Code 0 stores the user id and
 * token in user_info and the account in appConfigue, opens the device list and closes this screen;
 * any other outcome shows a failure toast.
 */
package com.quadanex.cleanrobot.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.rsp.LoginRsp;
import com.quadanex.robotsdk.utils.SharedPrefUtil;
import com.mivevo.utils.LogUtils;

/**
 * Sign-in with account and password. Reply 101 is stored as the splash stores a token login
 * (userId and token in user_info), then the device list opens.
 */
public class ActivityLogin extends BaseActivity {

    private static final String TAG = "Robot/ActivityLogin";

    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private Button mLoginButton;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login);
        mAccountEdit = findViewById(R.id.login_account_edit);
        mPasswordEdit = findViewById(R.id.login_password_edit);
        mLoginButton = findViewById(R.id.login_button);
        // The last signed-in account is offered again. BaseActivity sends it as the user name of
        // log uploads (appConfigue/mobile).
        String account = SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "mobile");
        mAccountEdit.setText(account);
    }

    @Override
    protected void setListeners() {
        mLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // dismissLoadingDialog in loginResponseJava closes this dialog once the login
                // reply arrives.
                showTimeOutLoadingDialog();
                // Only the account is trimmed; the password goes out exactly as typed, so leading
                // or trailing spaces count as part of it.
                RobotApplication.getMasterRequest().login(mAccountEdit.getText().toString().trim(),
                        mPasswordEdit.getText().toString());
                break;
        }
    }

    @Override
    public void onResponse(int cmd, int code, String response) {
        // super runs first so BaseActivity still sees every reply; only CMD_LOGIN is handled here
        // and other commands fall through the switch.
        super.onResponse(cmd, code, response);
        switch (cmd) {
            case RobotNetWork.CMD_LOGIN: //登录
                loginResponseJava(code, response);
                break;
        }
    }

    private void loginResponseJava(int code, String response) {
        // The dialog, the toast and the next screen are all touched on the main thread, whichever
        // thread delivers the reply.
        runOnUiThread(() -> {
            dismissLoadingDialog();
            try {
                // A nonzero code skips straight to the failure toast. A code-0 reply that cannot
                // be read, such as a null result object, throws, is logged and ends at the same
                // toast.
                if (code == 0) {
                    LoginRsp loginRsp = new Gson().fromJson(response, LoginRsp.class);
                    SharedPrefUtil.saveToCache(this, "user_info", "userId", loginRsp.getResult().getId());
                    SharedPrefUtil.saveToCache(this, "user_info", "token", loginRsp.getResult().getData().getAUTH());
                    // The account is saved trimmed, as it was sent, so the next initViews fills in
                    // the same text.
                    SharedPreferenceUtil.saveToCache(mContext, "appConfigue", "mobile", mAccountEdit.getText().toString().trim());
                    startActivity(new Intent(mContext, ActivityDeviceList.class));
                    // finish takes the login screen off the back stack, and return skips the
                    // failure toast.
                    finish();
                    return;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "loginResponseJava", e);
            }
            RobotToast.getInstance(mContext).show(getString(R.string.login_failed));
        });
    }
}
