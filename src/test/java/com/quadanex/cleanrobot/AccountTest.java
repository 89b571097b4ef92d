package com.quadanex.cleanrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.user.ActivityAbout;
import com.quadanex.cleanrobot.ui.user.ActivityMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AccountTest extends JobTest {

    private ActivityLogin signIn(String password) throws InterruptedException {
        ActivityLogin login = waitFor(ActivityLogin.class, 10_000);
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(user.account);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        launch();
        ActivityLogin login = signIn("wrong");
        assertTrue(host.runUntil(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.current() == login);

        signIn("secret1");
        waitFor(ActivityDeviceList.class, 5000);
        SharedPreferences userInfo = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertEquals(user.token, userInfo.getString("token", null));
        assertEquals(user.id, userInfo.getInt("userId", -1));
    }

    private void signInElsewhere() throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(cloud.getUrl() + "/sweeper-app-user/auth/login")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"account\":\"" + user.account + "\",\"password\":\"secret1\"}")).build()).execute()) {
            assertTrue(response.isSuccessful());
        }
    }

    private void kickOutDialogSendsToLogin(Activity screen) throws InterruptedException {
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.login_kick_out),
                ((TextView) dialog.findViewById(R.id.robot_dialog_message)).getText().toString());
        dialog.findViewById(R.id.robot_dialog_positive).performClick();
        waitFor(ActivityLogin.class, 5000);
    }

    @Test
    public void theKickOutPushSignsInAgainAndATokenTakenElsewhereEndsAtLogin() throws Exception {
        cloud.addRobot(3001, "SN3001", "Kitchen", user.id);
        ActivityDeviceList list = openDeviceList();
        // past the list's first 3 s, when it may ask again by itself: only the push acts below
        host.run(3500);
        // the token still holds: the app stays
        cloud.kickOut(user.id);
        host.run(1000);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(host.current() == list);

        signInElsewhere();
        cloud.kickOut(user.id);
        kickOutDialogSendsToLogin(list);
    }

    @Test
    public void aRequestRefusedForItsTokenEndsAtLogin() throws Exception {
        ActivityDeviceList list = openDeviceList();
        signInElsewhere();
        // the empty list's refresh is refused (code 3)
        list.findViewById(R.id.device_list_refresh_text).performClick();
        kickOutDialogSendsToLogin(list);
    }

    @Test
    public void theMenuShowsAboutAndSignsOut() throws Exception {
        ActivityDeviceList list = openDeviceList();
        list.findViewById(R.id.device_list_user).performClick();
        ActivityMenu menu = waitFor(ActivityMenu.class, 5000);
        menu.findViewById(R.id.menu_about_text).performClick();
        ActivityAbout about = waitFor(ActivityAbout.class, 5000);
        about.onBackPressed();
        waitFor(ActivityMenu.class, 5000);

        menu.findViewById(R.id.menu_logout_button).performClick();
        waitFor(ActivityLogin.class, 5000);
        assertFalse(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).contains("token"));
        assertEquals(1, host.activities().size());
    }
}
