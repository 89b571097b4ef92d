/*
 * Tests the app's firmware flows against a robot that each test configures before openHome, some
 * with an update to 1.1.0 on offer. Each test goes from home to the settings screen, and then
 * either to the firmware screen or back to home's offer dialog. It checks the version texts, the
 * new-version mark, the "updating" notice, toasts, the "cleanRobot" preferences and the version
 * the robot reports. Helpers find a showing dialog by a view id or by text anywhere in its view
 * tree. Another helper moves the main looper's clock on a second at a step, so that timers which
 * fire only after tens of seconds can run.
 */
package com.quadanex.cleanrobot.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.quadanex.cleanrobot.JobTest;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.home.ActivityCheckFirmwareUpdates;
import com.quadanex.cleanrobot.ui.home.ActivityDeviceThreeSetting;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.standin.RobotStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Firmware: the new-version mark, the firmware screen and its upgrade, the upgrade offered at
 * home, and the auto-upgrade setting.
 */
public class FirmwareTest extends JobTest {

    /**
     * Returns the first dialog that is still showing and holds a view with viewId, or null.
     * getShownDialogs also lists dialogs that were shown before, so isShowing leaves out the ones
     * already closed.
     */
    private static Dialog shown(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Searches the view tree depth first and stops at the first TextView whose text equals text
     * exactly. contentEquals compares the CharSequence, so styled text matches by its characters
     * alone.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The "updating" notice, if it shows.
     */
    private Dialog upgrading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The notice is matched by its label text in the dialog's decor view rather than by a
            // view id.
            if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), app.getString(R.string.label_upgrading))) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Lets the app's clock run on by the given time at once, a second at a step.
     */
    private void later(int seconds) throws InterruptedException {
        // Each step runs the tasks due within one second of looper time, then host.run(20), before
        // the clock moves on, so later(12) makes twelve such steps.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.run(20);
        }
    }

    /**
     * Taps home's settings image and waits up to 5 s for the settings screen.
     */
    private ActivityDeviceThreeSetting openSettings(ActivityHomeGD home) throws InterruptedException {
        home.findViewById(R.id.home_setting_image).performClick();
        return waitFor(ActivityDeviceThreeSetting.class, 5000);
    }

    @Test
    public void theFirmwareScreenShowsTheVersionAndUpgradesTheRobot() throws Exception {
        RobotStandIn robot = robot(4001);
        // The robot has 1.1.0 on offer, and setUpgradeMillis gives its upgrade 2000 ms.
        robot.setUpdate("1.1.0");
        robot.setUpgradeMillis(2000);
        ActivityDeviceThreeSetting settings = openSettings(openHome(robot));
        View mark = settings.findViewById(R.id.setting_new_version_image);
        // The new-version mark is checked only once the version row shows the robot's current
        // 1.0.0.
        assertTrue(host.runUntil(() -> "1.0.0".contentEquals(((TextView) settings.findViewById(R.id.setting_version_name)).getText()), 5000));
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Later the test reads newVersion from this store, where -1 stands for a missing key.
        SharedPreferences cache = app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE);

        settings.findViewById(R.id.setting_upgrade_layout).performClick();
        ActivityCheckFirmwareUpdates firmware = waitFor(ActivityCheckFirmwareUpdates.class, 5000);
        assertEquals(firmware.getString(R.string.Current_version, "1.0.0"),
                ((TextView) firmware.findViewById(R.id.tv_firmware_version)).getText().toString());
        View upgrade = firmware.findViewById(R.id.btn_upgrade_immediately);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        // Confirming the upgrade tip starts the upgrade, and the updating notice must be up right
        // away.
        shownDialog(R.string.setting_upgrade_tip, 5000).findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(upgrading() != null);
        assertTrue(host.runUntil(() -> "1.1.0".equals(robot.getVersion()), 10_000));
        // the robot took the upgrade: the firmware screen no longer waits for an answer, and no
        // longer offers the update
        assertTrue(host.runUntil(() -> shown(R.id.loading_image) == null, 5000));
        // Once the upgrade is taken, newVersion is stored as 0, which -1 would not match if the
        // key had been removed.
        assertEquals(0, cache.getInt("newVersion", -1));
        // Twelve seconds on, the screen must not have complained about the network.
        later(12);
        assertFalse(firmware.getString(R.string.please_check_net).equals(ShadowToast.getTextOfLatestToast()));
        // 30 s after the robot took it, the screen polls the device list: the robot listed online
        // again ends the upgrade
        later(20);
        // The success toast, no notice left, and a return to the device list end the upgrade.
        assertTrue(host.runUntil(() -> firmware.getString(R.string.setting_upgrade_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(null, upgrading());
        waitFor(ActivityDeviceList.class, 5000);
    }

    @Test
    public void theFirmwareScreenOpensBeforeTheRobotToldItsVersion() throws Exception {
        RobotStandIn robot = robot(4001);
        ActivityHomeGD home = openHome(robot);
        SharedPreferences cache = app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE);
        // systemVersion in the cache shows that the robot has answered home before it is shut
        // down.
        assertTrue(host.runUntil(() -> cache.contains("systemVersion"), 5000));
        // once home has the robot's answers, it goes away: the settings screen's question about
        // its firmware goes unanswered. Its last answers come before its off_line notice, which
        // home shows by making its buttons unclickable.
        robot.shutdown();
        // The clean button becoming unclickable marks the off_line notice, which arrives after the
        // robot's last answers.
        assertTrue(host.runUntil(() -> !home.findViewById(R.id.home_clean_layout).isClickable(), 5000));
        ActivityDeviceThreeSetting settings = openSettings(home);
        settings.findViewById(R.id.setting_upgrade_layout).performClick();
        ActivityCheckFirmwareUpdates firmware = waitFor(ActivityCheckFirmwareUpdates.class, 5000);
        // The firmware screen opens with an empty version in its text rather than waiting for an
        // answer.
        assertEquals(firmware.getString(R.string.Current_version, ""), text(firmware, R.id.tv_firmware_version));
    }

    @Test
    public void theUpgradeOfferedAtHomeEndsWhenTheRobotIsBack() throws Exception {
        RobotStandIn robot = robot(4001);
        robot.setUpdate("1.1.0");
        // With the update set, the robot offers 1.1.0 and takes 2000 ms to upgrade.
        robot.setUpgradeMillis(2000);
        ActivityHomeGD home = openHome(robot);
        // the offer comes when home shows again after the robot told of the update
        ActivityDeviceThreeSetting first = openSettings(home);
        // The visible mark shows that the settings screen has learned of the update; going back to
        // home then brings the offer.
        assertTrue(host.runUntil(() -> first.findViewById(R.id.setting_new_version_image).getVisibility() == View.VISIBLE, 5000));
        first.onBackPressed();
        waitFor(ActivityHomeGD.class, 5000);
        // Accepting the offer opens the settings screen, which asks for the upgrade to be
        // confirmed.
        shownDialog(R.string.setting_firmware_upgrade_notice, 5000).findViewById(R.id.robot_dialog_positive).performClick();
        ActivityDeviceThreeSetting settings = waitFor(ActivityDeviceThreeSetting.class, 5000);
        shownDialog(R.string.setting_upgrade_tip, 5000).findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(host.runUntil(() -> "1.1.0".equals(robot.getVersion()), 10_000));
        // within a minute home asks for the robot again; its answer ends the upgrade
        later(60);
        assertTrue(host.runUntil(() -> settings.getString(R.string.setting_upgrade_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The success toast comes up and the app then returns to the device list.
        waitFor(ActivityDeviceList.class, 5000);
    }

    @Test
    public void anUpgradeTheCleaningRobotRefusesTakesTheUpdatingNoticeDown() throws Exception {
        // a 200S, whose auto-upgrade switch shows the robot's device info answer
        RobotStandIn robot = robot(4001, 3);
        robot.setUpdate("1.1.0");
        ActivityHomeGD home = openHome(robot);
        // Starting a cleaning puts the robot in AUTO work mode before any upgrade is asked for.
        home.findViewById(R.id.home_clean_layout).performClick();
        assertTrue(host.runUntil(() -> robot.getWorkMode() == RobotStandIn.AUTO, 5000));
        ActivityDeviceThreeSetting first = openSettings(home);
        assertTrue(host.runUntil(() -> first.findViewById(R.id.setting_new_version_image).getVisibility() == View.VISIBLE, 5000));
        // Turns auto-upgrade on, then waits for the switch to show the robot's answer.
        first.findViewById(R.id.setting_auto_upgrade_switch_layout).performClick();
        assertTrue(host.runUntil(((Switch) first.findViewById(R.id.setting_auto_upgrade_switch))::isChecked, 5000));

        // on the firmware screen
        first.findViewById(R.id.setting_upgrade_layout).performClick();
        ActivityCheckFirmwareUpdates firmware = waitFor(ActivityCheckFirmwareUpdates.class, 5000);
        firmware.findViewById(R.id.btn_upgrade_immediately).performClick();
        shownDialog(R.string.setting_upgrade_tip, 5000).findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(upgrading() != null);
        // Within 5 s the notice comes down and the failed toast shows.
        assertTrue(host.runUntil(() -> upgrading() == null
                && firmware.getString(R.string.setting_upgrade_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
        firmware.findViewById(R.id.btn_back_firmware).performClick();

        // offered at home, once the settings screen has the robot's device info
        waitFor(ActivityDeviceThreeSetting.class, 5000).onBackPressed();
        waitFor(ActivityHomeGD.class, 5000);
        shownDialog(R.string.setting_firmware_upgrade_notice, 5000).findViewById(R.id.robot_dialog_positive).performClick();
        ActivityDeviceThreeSetting settings = waitFor(ActivityDeviceThreeSetting.class, 5000);
        // The switch is still checked on the new settings screen before the tip is confirmed.
        assertTrue(host.runUntil(((Switch) settings.findViewById(R.id.setting_auto_upgrade_switch))::isChecked, 5000));
        shownDialog(R.string.setting_upgrade_tip, 5000).findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(upgrading() != null);
        assertTrue(host.runUntil(() -> upgrading() == null, 5000));
        // The notice came down, but the robot still reports 1.0.0.
        assertEquals("1.0.0", robot.getVersion());
    }

    @Test
    public void withoutAnUpdateNoneIsOfferedAndAutoUpgradeSwitchesOnAndOff() throws Exception {
        // the row is for the 200S (device type 3)
        ActivityHomeGD home = openHome(robot(4001, 3));
        ActivityDeviceThreeSetting settings = openSettings(home);
        // Without an update, the mark stays GONE once the version has arrived.
        assertTrue(host.runUntil(() -> "1.0.0".contentEquals(((TextView) settings.findViewById(R.id.setting_version_name)).getText()), 5000));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_new_version_image).getVisibility());
        settings.findViewById(R.id.setting_upgrade_layout).performClick();
        ActivityCheckFirmwareUpdates firmware = waitFor(ActivityCheckFirmwareUpdates.class, 5000);
        // With nothing to install, the firmware screen hides its upgrade button.
        assertEquals(View.GONE, firmware.findViewById(R.id.btn_upgrade_immediately).getVisibility());
        firmware.findViewById(R.id.btn_back_firmware).performClick();
        waitFor(ActivityDeviceThreeSetting.class, 5000);

        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_auto_upgrade_layout).getVisibility());
        Switch auto = settings.findViewById(R.id.setting_auto_upgrade_switch);
        assertFalse(auto.isChecked());
        // Each tap on the row's layout flips the switch only after the app gets an answer, so each
        // state is awaited in turn.
        settings.findViewById(R.id.setting_auto_upgrade_switch_layout).performClick();
        assertTrue(host.runUntil(auto::isChecked, 5000));
        settings.findViewById(R.id.setting_auto_upgrade_switch_layout).performClick();
        assertTrue(host.runUntil(() -> !auto.isChecked(), 5000));
    }
}
