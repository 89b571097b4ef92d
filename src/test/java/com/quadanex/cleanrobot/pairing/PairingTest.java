package com.quadanex.cleanrobot.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanex.cleanrobot.JobTest;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.device.ActivityConfigHelp;
import com.quadanex.cleanrobot.ui.device.ActivityConfigTip;
import com.quadanex.cleanrobot.ui.device.ActivityConnectError;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceConnect200GD;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.device.ActivityWifiConfig;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.NetworkUtil;
import com.quadanex.robotsdk.conn.rsp.DeviceInfo;
import com.quadanex.standin.RobotStandIn;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pairing a new robot through its own access point. The Wi-Fi around the phone is Android's
 * part: the test puts the robot's access point in the scan results and joins the phone to a
 * network when the app asks, as Android would.
 */
public class PairingTest extends JobTest {

    private static final String HOME = "Garden Flat";
    private static final String AP = "LDSC8_5002";

    private final List<RobotStandIn> apRobots = new ArrayList<>();

    @Before
    public void phoneOnHomeWifi() throws Exception {
        // the robots' pairing port: a free one, so that parallel runs do not meet
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(RobotStandIn.LOCAL_PORT_PROPERTY, String.valueOf(socket.getLocalPort()));
        }
        phoneOn(HOME);
        wifiSees(HOME);
    }

    @After
    public void stopApRobots() throws Exception {
        for (RobotStandIn robot : apRobots) {
            robot.shutdown();
        }
        System.clearProperty(RobotStandIn.LOCAL_PORT_PROPERTY);
    }

    /**
     * A robot bound to nobody, online and waiting on its pairing port.
     */
    private RobotStandIn robotInApMode(int did) throws Exception {
        RobotStandIn robot = new RobotStandIn(broker.url(), did, "SN" + did);
        apRobots.add(robot);
        robot.start();
        robot.setLocalPort(true);
        return robot;
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private void wifiSees(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssids.length; i++) {
            results.add(ShadowScanResult.newInstance(ssids[i], "02:00:00:00:00:0" + i, "[ESS]", -50, 2412));
        }
        shadowOf(wifi()).setScanResults(results);
    }

    private void phoneOn(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /**
     * The app's requests for the robot's network.
     */
    private List<ConnectivityManager.NetworkCallback> networkRequests() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<ConnectivityManager.NetworkCallback> requests = new ArrayList<>();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (callback.getClass().getEnclosingClass() == NetworkUtil.class) {
                requests.add(callback);
            }
        }
        return requests;
    }

    /**
     * Waits for the app's request for the robot's network, then joins it as Android would.
     */
    private void phoneJoinsWhenAsked(String ssid) throws InterruptedException {
        assertTrue("the app asked for no network", host.runUntil(() -> !networkRequests().isEmpty(), 20_000));
        phoneOn(ssid);
        networkRequests().get(0).onAvailable(ShadowNetwork.newInstance(100));
    }

    /**
     * Once the app has let the robot's network go (dropped its request, turned Wi-Fi off and, 1.5 s
     * later, on again), Android takes the phone back to the home Wi-Fi.
     */
    private void phoneBackHomeWhenLetGo() throws InterruptedException {
        assertTrue("the app holds the robot's network",
                host.runUntil(() -> networkRequests().isEmpty() && wifi().isWifiEnabled(), 15_000));
        phoneOn(HOME);
    }

    /**
     * The tip (the tick enables Next) and the home Wi-Fi details, to the connect screen.
     */
    private ActivityDeviceConnect200GD throughTipAndWifi(ActivityConfigTip tip) throws InterruptedException {
        View next = tip.findViewById(R.id.config_next_button);
        assertFalse(next.isEnabled());
        tip.findViewById(R.id.config_check_layout).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        ActivityWifiConfig wifiConfig = waitFor(ActivityWifiConfig.class, 5000);
        // the phone's Wi-Fi is offered
        assertEquals(HOME, ((EditText) wifiConfig.findViewById(R.id.wifi_config_ssid_edit)).getText().toString());
        ((EditText) wifiConfig.findViewById(R.id.wifi_config_password_edit)).setText("home-pass");
        wifiConfig.findViewById(R.id.wifi_config_next_button).performClick();
        return waitFor(ActivityDeviceConnect200GD.class, 5000);
    }

    private ActivityDeviceConnect200GD addFromTheDeviceList() throws InterruptedException {
        ActivityDeviceList list = openDeviceList();
        list.findViewById(R.id.device_list_add_button).performClick();
        return throughTipAndWifi(waitFor(ActivityConfigTip.class, 5000));
    }

    private static boolean listed(int did) {
        for (DeviceInfo device : new ArrayList<>(BaseActivity.mDeviceList)) {
            if (device.getRobotId() == did) {
                return true;
            }
        }
        return false;
    }

    private void homeOpensFor(RobotStandIn robot) throws InterruptedException {
        ActivityHomeGD home = waitFor(ActivityHomeGD.class, 30_000);
        assertEquals(robot.did, AppCache.did);
        assertEquals(HOME, robot.getWifiSsid());
        assertEquals("home-pass", robot.getWifiPassword());
        // the new robot's status reaches it
        TextView battery = home.findViewById(R.id.home_battery_text);
        assertTrue(host.runUntil(() -> String.valueOf(robot.getStatus().get("battary").getAsInt() - 100)
                .contentEquals(battery.getText()), 15_000));
    }

    @Test
    public void theScanFindsTheRobotThePhoneJoinsItAndTheBoundRobotsHomeOpens() throws Exception {
        // a user with a robot, whose home has been open, adds a second one
        RobotStandIn kitchen = robot(5001);
        openHome(kitchen).onBackPressed();
        ActivityDeviceList list = waitFor(ActivityDeviceList.class, 5000);
        list.findViewById(R.id.device_list_help).performClick();
        waitFor(ActivityConfigHelp.class, 5000).onBackPressed();
        list = waitFor(ActivityDeviceList.class, 5000);

        RobotStandIn robot = robotInApMode(5002);
        wifiSees(HOME, AP);
        list.findViewById(R.id.device_list_add).performClick();
        throughTipAndWifi(waitFor(ActivityConfigTip.class, 5000));
        phoneJoinsWhenAsked(AP);
        homeOpensFor(robot);

        host.current().onBackPressed();
        waitFor(ActivityDeviceList.class, 5000);
        assertTrue(host.runUntil(() -> listed(kitchen.did) && listed(robot.did), 5000));
    }

    @Test
    public void aBindAnswerThatIsNotJsonIsPolledAgain() throws Exception {
        RobotStandIn robot = robotInApMode(5002);
        wifiSees(HOME, AP);
        // a failing gateway answers the first bind poll
        cloud.breakPath("sweeper-robot-center/app/bind_confirm", 1);
        addFromTheDeviceList();
        phoneJoinsWhenAsked(AP);
        homeOpensFor(robot);
    }

    @Test
    public void aRobotSeenLateWhoseNetworkThePhoneNeverNamesEndsInOneErrorScreen() throws Exception {
        addFromTheDeviceList();
        // the scan restarts the phone's Wi-Fi at once, and again after five empty passes (10 s),
        // while the screen goes on running
        assertTrue(host.runUntil(() -> !wifi().isWifiEnabled(), 5000));
        assertTrue(host.runUntil(() -> wifi().isWifiEnabled(), 5000));
        assertTrue("the screen stood still while Wi-Fi restarted", host.runUntil(() -> !wifi().isWifiEnabled(), 20_000));
        wifiSees(HOME, AP);
        // Android brings the robot's network up, but the phone goes on naming the home Wi-Fi: the
        // screen's SSID polls run out after some 50 s
        assertTrue("the app asked for no network", host.runUntil(() -> !networkRequests().isEmpty(), 20_000));
        networkRequests().get(0).onAvailable(ShadowNetwork.newInstance(100));
        ActivityConnectError error = waitFor(ActivityConnectError.class, 70_000);
        // the attempt's 90 s timeout opens no second one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        host.run(200);
        assertEquals(1, host.activities().stream().filter(ActivityConnectError.class::isInstance).count());
        assertSame(error, host.current());
    }

    @Test
    public void withSeveralRobotsAroundTheUserPicksTheOneToJoin() throws Exception {
        RobotStandIn robot = robotInApMode(5002);
        wifiSees(HOME, "LDSC8_6001", AP);
        ActivityDeviceConnect200GD connect = addFromTheDeviceList();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20_000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.wifi_list_dialog_list);
        assertEquals(2, list.getCount());
        int position = AP.equals(list.getItemAtPosition(0)) ? 0 : 1;
        assertEquals(AP, list.getItemAtPosition(position));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(dialog.isShowing());

        phoneJoinsWhenAsked(AP);
        TextView joined = connect.findViewById(R.id.device_connecting_ssid);
        assertTrue(host.runUntil(() -> AP.contentEquals(joined.getText()), 10_000));
        assertTrue(host.runUntil(() -> HOME.equals(robot.getWifiSsid()), 5000));
    }

    @Test
    public void aRobotThatNeverGetsOnlineEndsInTheErrorScreenWhoseRetryTriesTheSameWay() throws Exception {
        // it takes the Wi-Fi details, but cannot reach the cloud: its broker is not there
        int nowhere;
        try (ServerSocket socket = new ServerSocket(0)) {
            nowhere = socket.getLocalPort();
        }
        RobotStandIn robot = new RobotStandIn("tcp://127.0.0.1:" + nowhere, 5003, "SN5003");
        apRobots.add(robot);
        try {
            robot.start();
            fail("the robot got online");
        } catch (MqttException offline) {
            robot.setLocalPort(true);
        }
        wifiSees(HOME, AP);
        addFromTheDeviceList();
        phoneJoinsWhenAsked(AP);
        assertTrue(host.runUntil(() -> HOME.equals(robot.getWifiSsid()), 10_000));
        phoneBackHomeWhenLetGo();

        // the bind polls, a second apart, run out: the main looper's clock is moved on for them
        long end = System.currentTimeMillis() + 30_000;
        while (!(host.current() instanceof ActivityConnectError) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.run(20);
        }
        ActivityConnectError error = waitFor(ActivityConnectError.class, 0);
        // the attempt's report is uploaded
        assertTrue(host.runUntil(() -> report() != null, 10_000));
        assertTrue(report(), report().contains("_SN5003_") && report().contains("_" + HOME + "_"));

        error.findViewById(R.id.device_config_wifi_try_button).performClick();
        ActivityDeviceConnect200GD again = throughTipAndWifi(waitFor(ActivityConfigTip.class, 5000));
        assertEquals(View.VISIBLE, again.findViewById(R.id.device_connect_auto_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.device_connect_manually_layout).getVisibility());
    }

    private String report() {
        for (Map.Entry<String, byte[]> file : cloud.getFiles().entrySet()) {
            if (file.getKey().startsWith("/files/connect_")) {
                return new String(file.getValue(), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    @Test
    public void afterATimeOutTheUserJoinsTheRobotByHand() throws Exception {
        // the first, automatic attempt: the robot is not listening yet
        RobotStandIn robot = new RobotStandIn(broker.url(), 5004, "SN5004");
        apRobots.add(robot);
        robot.start();
        wifiSees(HOME, AP);
        addFromTheDeviceList();
        phoneJoinsWhenAsked(AP);
        host.run(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        ActivityConnectError error = waitFor(ActivityConnectError.class, 5000);
        phoneBackHomeWhenLetGo();

        // by hand: the user is sent to the system's Wi-Fi settings
        error.findViewById(R.id.device_connect_manually_text).performClick();
        ActivityDeviceConnect200GD connect = throughTipAndWifi(waitFor(ActivityConfigTip.class, 5000));
        assertEquals(View.VISIBLE, connect.findViewById(R.id.device_connect_manually_layout).getVisibility());
        assertEquals(HOME, ((TextView) connect.findViewById(R.id.device_current_ssid_text)).getText().toString());
        connect.findViewById(R.id.device_connect_button).performClick();
        assertTrue(host.runUntil(() -> Settings.ACTION_WIFI_SETTINGS.equals(
                host.externalIntents().get(host.externalIntents().size() - 1).getAction()), 5000));
        // where it joins the robot, now waiting
        robot.setLocalPort(true);
        phoneOn(AP);
        host.returnFromOtherApp();
        homeOpensFor(robot);
    }
}
