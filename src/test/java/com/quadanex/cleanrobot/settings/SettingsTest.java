/*
 * Drives ActivityDeviceThreeSetting end to end against a robot with id 4001, opened from
 * ActivityHomeGD through openSettings. Each test clicks rows and dialog buttons, then checks two
 * things: the screen's text and switches, and the state the robot or the cloud record ended in
 * (preferences, time zone, saved maps, nickname, owner). Dialogs are found through ShadowDialog's
 * latest dialog, skipping the loading dialog. Toasts are checked through ShadowToast's latest
 * text. The time zone test changes the JVM-wide default zone and puts it back in finally.
 */
package com.quadanex.cleanrobot.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.quadanex.cleanrobot.JobTest;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.home.ActivityCleanPlan;
import com.quadanex.cleanrobot.ui.home.ActivityDeviceThreeSetting;
import com.quadanex.cleanrobot.ui.home.ActivityHistoryMap;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.home.ActivityNotDisturb;
import com.quadanex.cleanrobot.ui.home.ActivityRestrictArea;
import com.quadanex.cleanrobot.ui.home.consumables.ActivityConsumables;
import com.quadanex.cleanrobot.ui.home.history.ActivityHistory;
import com.quadanex.cleanrobot.ui.home.plan.ActivityPlanListThree;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.standin.RobotStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/**
 * The settings screen, opened with home's settings button, against the robot stand-in.
 */
public class SettingsTest extends JobTest {

    /**
     * Set by openSettings, or directly in the time zone test, before any assertion reads it. JUnit
     * makes a fresh instance for each test, so it is never carried from one test to the next.
     */
    private RobotStandIn robot;

    /**
     * Waits until the robot's firmware version shows, so the steps after it start on a screen
     * already filled from the robot. A timeout fails here with "no firmware version", not in a
     * later assertion.
     */
    private ActivityDeviceThreeSetting openSettings() throws Exception {
        robot = robot(4001);
        ActivityHomeGD home = openHome(robot);
        home.findViewById(R.id.home_setting_image).performClick();
        ActivityDeviceThreeSetting settings = waitFor(ActivityDeviceThreeSetting.class, 5000);
        TextView version = settings.findViewById(R.id.setting_version_name);
        // contentEquals rather than equals, because getText gives a CharSequence that need not be
        // a String.
        assertTrue("no firmware version", host.runUntil(() -> robot.getVersion().contentEquals(version.getText()), 5000));
        return settings;
    }

    /**
     * Throws ClassCastException if the id is not a Switch on that activity.
     */
    private static boolean checked(Activity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    /**
     * The dialog the screen puts up for the user, once it is showing: not the loading dialog that
     * stands while a request waits for the robot's answer.
     */
    private Dialog shownDialog() throws InterruptedException {
        // The latest dialog may still be the loading one while a request is pending, so this waits
        // for a showing dialog without R.id.loading_image.
        assertTrue(host.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.loading_image) == null;
        }, 5000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only the latest toast counts: a matching toast that another one replaces within the wait is
     * missed.
     */
    private boolean toast(Activity activity, int stringId) throws InterruptedException {
        return host.runUntil(() -> activity.getString(stringId).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void renameSendsTheNameAndAnEmptyOneIsRefused() throws Exception {
        ActivityDeviceThreeSetting settings = openSettings();
        assertEquals("Robot 4001", text(settings, R.id.setting_nick_name_text));
        settings.findViewById(R.id.setting_nick_name_layout).performClick();
        Dialog dialog = shownDialog();
        EditText edit = dialog.findViewById(R.id.robot_dialog_edit);
        // An empty name must be refused on the spot: a not-null toast, and the dialog stays open
        // for another try.
        edit.setText("");
        dialog.findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(toast(settings, R.string.setting_nick_name_not_null));
        assertTrue(dialog.isShowing());

        edit.setText("Kitchen");
        dialog.findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(host.runUntil(() -> "Kitchen".equals(text(settings, R.id.setting_nick_name_text)), 5000));
        assertEquals(settings.getString(R.string.setting_nick_name_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The new name must reach the cloud's record, not just the label on screen.
        assertEquals("Kitchen", cloud.getRobot(4001).nickname);
    }

    @Test
    public void volumeIsPickedInTheDialogAndVoiceSwitchesOff() throws Exception {
        ActivityDeviceThreeSetting settings = openSettings();
        // Starts from the robot's volume of 50% and voice on.
        assertTrue(host.runUntil(() -> "Volume 50%".equals(text(settings, R.id.setting_Sound_switch_text)), 5000));
        assertTrue(checked(settings, R.id.setting_voice_switch));

        settings.findViewById(R.id.setting_Sound_switch_layout).performClick();
        Dialog dialog = shownDialog();
        ListView levels = dialog.findViewById(R.id.choice_dialog_list);
        // Index 7 is expected to read back as "Volume 80%". getChildAt(7) needs at least eight
        // rows already laid out in the list.
        levels.performItemClick(levels.getChildAt(7), 7, 7);
        dialog.findViewById(R.id.choice_dialog_positive).performClick();
        assertTrue(host.runUntil(() -> "Volume 80%".equals(text(settings, R.id.setting_Sound_switch_text)), 5000));

        settings.findViewById(R.id.setting_voice_switch_layout).performClick();
        assertTrue(host.runUntil(() -> !checked(settings, R.id.setting_voice_switch), 5000));
        // Turning voice off also hides the volume row.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_Sound_switch_layout).getVisibility());
    }

    @Test
    public void quietHoursSwitchOnAndTheirTimesAreSetOnTheirOwnScreen() throws Exception {
        ActivityDeviceThreeSetting settings = openSettings();
        // Quiet hours start off, shown with the home_mode_close_three text.
        assertTrue(host.runUntil(() -> settings.getString(R.string.home_mode_close_three).equals(text(settings, R.id.setting_quiet_text)), 5000));
        settings.findViewById(R.id.setting_quiet_switch_layout).performClick();
        // Built with the same Utils.getFormatTime the screen uses, so the default 22:00 to
        // next-day 07:00 window matches whatever time format it produces.
        String window = Utils.getFormatTime(settings, 22, 0) + "-" + settings.getString(R.string.nextDay)
                + Utils.getFormatTime(settings, 7, 0) + " " + settings.getString(R.string.setting_quiet_disturb);
        assertTrue(host.runUntil(() -> window.equals(text(settings, R.id.setting_quiet_text)), 5000));
        assertTrue(checked(settings, R.id.setting_quiet_switch));

        settings.findViewById(R.id.setting_quiet_layout).performClick();
        ActivityNotDisturb quiet = waitFor(ActivityNotDisturb.class, 5000);
        assertTrue(host.runUntil(() -> checked(quiet, R.id.not_disturb_switch), 5000));
        quiet.findViewById(R.id.not_disturb_start_layout).performClick();
        // The start time uses the platform TimePickerDialog, so it can be set with updateTime and
        // confirmed with BUTTON_POSITIVE.
        TimePickerDialog picker = (TimePickerDialog) shownDialog();
        picker.updateTime(23, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String start = Utils.getFormatTime(quiet, 23, 30);
        assertTrue(host.runUntil(() -> start.equals(text(quiet, R.id.not_disturb_start_text)), 5000));
        // Switching off on the quiet screen must show on the settings screen once back there.
        quiet.findViewById(R.id.not_disturb_switch_layout).performClick();
        assertTrue(host.runUntil(() -> !checked(quiet, R.id.not_disturb_switch), 5000));

        quiet.onBackPressed();
        waitFor(ActivityDeviceThreeSetting.class, 5000);
        assertTrue(host.runUntil(() -> !checked(settings, R.id.setting_quiet_switch)
                && settings.getString(R.string.home_mode_close_three).equals(text(settings, R.id.setting_quiet_text)), 5000));
        settings.findViewById(R.id.setting_quiet_switch_layout).performClick();
        // Switching on again must keep the 23:30 start chosen on the other screen, not go back to
        // 22:00.
        assertTrue(host.runUntil(() -> text(settings, R.id.setting_quiet_text).startsWith(start + "-"), 5000));
    }

    @Test
    public void carpetMemoryMapTwiceCleanAndMopPatternReachTheRobot() throws Exception {
        ActivityDeviceThreeSetting settings = openSettings();
        assertTrue(host.runUntil(() -> checked(settings, R.id.setting_memory_map_switch), 5000));
        // Expected starting state: memory map on, carpet turbo off.
        assertFalse(checked(settings, R.id.setting_carpet_turbo_switch));

        settings.findViewById(R.id.setting_carpet_turbo_switch_layout).performClick();
        assertTrue(host.runUntil(() -> checked(settings, R.id.setting_carpet_turbo_switch), 5000));
        // Each change is checked in the robot's preference slot that the screen writes. Carpet
        // turbo on stores 5 in slot 5; the later steps expect 0 in slot 6 and 1 in slot 3.
        assertEquals(5, robot.getPreference(5));

        settings.findViewById(R.id.setting_memory_map_switch_layout).performClick();
        assertTrue(host.runUntil(() -> !checked(settings, R.id.setting_memory_map_switch), 5000));
        assertEquals(0, robot.getPreference(6));

        settings.findViewById(R.id.setting_clean_twice_switch_layout).performClick();
        assertTrue(host.runUntil(() -> checked(settings, R.id.setting_clean_twice_switch), 5000));
        assertEquals(1, robot.getPreference(3));

        assertEquals(settings.getString(R.string.S_shaped_pattern), text(settings, R.id.setting_mode_scrubbing_text));
        settings.findViewById(R.id.setting_mode_scrubbing_layout).performClick();
        Dialog dialog = shownDialog();
        ListView patterns = dialog.findViewById(R.id.choice_dialog_list);
        // Item 1 of the pattern list must read back as Y_shaped_pattern and store 1 in slot 8.
        patterns.performItemClick(patterns.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.choice_dialog_positive).performClick();
        assertTrue(host.runUntil(() -> settings.getString(R.string.Y_shaped_pattern).equals(text(settings, R.id.setting_mode_scrubbing_text)), 5000));
        assertEquals(1, robot.getPreference(8));
    }

    @Test
    public void theRobotClockTakesThePhoneTimeZone() throws Exception {
        // The default zone is JVM-wide, so it is saved here and restored in finally even when an
        // assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            robot = robot(4001);
            ActivityHomeGD home = openHome(robot);
            // the phone moves to another zone: the settings screen brings the robot along
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            home.findViewById(R.id.home_setting_image).performClick();
            ActivityDeviceThreeSetting settings = waitFor(ActivityDeviceThreeSetting.class, 5000);
            // The robot keeps its offset in seconds: GMT+05:30 is 5*3600 + 30*60 = 19800.
            assertTrue(host.runUntil(() -> robot.getTimezone() == 19800, 5000));
            assertEquals("GMT+05:30", text(settings, R.id.setting_time_zone_text));

            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
            settings.findViewById(R.id.setting_time_zone_layout).performClick();
            Dialog dialog = shownDialog();
            // The dialog names the phone's zone at the time of the click, so the GMT-03:00 just
            // set must show, not the zone from when the screen opened.
            assertEquals(settings.getString(R.string.setting_sync_time_current, "GMT-03:00"),
                    ((TextView) dialog.findViewById(R.id.robot_dialog_message)).getText().toString());
            dialog.findViewById(R.id.robot_dialog_positive).performClick();
            // -3 * 3600 = -10800 seconds.
            assertTrue(host.runUntil(() -> robot.getTimezone() == -10800, 5000));
            assertTrue(host.runUntil(() -> "GMT-03:00".equals(text(settings, R.id.setting_time_zone_text)), 5000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void findClearMapResetAndZeroCalibration() throws Exception {
        ActivityDeviceThreeSetting settings = openSettings();
        settings.findViewById(R.id.setting_map_location_image).performClick();
        Dialog found = shownDialog();
        assertEquals(settings.getString(R.string.look_for_vacuum_mop),
                ((TextView) found.findViewById(R.id.robot_dialog_message)).getText().toString());
        // The find request must leave this static at 1 by the time its dialog shows.
        assertEquals(1, AppCache.method_device_ctrl);
        found.findViewById(R.id.robot_dialog_positive).performClick();

        // A saved map gives the map reset something to clear, so an empty list afterwards proves
        // the reset reached the robot.
        robot.addSavedMap("Flat");
        settings.findViewById(R.id.setting_reset_map_layout).performClick();
        shownDialog().findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(toast(settings, R.string.set_success));
        assertTrue(robot.getSavedMapIds().isEmpty());

        // Twice-clean is turned on first, so the settings reset is visible as slot 3 going back to
        // 0 and the switch going off.
        settings.findViewById(R.id.setting_clean_twice_switch_layout).performClick();
        assertTrue(host.runUntil(() -> checked(settings, R.id.setting_clean_twice_switch), 5000));
        settings.findViewById(R.id.setting_reset_layout).performClick();
        shownDialog().findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(host.runUntil(() -> robot.getPreference(3) == 0, 5000));
        assertTrue(host.runUntil(() -> !checked(settings, R.id.setting_clean_twice_switch), 5000));

        // Zero calibration asks twice: first a confirm dialog, then a restart prompt whose OK
        // leads to the device list.
        settings.findViewById(R.id.setting_zero_layout).performClick();
        shownDialog().findViewById(R.id.robot_dialog_positive).performClick();
        Dialog restart = shownDialog();
        assertEquals(settings.getString(R.string.setting_restart_device),
                ((TextView) restart.findViewById(R.id.robot_dialog_message)).getText().toString());
        restart.findViewById(R.id.robot_dialog_positive).performClick();
        waitFor(ActivityDeviceList.class, 5000);
    }

    @Test
    public void unbindingReturnsToTheDeviceListWithoutTheRobot() throws Exception {
        ActivityDeviceThreeSetting settings = openSettings();
        settings.findViewById(R.id.setting_delete_layout).performClick();
        shownDialog().findViewById(R.id.robot_dialog_positive).performClick();
        ActivityDeviceList list = waitFor(ActivityDeviceList.class, 5000);
        // Unbinding clears the owner in the cloud record, and the list is left with only the
        // add-device row.
        assertEquals(0, cloud.getRobot(4001).ownerId);
        assertTrue(host.runUntil(() -> list.getString(R.string.device_add).equals(text(list, R.id.device_list_name)), 5000));
    }

    @Test
    public void theRowsOpenTheirScreens() throws Exception {
        ActivityDeviceThreeSetting settings = openSettings();
        // Parallel arrays: the row at each index must open the screen class at the same index.
        int[] rows = {R.id.setting_consumables_layout, R.id.setting_restricted_area_layout, R.id.setting_Area_editor_layout,
                R.id.setting_map_list_layout, R.id.setting_Cleaning_record_layout};
        Class<?>[] screens = {ActivityConsumables.class, ActivityRestrictArea.class, ActivityCleanPlan.class,
                ActivityHistoryMap.class, ActivityHistory.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Class<?> screen = screens[i];
            // Exact class comparison, so a subclass of the expected screen fails. The simple name
            // labels the failure.
            assertTrue(screen.getSimpleName(), host.runUntil(() -> host.current().getClass() == screen, 5000));
            // Finishing and waiting for the settings screen again makes each row's click start
            // from settings on top.
            host.current().finish();
            waitFor(ActivityDeviceThreeSetting.class, 5000);
        }

        // the plans need a map
        settings.findViewById(R.id.setting_mode_schedule_layout).performClick();
        // With no saved map, the schedule row only toasts and the label stays No_appointment.
        assertTrue(toast(settings, R.string.home_no_map));
        assertEquals(settings.getString(R.string.No_appointment), text(settings, R.id.setting_mode_schedule_text));
        robot.addSavedMap("Flat");
        // Waits until RobotStatus sees the new map, so the second click is not refused like the
        // first.
        assertTrue(host.runUntil(() -> RobotStatus.getInstance().areaCleanFlag == 1, 5000));
        settings.findViewById(R.id.setting_mode_schedule_layout).performClick();
        waitFor(ActivityPlanListThree.class, 5000);
    }
}
