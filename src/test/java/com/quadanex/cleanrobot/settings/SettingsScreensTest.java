/*
 * Tests the screens that settings rows open: consumables, saved maps, the area plan editor and the
 * restricted-area editor. Each test sets up the robot field first, because openSettings passes it
 * to openHome. The results are read back from the robot: part life, map_head_id, work mode, plan
 * rooms and restricted rooms. The two editors share openEditor, which stores one map named "Flat",
 * and tapMap, which taps inside a room.
 */
package com.quadanex.cleanrobot.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanex.cleanrobot.JobTest;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.home.ActivityCleanPlan;
import com.quadanex.cleanrobot.ui.home.ActivityDeviceThreeSetting;
import com.quadanex.cleanrobot.ui.home.ActivityHistoryMap;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.home.ActivityRestrictArea;
import com.quadanex.cleanrobot.ui.home.consumables.ActivityConsumables;
import com.quadanex.standin.RobotStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The screens the settings rows open: consumables, saved maps, the area plan editor and the
 * restricted areas.
 */
public class SettingsScreensTest extends JobTest {

    /**
     * Set by each test, or by openEditor, before openSettings reads it.
     */
    private RobotStandIn robot;

    private ActivityDeviceThreeSetting openSettings() throws Exception {
        ActivityHomeGD home = openHome(robot);
        home.findViewById(R.id.home_setting_image).performClick();
        return waitFor(ActivityDeviceThreeSetting.class, 5000);
    }

    /**
     * Reads the adapter rather than the child views, so rows off screen count too; each item
     * becomes its String.valueOf form.
     */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    @Test
    public void consumablesShowTheLifeLeftAndAResetRenewsThePart() throws Exception {
        robot = robot(4001);
        // Only the filter is set, to 40, so the main brush shows the default 100%.
        robot.setConsumable("filter", 40);
        openSettings().findViewById(R.id.setting_consumables_layout).performClick();
        ActivityConsumables consumables = waitFor(ActivityConsumables.class, 5000);
        assertTrue(host.runUntil(() -> "40%".equals(text(consumables, R.id.consumables_filter_text)), 5000));
        assertEquals("100%", text(consumables, R.id.consumables_main_brush_text));

        consumables.findViewById(R.id.consumables_filter_reset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(consumables.getString(R.string.consumables_reset_tip),
                ((TextView) dialog.findViewById(R.id.robot_dialog_message)).getText().toString());
        dialog.findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(host.runUntil(() -> "100%".equals(text(consumables, R.id.consumables_filter_text)), 5000));
        // The reset reaches the robot, whose filter is back at 100.
        assertEquals(100, (int) robot.getConsumables().get("filter"));
    }

    @Test
    public void savedMapsAreListedAndATapMakesOneCurrent() throws Exception {
        robot = robot(4001);
        // addSavedMap returns the map's id, which map_head_id must equal once the map is chosen.
        int flat = robot.addSavedMap("Flat");
        robot.addSavedMap("Upstairs");
        openSettings().findViewById(R.id.setting_map_list_layout).performClick();
        ActivityHistoryMap maps = waitFor(ActivityHistoryMap.class, 5000);
        ListView list = maps.findViewById(R.id.history_map_list);
        assertTrue(host.runUntil(() -> items(list).equals(Arrays.asList("Flat", "Upstairs")), 5000));

        // Tapping the first row, "Flat", makes it current and returns to the settings screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(host.runUntil(() -> robot.getStatus().get("map_head_id").getAsInt() == flat, 5000));
        ActivityDeviceThreeSetting settings = waitFor(ActivityDeviceThreeSetting.class, 5000);

        // a new map: the robot sets out to explore
        settings.findViewById(R.id.setting_map_list_layout).performClick();
        waitFor(ActivityHistoryMap.class, 5000).findViewById(R.id.history_map_new_button).performClick();
        // Confirming a new map sends the robot off to explore, and it shows as AUTO work mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.robot_dialog_positive).performClick();
        waitFor(ActivityDeviceThreeSetting.class, 5000);
        assertTrue(host.runUntil(() -> robot.getWorkMode() == RobotStandIn.AUTO, 5000));
    }

    /**
     * Taps the map of the plan editor at an offset from its middle, in parts of its shorter side.
     * The editor zooms the stored flat (square, rooms 11 and 12 above room 10) to fill that side,
     * so (0, 0.2) falls in room 10, (-0.2, -0.2) in room 11 and (0.2, -0.2) in room 12.
     */
    private static void tapMap(Activity editor, float dx, float dy) {
        View map = ((ViewGroup) editor.findViewById(R.id.clean_plan_map_layout)).getChildAt(0);
        // Worked example for a 1000×800 map with (0, 0.2): the side is 800, so x = 500 and y = 400
        // + 160 = 560.
        float side = Math.min(map.getWidth(), map.getHeight());
        float x = map.getWidth() / 2f + dx * side;
        float y = map.getHeight() / 2f + dy * side;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and with no moves between them, make a
        // single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens an editor of the current map, the stored flat, from its settings row.
     */
    private <T extends Activity> T openEditor(int row, Class<T> type) throws Exception {
        robot = robot(4001);
        robot.addSavedMap("Flat");
        openSettings().findViewById(row).performClick();
        T editor = waitFor(type, 5000);
        // the map comes from the robot, and is placed a second later
        host.run(2000);
        return editor;
    }

    @Test
    public void theAreaEditorSavesAPlanOfTheRoomsTapped() throws Exception {
        ActivityCleanPlan editor = openEditor(R.id.setting_Area_editor_layout, ActivityCleanPlan.class);
        // Saving before any room is tapped gives the clean_plan_one_area toast and keeps the
        // editor open.
        editor.findViewById(R.id.clean_plan_save_button).performClick();
        assertTrue(host.runUntil(() -> editor.getString(R.string.clean_plan_one_area).equals(ShadowToast.getTextOfLatestToast()), 5000));
        tapMap(editor, 0, 0.2f);
        tapMap(editor, 0.2f, -0.2f);
        ((EditText) editor.findViewById(R.id.clean_plan_name_edit)).setText("Morning");
        editor.findViewById(R.id.clean_plan_save_button).performClick();
        waitFor(ActivityDeviceThreeSetting.class, 5000);
        // The saved plan holds exactly rooms 10 and 12, the two tapped; the HashSet ignores their
        // order.
        assertEquals(new HashSet<>(Arrays.asList(10, 12)), robot.getPlanRooms(robot.getSavedMapIds().get(0), -1));
    }

    @Test
    public void restrictedAreasAreSentToTheRobot() throws Exception {
        ActivityRestrictArea editor = openEditor(R.id.setting_restricted_area_layout, ActivityRestrictArea.class);
        tapMap(editor, -0.2f, -0.2f);
        editor.findViewById(R.id.clean_plan_save_button).performClick();
        waitFor(ActivityDeviceThreeSetting.class, 5000);
        // Only room 11, at (-0.2, -0.2), reaches the robot as restricted.
        assertEquals(new HashSet<>(Arrays.asList(11)), robot.getRestrictedRooms(robot.getSavedMapIds().get(0)));
    }
}
