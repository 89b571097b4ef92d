package com.quadanex.cleanrobot;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quadanex.cleanrobot.database.RobotHandler;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.splash.ActivitySplash;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.networkmqtt.client.MqttManager;
import com.quadanex.standin.AndroidHost;
import com.quadanex.standin.CloudStandIn;
import com.quadanex.standin.Mosquitto;
import com.quadanex.standin.RobotStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Base of the job tests: a mosquitto, the cloud stand-in with one user, the app pointed at them
 * through its server-URL setting, and the Android host that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTest {

    protected Mosquitto broker;
    protected CloudStandIn cloud;
    protected CloudStandIn.User user;
    protected AndroidHost host;
    protected Application app;
    private final List<RobotStandIn> robots = new ArrayList<>();

    @Before
    public void startHosts() throws Exception {
        broker = Mosquitto.start();
        cloud = new CloudStandIn("127.0.0.1", 0, broker.url());
        cloud.start();
        user = cloud.addUser("demo@example.com", "secret1");
        app = RuntimeEnvironment.getApplication();
        AndroidHost.setServerUrl(app, cloud.getUrl());
        host = new AndroidHost(app);
    }

    @After
    public void stopHosts() throws Exception {
        if (host != null) {
            host.finishAll();
            // the answers to what the closing screens sent (the home screen's unsubscribe) come
            // in this test, not in the next one's client
            host.run(500);
        }
        forgetMqttClient();
        forgetSingletons();
        for (RobotStandIn robot : robots) {
            robot.shutdown();
        }
        if (cloud != null) {
            cloud.shutdown();
        }
        if (broker != null) {
            broker.stop();
        }
    }

    /**
     * MqttManager lives as long as the process, here the JVM of every test: it would keep this
     * test's client, bound to this test's broker, for the next one. Disconnects and forgets it, and
     * the app token its timer asks for a broker token with, as a new process would, so the next
     * sign-in builds its own.
     */
    private static void forgetMqttClient() throws Exception {
        MqttManager manager = MqttManager.getInstance();
        manager.disConnect();
        for (String name : new String[]{"clientId", "mMqttClient", "mTopics", "mQos", "mAuthorization"}) {
            Field field = MqttManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(manager, null);
        }
    }

    /**
     * Singletons that would keep the previous test's process: the throttles' last times (on the
     * looper's clock, which Robolectric sets back), RobotHandler's application (whose files are
     * gone) and the robots listed. Forgotten as a new process would.
     */
    private static void forgetSingletons() throws Exception {
        BaseActivity.mDeviceList.clear();
        for (Class<?> type : new Class<?>[]{com.mivevo.utils.ButtonUtil.class, com.quadanex.robotsdk.utils.ButtonUtil.class,
                RobotHandler.class}) {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * A running robot (a 200GD, device type 13) bound to the user, with the robot stand-in's
     * default state.
     */
    protected RobotStandIn robot(int did) throws Exception {
        return robot(did, 13);
    }

    protected RobotStandIn robot(int did, int deviceType) throws Exception {
        RobotStandIn robot = new RobotStandIn(broker.url(), did, "SN" + did, deviceType);
        cloud.addRobot(did, robot.sn, "Robot " + did, user.id, deviceType);
        robot.start();
        robots.add(robot);
        return robot;
    }

    /**
     * Signs in with a saved token, enters the robot from the device list and waits until the
     * home screen shows the robot's status.
     */
    protected ActivityHomeGD openHome(RobotStandIn robot) throws Exception {
        ActivityDeviceList list = openDeviceList();
        assertTrue(host.runUntil(() -> AppCache.did == robot.did, 10_000));
        list.findViewById(R.id.device_list_enter_button).performClick();
        ActivityHomeGD home = waitFor(ActivityHomeGD.class, 10_000);
        TextView battery = home.findViewById(R.id.home_battery_text);
        String percent = String.valueOf(robot.getStatus().get("battary").getAsInt() - 100);
        assertTrue("no status from the robot", host.runUntil(() -> percent.contentEquals(battery.getText()), 15_000));
        return home;
    }

    /**
     * Signs in with a saved token and waits for the device list.
     */
    protected ActivityDeviceList openDeviceList() throws InterruptedException {
        signedIn();
        launch();
        return waitFor(ActivityDeviceList.class, 10_000);
    }

    /**
     * The token and user id a previous sign-in left.
     */
    protected void signedIn() {
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("token", user.token).putInt("userId", user.id).commit();
    }

    protected Activity launch() {
        return host.start(new Intent(app, ActivitySplash.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * The showing dialog with this message (a loading dialog, or another screen's dialog, may be
     * above it).
     */
    protected Dialog shownDialog(int messageId, long millis) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        assertTrue(app.getString(messageId), host.runUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(R.id.robot_dialog_message);
                if (dialog.isShowing() && message != null && app.getString(messageId).contentEquals(message.getText())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        }, millis));
        return found[0];
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected <T extends Activity> T waitFor(Class<T> type, long millis) throws InterruptedException {
        assertTrue("no " + type.getSimpleName() + " on top, but " + host.current(),
                host.runUntil(() -> type.isInstance(host.current()), millis));
        return type.cast(host.current());
    }
}
