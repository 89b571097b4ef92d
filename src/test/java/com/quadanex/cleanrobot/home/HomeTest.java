/*
 * Runs the home screen against a robot made per test with a distinct id. Each test opens the
 * screen with openHome, clicks views and polls with await or host.runUntil until the robot's state
 * and the screen's text agree. Heard is registered on the default EventBus to record messages for
 * substring checks. It is unregistered in finally, as are the default time zone and the local-port
 * property, so one test's changes do not reach the next. nextLockTurn moves the main looper's
 * clock past the lock interval so that the lock loop's delayed work runs without real waiting.
 */
package com.quadanex.cleanrobot.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.home.ActivityError;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.home.ActivityManualControl;
import com.quadanex.cleanrobot.ui.home.history.ActivityHistory;
import com.quadanex.cleanrobot.ui.home.plan.ActivityPlanListThree;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.standin.RobotStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * The home screen's jobs against the robot and cloud stand-ins: opening, the status it shows,
 * the cleaning controls, the levels, the more menu and the network banner.
 */
public class HomeTest extends HomeTestBase {

    /**
     * The lock loop's next turn, mLockTime (60) seconds on the screen's clock after a lock.
     */
    private void nextLockTurn() throws InterruptedException {
        // 61 s is one second past the 60 s lock time, so the queued lock turn is due.
        // host.run(200) then lets its messages go through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.run(200);
    }

    @Test
    public void openingLocksTheRobotSyncsItsTimeReadsUpgradesAndClosingUnsubscribes() throws Exception {
        // The default zone is saved and set to GMT+08:00, so the robot should receive 8 × 3600 =
        // 28800 seconds. It is restored in finally.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        try {
            RobotStandIn robot = robot(4001);
            // This gives the robot an upgrade to report, which the screen stores as newVersion = 1
            // in the "cleanRobot" preferences.
            robot.setUpdate("1.1.0");
            home = openHome(robot);
            // the robot's status: the mode, and its dock tip instead of "connecting"
            assertEquals(home.getString(R.string.home_mode_auto), text(home, R.id.home_title_text));
            await("charged tip", () -> home.getString(R.string.fault_robot_chaging_finish).equals(text(home, R.id.home_tv_warn_tip)));
            // each lock sends the phone's time and asks for upgrades until they are answered (the
            // first may leave before the app's MQTT is up); the lock is renewed
            nextLockTurn();
            await("time zone", () -> robot.getTimezone() == 8 * 3600);
            await("upgrade info", () -> home.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).getInt("newVersion", 0) == 1);
            // offered at the next return to the screen
            assertEquals(View.GONE, home.findViewById(R.id.home_new_version).getVisibility());
            // Item 4 of the more menu opens the history. Coming back from it is what shows the
            // new-version mark and the firmware dialog.
            more(4);
            waitFor(ActivityHistory.class, 5000).finish();
            waitFor(ActivityHomeGD.class, 5000);
            assertEquals(View.VISIBLE, home.findViewById(R.id.home_new_version).getVisibility());
            assertEquals(home.getString(R.string.setting_firmware_upgrade_notice), message(dialog()));

            // back closes the screen and lets go of the robot's topics
            home.findViewById(R.id.title_back).performClick();
            waitFor(ActivityDeviceList.class, 5000);
            // heard is cleared after leaving, so only messages after closing count. The battery
            // change gives the robot something to publish within the 1.5 s.
            heard.clear();
            robot.setBattery(42);
            host.run(1500);
            assertFalse("status after closing", heard.has("\"battary\":142"));
        } finally {
            EventBus.getDefault().unregister(heard);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aRobotThatNeverTakesTheLockIsGivenUpWithATip() throws Exception {
        // Only the cloud knows robot 4002. With no robot made for it, every lock request is
        // refused.
        cloud.addRobot(4002, "SN4002", "Away", user.id);
        ActivityDeviceList list = openDeviceList();
        // The device list must have chosen 4002 as the current device before entering.
        assertTrue(host.runUntil(() -> AppCache.did == 4002, 10_000));
        list.findViewById(R.id.device_list_enter_button).performClick();
        waitFor(ActivityHomeGD.class, 5000);
        // it asks again at once after each refusal, 31 times, then leaves
        waitFor(ActivityDeviceList.class, 15_000);
        // The device list shows the lock time-out toast once the home screen has given up.
        assertEquals(list.getString(R.string.lock_device_time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBrokerTokenRequestThatFailsIsMadeAgain() throws Exception {
        RobotStandIn robot = robot(4008);
        // The broker-token path is broken. openHome only completes if the app asks for the token
        // again and gets it.
        cloud.breakPath("iot-broker/mqtt/token", 1);
        // the robot's status comes over MQTT all the same
        openHome(robot);
    }

    /**
     * A drag of the bar to progress, as the user's finger gives it.
     */
    private static void drag(SeekBar bar, int progress) {
        // The screen's listener sees the whole gesture, start, progress, then stop, as a finger
        // gives it. setProgress alone would only report a progress change.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes before the return, so the
        // robot can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void theStatusShowsTimeAreaBatteryTipsAndTheErrorCardWhoseResetReachesTheRobot() throws Exception {
        // RobotStandIn reads this property for its local port. It is set before the robot is made
        // and cleared in finally.
        System.setProperty(RobotStandIn.LOCAL_PORT_PROPERTY, String.valueOf(freePort()));
        try {
            RobotStandIn robot = robot(4003);
            robot.setLocalPort(true);
            home = openHome(robot);
            assertEquals("100", text(home, R.id.home_battery_text));
            home.findViewById(R.id.home_clean_layout).performClick();
            // each minute of the stand-in's clock covers 16 new cells of 0.0625 m2: 1 m2
            await("time and area", () -> "02".equals(text(home, R.id.home_tv_time)));
            // Two minutes make 2 × 16 cells × 0.0625 m² = 2.0 m², shown next to the time "02".
            assertEquals("2.0", text(home, R.id.home_area_num_text));
            robot.setBattery(57);
            await("battery", () -> "57".equals(text(home, R.id.home_battery_text)));

            // Code 2000 shows as the dust-box-full tip in the warning strip, not as the error
            // card.
            robot.setFault(2, 2000);
            await("warning", () -> home.getString(R.string.fault_handppen_dust_box_full).equals(text(home, R.id.home_tv_warn_tip)));
            assertEquals(View.VISIBLE, home.findViewById(R.id.home_warn_layout).getVisibility());

            robot.setFault(0, 500);
            // Code 500 raises the error card. Its title carries over to ActivityError, and OK
            // there returns home.
            await("error card", () -> home.findViewById(R.id.home_error_layout).getVisibility() == View.VISIBLE);
            assertEquals(home.getString(R.string.fault_title_500), text(home, R.id.home_error_title_text));
            home.findViewById(R.id.home_error_layout).performClick();
            ActivityError error = waitFor(ActivityError.class, 5000);
            assertEquals(home.getString(R.string.fault_title_500), text(error, R.id.error_title_text));
            error.findViewById(R.id.error_ok_button).performClick();
            waitFor(ActivityHomeGD.class, 5000);

            // an empty water tank: the error screen's button has the robot reset it
            robot.setFault(1, 525);
            await("tank card", () -> home.getString(R.string.fault_title_525).equals(text(home, R.id.home_error_title_text)));
            // The tank card, code 525, shows no summary line.
            assertEquals(View.GONE, home.findViewById(R.id.home_error_summery_text).getVisibility());
            home.findViewById(R.id.home_error_layout).performClick();
            error = waitFor(ActivityError.class, 5000);
            error.findViewById(R.id.error_ok_button).performClick();
            waitFor(ActivityHomeGD.class, 5000);
            // The robot's fault code is already 0 when home is back. The card then goes away with
            // the next status.
            assertEquals(0, robot.getStatus().get("faultCode").getAsInt());
            await("card gone", () -> home.findViewById(R.id.home_error_layout).getVisibility() == View.GONE);
        } finally {
            System.clearProperty(RobotStandIn.LOCAL_PORT_PROPERTY);
        }
    }

    @Test
    public void startPauseResumeDockAndCancelDriveTheRobotAndTheButtonsFollowIt() throws Exception {
        RobotStandIn robot = robot(4004);
        // a cell a step: the way home takes a while
        robot.setCellsPerTick(1);
        home = openHome(robot);
        // The robot starts on its dock, so this is the dock position.
        int[] dock = robot.getPosition();
        home.findViewById(R.id.home_clean_layout).performClick();
        // The clean button's label names its next action: pause while cleaning, start while
        // paused.
        await("cleaning", () -> robot.getWorkMode() == RobotStandIn.AUTO
                && home.getString(R.string.home_status_pause).equals(text(home, R.id.home_clean_text)));
        home.findViewById(R.id.home_clean_layout).performClick();
        await("paused", () -> robot.getWorkMode() == RobotStandIn.AUTO_PAUSE
                && home.getString(R.string.home_status_start).equals(text(home, R.id.home_clean_text)));
        home.findViewById(R.id.home_clean_layout).performClick();
        await("resumed", () -> robot.getWorkMode() == RobotStandIn.AUTO
                && home.getString(R.string.home_status_pause).equals(text(home, R.id.home_clean_text)));
        // sent home from its dock, the robot would be home again at its next step
        await("away from the dock", () -> !Arrays.equals(dock, robot.getPosition()));

        home.findViewById(R.id.home_charge_layout).performClick();
        assertEquals(home.getString(R.string.home_dialog_charge_ok), message(dialog()));
        dialog().findViewById(R.id.robot_dialog_positive).performClick();
        // While the robot goes home, the charge button offers to cancel and the warning tip shows
        // the recharge status.
        await("going home", () -> robot.getWorkMode() == RobotStandIn.GO_HOME
                && home.getString(R.string.home_status_cancel_charge).equals(text(home, R.id.home_charge_text))
                && home.getString(R.string.home_status_recharge).equals(text(home, R.id.home_tv_warn_tip)));
        home.findViewById(R.id.home_charge_layout).performClick();
        assertEquals(home.getString(R.string.home_dialog_charge_cancel), message(dialog()));
        dialog().findViewById(R.id.robot_dialog_positive).performClick();
        // Cancelling leaves the robot IDLE with both buttons back to their start labels.
        await("stopped", () -> robot.getWorkMode() == RobotStandIn.IDLE
                && home.getString(R.string.home_status_recharge).equals(text(home, R.id.home_charge_text))
                && home.getString(R.string.home_status_start).equals(text(home, R.id.home_clean_text)));
    }

    @Test
    public void suctionAndWaterReachTheRobotButWaterNotWithoutAMop() throws Exception {
        RobotStandIn robot = robot(4005);
        home = openHome(robot);
        home.findViewById(R.id.home_power_mode_layout).performClick();
        Dialog levels = dialog();
        SeekBar power = levels.findViewById(R.id.plan_setting_power_seek_bar);
        SeekBar water = levels.findViewById(R.id.plan_setting_water_seek_bar);
        // suction 2 of 1..4, water 12 of 11..14
        assertEquals(1, power.getProgress());
        assertEquals(1, water.getProgress());
        drag(power, 3);
        await("suction", () -> robot.getPreference(1) == 4);
        drag(water, 3);
        await("water", () -> robot.getPreference(2) == 14);

        robot.setMopInstalled(false);
        // The screen checks the mop only after RobotStatus reports mop_type 0.
        await("no mop", () -> RobotStatus.getInstance().mop_type == 0);
        home.findViewById(R.id.home_power_mode_layout).performClick();
        assertEquals(3, power.getProgress());
        drag(water, 0);
        // Without a mop, a water change brings the mop-confirm dialog instead. The bar goes back
        // to 3 and the robot keeps 14.
        assertEquals(home.getString(R.string.please_confirm_that_the_mop_is_installed), message(dialog()));
        host.run(1500);
        assertEquals(3, water.getProgress());
        assertEquals(14, robot.getPreference(2));
    }

    @Test
    public void theMoreMenuRunsEdgeAndSpotCleaningOpensManualControlScheduleAndRecords() throws Exception {
        RobotStandIn robot = robot(4006);
        home = openHome(robot);
        // As used here, the more menu's items are 0 manual, 1 edge, 2 spot, 3 schedule and 4
        // history.
        more(1);
        await("edge", () -> robot.getWorkMode() == RobotStandIn.CORNERS_CLEAN
                && home.getString(R.string.home_mode_edge).equals(text(home, R.id.home_title_text))
                && home.getString(R.string.home_status_stop).equals(text(home, R.id.home_clean_text)));
        // an edge cleaning has no pause: the button stops it
        home.findViewById(R.id.home_clean_layout).performClick();
        await("stopped", () -> robot.getWorkMode() == RobotStandIn.IDLE
                && home.getString(R.string.home_mode_auto).equals(text(home, R.id.home_title_text)));
        // the spot (9 x 9 cells) lasts until the screen has shown it, then ends at the next step
        robot.setCellsPerTick(1);
        more(2);
        await("spot", () -> robot.getWorkMode() == RobotStandIn.FIX_POINT
                && home.getString(R.string.home_mode_spot).equals(text(home, R.id.home_title_text)));
        // 81 = 9 × 9, so the whole spot is covered in one step and the cleaning ends.
        robot.setCellsPerTick(81);
        await("spot done", () -> robot.getWorkMode() == RobotStandIn.IDLE);

        more(3);
        // Schedule and history are only checked to open, then closed back to home.
        waitFor(ActivityPlanListThree.class, 5000).finish();
        waitFor(ActivityHomeGD.class, 5000);
        more(4);
        waitFor(ActivityHistory.class, 5000).finish();
        waitFor(ActivityHomeGD.class, 5000);
        // manual control opens once the robot reports manual mode
        more(0);
        waitFor(ActivityManualControl.class, 10_000);
        assertEquals(RobotStandIn.MANUAL, robot.getWorkMode());
    }

    @Test
    public void aLostNetworkRaisesTheBannerAndItsReturnLocksTheRobotAgain() throws Exception {
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        try {
            RobotStandIn robot = robot(4007);
            // only the answers, no periodic status over the banner
            robot.setStatusPeriod(600_000);
            home = openHome(robot);
            // The 3.5 s lets the opening traffic settle before the network drops.
            host.run(3500);
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is kept so it can be restored later.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // With no active network and a CONNECTIVITY_ACTION broadcast, the app sees itself
            // offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await("banner", () -> home.getString(R.string.fault_check_net_available).equals(text(home, R.id.home_tv_warn_tip))
                    && home.findViewById(R.id.home_warn_layout).getVisibility() == View.VISIBLE);
            assertEquals(home.getString(R.string.home_warn_connect), text(home, R.id.home_warn_button));
            // The banner's background must be the warning colour, and its button offers to
            // connect.
            assertEquals(home.getColor(R.color.home_robot_warn),
                    ((ColorDrawable) home.findViewById(R.id.home_warn_layout).getBackground()).getColor());

            // heard is cleared before the network returns, so only a lock sent after reconnecting
            // counts.
            heard.clear();
            shadowOf(connectivity).setActiveNetworkInfo(network);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await("banner gone", () -> home.findViewById(R.id.home_warn_layout).getVisibility() == View.GONE);
            await("locked again", () -> heard.has("\"control\":\"lock_device\""));
        } finally {
            EventBus.getDefault().unregister(heard);
        }
    }
}
