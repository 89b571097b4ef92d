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
import com.quadanex.networkmqtt.bean.MQTTMessage;
import com.quadanex.standin.RobotStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
        // A refusal shows only as a toast, and the login screen must still be the one on top.
        assertTrue(host.runUntil(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.current() == login);

        // The same login screen is filled again, since waitFor finds it still on top.
        signIn("secret1");
        waitFor(ActivityDeviceList.class, 5000);
        // A good sign-in saves the cloud's token and user id under user_info. These are the same
        // keys signedIn writes to skip the login screen.
        SharedPreferences userInfo = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertEquals(user.token, userInfo.getString("token", null));
        assertEquals(user.id, userInfo.getInt("userId", -1));
    }

    /**
     * Signs this account in straight at the cloud's login path, with no app involved. After this,
     * the token the app saved is refused, as the tests below expect.
     */
    private void signInElsewhere() throws IOException {
        // Try-with-resources closes the response; only its success is checked.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(cloud.getUrl() + "/sweeper-app-user/auth/login")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"account\":\"" + user.account + "\",\"password\":\"secret1\"}")).build()).execute()) {
            assertTrue(response.isSuccessful());
        }
    }

    /**
     * Waits for a showing dialog and checks that it carries the kick-out message, then confirms it
     * and expects the login screen. It takes the latest dialog Robolectric recorded, so a dialog
     * shown after the kick-out one would be checked instead.
     */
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
        // A second of looper time after the push: no dialog has appeared and the list is still on
        // top.
        host.run(1000);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(host.current() == list);

        // From here the app's saved token is no longer accepted, so the same push must end at
        // login.
        signInElsewhere();
        cloud.kickOut(user.id);
        kickOutDialogSendsToLogin(list);
    }

    /**
     * What MqttManager hands the app (topic and message), once registered with EventBus.
     */
    public static class Heard {
        /**
         * Each heard message as its topic, a space and its payload, in arrival order.
         */
        private final List<String> messages = new ArrayList<>();

        /**
         * EventBus calls this for each MQTTMessage posted while the object is registered. It is
         * synchronized because the posting thread need not be the test thread that counts.
         */
        @Subscribe
        public synchronized void on(MQTTMessage message) {
            messages.add(message.getTopic() + " " + message.getMessage());
        }

        /**
         * Counts lines that start with the topic and contain part anywhere. For example,
         * "sweeper/200GD/3102/event/status/ {...\"battary\":152...}" counts once for topic status
         * and part "\"battary\":152".
         */
        synchronized int count(String topic, String part) {
            int count = 0;
            for (String message : messages) {
                count += message.startsWith(topic) && message.contains(part) ? 1 : 0;
            }
            return count;
        }
    }

    @Test
    public void anotherUserSignedInHearsTheirRobotOnceNotAlsoOverThePreviousConnection() throws Exception {
        // The first user's robot is opened, then all screens close while the process, and with it
        // MqttManager, stays.
        openHome(robot(3101));
        host.finishAll();
        // the app, still running, is opened again with another user's sign-in
        user = cloud.addUser("other@example.com", "secret2");
        RobotStandIn robot = robot(3102);
        // a status only on a change
        robot.setStatusPeriod(600_000);
        openHome(robot);
        Heard heard = new Heard();
        // Registered only after home shows the status, so only later messages are counted.
        EventBus.getDefault().register(heard);
        try {
            // on its dock it charges from there, 5 a second, with a status each time
            robot.setBattery(42);
            String status = "sweeper/200GD/3102/event/status/";
            // battary is the percent plus 100, as openHome reads it. Charging from 42% gives 147,
            // 152 and 157, so 157 means the 52% status has already passed.
            assertTrue(host.runUntil(() -> heard.count(status, "\"battary\":157") > 0, 10_000));
            // the screen subscribes its topics again a second after it opens: by the status at 52
            // both are in place
            assertEquals(1, heard.count(status, "\"battary\":152"));
        } finally {
            // Unregistered even on failure, since the default EventBus lasts through the JVM and
            // would keep delivering to this object in later tests.
            EventBus.getDefault().unregister(heard);
        }
    }

    @Test
    public void aRequestRefusedForItsTokenEndsAtLogin() throws Exception {
        ActivityDeviceList list = openDeviceList();
        // The account's token is taken elsewhere before the refresh is tapped.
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
        // Back from About returns to the same menu instance, which is tapped again below.
        about.onBackPressed();
        waitFor(ActivityMenu.class, 5000);

        menu.findViewById(R.id.menu_logout_button).performClick();
        waitFor(ActivityLogin.class, 5000);
        // Signing out removes the saved token, and the login screen is the only activity left in
        // the host.
        assertFalse(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).contains("token"));
        assertEquals(1, host.activities().size());
    }
}
