/*
 * Drives the plan screens through their real views against a simulated robot, then checks both
 * what the screens show and the orders the robot stores as JSON. Each test starts in openPlans,
 * which binds robot 5001 with one saved map, seeds plans through the app's request layer and opens
 * the list from the home screen's more menu. The helpers then wait on the list, open the setting
 * screen, set time and days through its dialogs and pick rooms by tapping the map at computed
 * pixels. Seeding reads the robot and mapId fields that openPlans sets, so openPlans must run
 * first.
 */
package com.quadanex.cleanrobot.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivevo.glview.GlobalView;
import com.quadanex.cleanrobot.JobTest;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.home.plan.ActivityPlanListThree;
import com.quadanex.cleanrobot.ui.home.plan.ActivityPlanMapSelectThree;
import com.quadanex.cleanrobot.ui.home.plan.ActivityPlanSettingThree;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.rsp.SubscribeTask6090.DataBean.CleanOrder;
import com.quadanex.standin.RobotStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Cleaning plans, from the home screen's "more" menu: the list (get_plan_order), a new plan with
 * its time, weekdays, rooms picked on the robot's map and clean settings (set_plan_order), edit,
 * delete (delete_plan_order), and the plans the setting screen refuses.
 */
public class PlansTest extends JobTest {

    /**
     * Set by openPlans; seedOrder sends each plan to this robot's did, so seeding before openPlans
     * would fail.
     */
    private RobotStandIn robot;
    /**
     * The saved map's id; every seeded plan points at it, and the first test expects a new plan's
     * mapid to match it too.
     */
    private int mapId;

    /**
     * Each seeded plan gets order id 1000 + i, 08:00 (8 * 60 = 480 minutes), weekday 127 with all
     * seven day bits set, and room 11; with orders 3 the ids are 1000, 1001 and 1002.
     */
    private ActivityPlanListThree openPlans(int orders) throws Exception {
        robot = robot(5001);
        mapId = robot.addSavedMap("Home");
        ActivityHomeGD home = openHome(robot);
        for (int i = 0; i < orders; i++) {
            seedOrder(1000 + i, 8 * 60, 127, 11);
        }
        // Waiting until the robot holds every seeded plan keeps the list from being opened before
        // the last one has arrived.
        assertTrue(host.runUntil(() -> robot.getOrders().size() == orders, 10_000));
        home.findViewById(R.id.home_more_layout).performClick();
        // The more button has just opened a dialog whose grid holds the clean modes, so the latest
        // dialog is that one.
        GridView modes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clean_mode_grid_view);
        // the fourth entry: schedule
        modes.performItemClick(null, 3, 3);
        return showsPlans(orders);
    }

    /**
     * Waits until the plan list shows the robot's plans, as many as expected.
     */
    private ActivityPlanListThree showsPlans(int count) throws Exception {
        ActivityPlanListThree plans = waitFor(ActivityPlanListThree.class, 5000);
        ListView list = plans.findViewById(R.id.plan_list_view);
        View empty = plans.findViewById(R.id.plan_list_empty_text);
        // Three conditions: the adapter's count, the empty text shown only for zero, and for a
        // non-empty list at least one laid-out row, since callers read rows with getChildAt(0),
        // which gives null before layout.
        assertTrue("the list does not show " + count + " plans", host.runUntil(() -> list.getAdapter().getCount() == count
                && empty.getVisibility() == (count == 0 ? View.VISIBLE : View.GONE) && (count == 0 || list.getChildCount() > 0), 10_000));
        return plans;
    }

    /**
     * Shorthand for one room with sweep mode 0, windpower 2 and waterlevel 11, the settings
     * openPlans seeds.
     */
    private void seedOrder(int orderId, int dayTime, int weekday, int roomId) {
        seedOrder(orderId, dayTime, weekday, roomPer(roomId, 0, 2, 11));
    }

    /**
     * A plan as the setting screen sends it, through the app's request layer.
     */
    private void seedOrder(int orderId, int dayTime, int weekday, CleanOrder.RoomPer... rooms) {
        // The tests reuse an order id to change a plan: seeding 1000 again is expected to leave
        // one row, not add a second.
        CleanOrder order = new CleanOrder();
        order.setOrderid(orderId);
        order.setMapid(mapId);
        order.setDay_time(dayTime);
        order.setWeekday(weekday);
        order.setEnable(1);
        order.setRepeat(1);
        // With no rooms passed roomPer stays empty, the plan the row test expects to show no room,
        // map, mode or water text.
        order.getRoomPer().addAll(Arrays.asList(rooms));
        // Going through the app's request layer, not the robot directly, the plan arrives as one
        // from the setting screen would, and an open list is expected to notice it, as the refusal
        // test relies on.
        RobotApplication.getMasterRequest().setOrder6090(robot.did, order, true);
    }

    private static CleanOrder.RoomPer roomPer(int roomId, int sweepMode, int windpower, int waterLevel) {
        CleanOrder.RoomPer room = new CleanOrder.RoomPer();
        room.setRoom_id(roomId);
        room.setRoom_name("Bedroom");
        room.setSweep_mode(sweepMode);
        room.setWindpower(windpower);
        room.setWaterlevel(waterLevel);
        return room;
    }

    /**
     * Waits until the list's one row shows the text and returns the row.
     */
    private View rowShowing(ListView list, int id, String expected) throws InterruptedException {
        // Waits on the text, not just the count: after a seed the one row already exists and only
        // its contents change, so a count check would pass at once.
        assertTrue(expected, host.runUntil(() -> list.getChildCount() == 1 && expected.equals(text(list.getChildAt(0), id)), 10_000));
        return list.getChildAt(0);
    }

    private ActivityPlanSettingThree openSetting(View button) throws Exception {
        button.performClick();
        ActivityPlanSettingThree setting = waitFor(ActivityPlanSettingThree.class, 5000);
        TextView time = setting.findViewById(R.id.plan_tv_time);
        // its data come 200 ms after it opens
        assertTrue(host.runUntil(() -> time.getText().length() > 0, 3000));
        return setting;
    }

    /**
     * Opens the room picker of the setting screen and waits for the robot's map in it.
     */
    private GlobalView openRooms(ActivityPlanSettingThree setting) throws Exception {
        setting.findViewById(R.id.plan_home_status_plan).performClick();
        ActivityPlanMapSelectThree select = waitFor(ActivityPlanMapSelectThree.class, 5000);
        ViewGroup mapLayout = select.findViewById(R.id.plan_select_room_map);
        // The map counts as come once the latest dialog is no longer showing, within 12 s, and the
        // last toast is not the please_check_net one.
        assertTrue("the robot's map did not come", host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 12_000));
        assertTrue(!app.getString(R.string.please_check_net).equals(ShadowToast.getTextOfLatestToast()));
        // The map view is taken as the map layout's first child; the cast fails at once if
        // something else is there.
        return (GlobalView) mapLayout.getChildAt(0);
    }

    private boolean toastIs(int text) throws InterruptedException {
        return host.runUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * Finds a room in the stored order's roomPer array by room_id; null when the plan does not
     * cover it, which callers turn into a failing assertion that prints the order.
     */
    private static JsonObject room(JsonObject order, int roomId) {
        for (JsonElement room : order.getAsJsonArray("roomPer")) {
            if (room.getAsJsonObject().get("room_id").getAsInt() == roomId) {
                return room.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Picks the time on the time picker's wheels, as a finger turning them would, and submits.
     */
    private static void pickTime(int hour, int minute) {
        // The time picker is the latest dialog, opened by the click just before the call.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        List<TextView> texts = new ArrayList<>();
        // Walking the whole decor view depth first finds the wheels in layout order, hour then
        // minute, and every text, the dialog's buttons included.
        collect(picker.getWindow().getDecorView(), wheels, texts);
        turn(wheels.get(0), hour);
        turn(wheels.get(1), minute);
        for (TextView text : texts) {
            // The OK button is matched by the platform's own OK string in the dialog's context, so
            // no button id is needed.
            if (text.getText().toString().equals(picker.getContext().getString(android.R.string.ok))) {
                text.performClick();
            }
        }
    }

    /**
     * NumberPicker.setValue does not notify the value change listener, so the listener is called
     * by hand with the old and new value, as a turned wheel would.
     */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    private static void collect(View view, List<NumberPicker> wheels, List<TextView> texts) {
        // A NumberPicker is itself a ViewGroup holding a text field, so it is tested first and not
        // descended into; otherwise its inner field would be collected as a text.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels, texts);
            }
        }
    }

    /**
     * Taps the map where cell (x, y) of the robot's flat is (the stand-in's 4016 map: cells of
     * 0.25 m from (-15, -15) m), as a finger would: from the view's camera to screen pixels.
     */
    private static void tapCell(GlobalView map, int x, int y) throws Exception {
        // The cell's centre in metres, then in the view's GL units: for cell (52, 76), x is -15 +
        // 52.5 * 0.25 = -1.875 m and y is -15 + 76.5 * 0.25 = 4.125 m, each scaled by
        // mScreenResolution per 0.25 m.
        float glX = (-15f + (x + 0.5f) * 0.25f) * GlobalView.mScreenResolution / 0.25f;
        float glY = (-15f + (y + 0.5f) * 0.25f) * GlobalView.mScreenResolution / 0.25f;
        float ratio = (float) map.getWidth() / map.getHeight();
        // Camera space to pixels: subtracting the camera centre and multiplying by the scale gives
        // -1 to 1 across the view, x divided by the aspect ratio, so a point at the centre lands
        // at width / 2, height / 2; y is flipped since it grows upward in GL and downward on
        // screen.
        float screenX = ((glX - camera(map, "mCenterX")) * camera(map, "mScale") / ratio + 1f) * map.getWidth() / 2f;
        float screenY = (1f - (glY - camera(map, "mCenterY")) * camera(map, "mScale")) * map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 80 ms apart, make a tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, screenX, screenY, 0));
    }

    /**
     * Reads one of the view's private float camera fields by name through reflection; a renamed
     * field throws NoSuchFieldException.
     */
    private static float camera(GlobalView map, String name) throws Exception {
        Field field = GlobalView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(map);
    }

    @Test
    public void aNewPlanWithTimeDaysRoomsAndSettingsIsSavedOnTheRobotAndListed() throws Exception {
        ActivityPlanListThree plans = openPlans(0);
        ActivityPlanSettingThree setting = openSetting(plans.findViewById(R.id.plan_list_add_button));
        // A new plan has nothing to delete, so the delete row is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.setting_delete_layout).getVisibility());

        // 07:00 on the picker
        setting.findViewById(R.id.plan_map_clean_time_three).performClick();
        pickTime(7, 0);
        assertEquals("07:00", text(setting, R.id.plan_tv_time));

        // Monday and Wednesday
        setting.findViewById(R.id.plan_setting_clean_map_layout).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ListView dayList = days.findViewById(R.id.choice_dialog_list);
        // Positions 0 and 2 of the day list are Monday and Wednesday; each click toggles a day,
        // and the positive button applies the choice.
        dayList.performItemClick(null, 0, 0);
        dayList.performItemClick(null, 2, 2);
        days.findViewById(R.id.choice_dialog_positive).performClick();
        assertEquals(" Mon Wed", text(setting, R.id.tv_plan_time_repeat));

        // the bedroom and the kitchen on the robot's map, sweeping only, strong suction, twice
        GlobalView map = openRooms(setting);
        // After openRooms the current activity is the room picker, whose buttons set mode, suction
        // and number of passes.
        ActivityPlanMapSelectThree select = (ActivityPlanMapSelectThree) host.current();
        // Cell (52, 76) lies in the bedroom, room 11, and (68, 76) in the kitchen, room 12, as the
        // stored order is checked below.
        tapCell(map, 52, 76);
        tapCell(map, 68, 76);
        select.findViewById(R.id.ll_sweep_floor).performClick();
        select.findViewById(R.id.ll_suction_strong).performClick();
        select.findViewById(R.id.ll_clean_num2).performClick();
        select.findViewById(R.id.plan_map_save_iv).performClick();
        // Saving closes the picker and returns to the same setting screen instance, not a new one.
        assertTrue(waitFor(ActivityPlanSettingThree.class, 5000) == setting);
        // the closed room picker takes the robot's map packets no more
        Field binaryListener = RobotNetWork.class.getDeclaredField("mBinaryListener");
        binaryListener.setAccessible(true);
        assertTrue(binaryListener.get(RobotApplication.getMasterRequest()) != select);

        setting.findViewById(R.id.plan_setting_save_text).performClick();
        plans = showsPlans(1);
        JsonObject order = robot.getOrders().get(0);
        // The day time is stored as minutes after midnight: 07:00 is 7 * 60 = 420.
        assertEquals(7 * 60, order.get("day_time").getAsInt());
        // Monday bit 1, Wednesday bit 3
        assertEquals(2 | 8, order.get("weekday").getAsInt());
        assertEquals(1, order.get("enable").getAsInt());
        assertEquals(mapId, order.get("mapid").getAsInt());
        assertEquals(2, order.getAsJsonArray("roomPer").size());
        for (int roomId : new int[]{11, 12}) {
            JsonObject room = room(order, roomId);
            assertTrue("room " + roomId + " not in " + order, room != null);
            // The buttons pressed show up as windpower 3 for strong suction, twiceclean 1 for two
            // passes and sweep_mode 0 for sweeping only; waterlevel 12 is stored even though
            // nothing is mopped.
            assertEquals(3, room.get("windpower").getAsInt());
            assertEquals(12, room.get("waterlevel").getAsInt());
            assertEquals(1, room.get("twiceclean").getAsInt());
            assertEquals(0, room.get("sweep_mode").getAsInt());
        }

        View row = ((ListView) plans.findViewById(R.id.plan_list_view)).getChildAt(0);
        // The row's time is compared with the app's own formatting of 7:00 rather than with a
        // fixed string.
        assertEquals(Utils.getFormatTime(app, 7, 0), text(row, R.id.plan_item_time_text));
        assertEquals(" Mon Wed", text(row, R.id.plan_clean_repeat_text));
        assertEquals(app.getString(R.string.plan_clean_mode_text, app.getString(R.string.suction_strong)),
                text(row, R.id.plan_clean_mode_text));
        assertEquals(app.getString(R.string.sweep_floor_only, app.getString(R.string.sweep_floor)),
                text(row, R.id.plan_clean_map_text));
        // no water when it only sweeps
        assertEquals(View.GONE, row.findViewById(R.id.plan_clean_water_text).getVisibility());
    }

    @Test
    public void aRowShowsOnlyItsOwnPlansSettingsWhenThePlanChanges() throws Exception {
        // sweeping only: no water
        ActivityPlanListThree plans = openPlans(1);
        ListView list = plans.findViewById(R.id.plan_list_view);
        // openPlans seeded sweep mode 0, sweeping only.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.plan_clean_water_text).getVisibility());

        // mopping only, third water gear: the same row shows the water and no suction
        seedOrder(1000, 8 * 60, 127, roomPer(11, 2, 2, 13));
        // The row is awaited by its new map text rather than read at once, since the change
        // reaches the row only after the new plan is set.
        View row = rowShowing(list, R.id.plan_clean_map_text, app.getString(R.string.sweep_floor_only, app.getString(R.string.mop)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.plan_clean_water_text).getVisibility());
        assertEquals(app.getString(R.string.plan_clean_water_text, app.getString(R.string.third_gear)), text(row, R.id.plan_clean_water_text));
        assertEquals(View.GONE, row.findViewById(R.id.plan_clean_mode_text).getVisibility());

        // sweeping and mopping, strong suction: the suction shows again
        seedOrder(1000, 8 * 60, 127, roomPer(11, 1, 3, 12));
        row = rowShowing(list, R.id.plan_clean_map_text, app.getString(R.string.sweep_floor_only, app.getString(R.string.moping)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.plan_clean_mode_text).getVisibility());
        assertEquals(app.getString(R.string.plan_clean_mode_text, app.getString(R.string.suction_strong)), text(row, R.id.plan_clean_mode_text));

        // no rooms, at nine: nothing of the rooms before stays
        seedOrder(1000, 9 * 60, 127);
        row = rowShowing(list, R.id.plan_item_time_text, Utils.getFormatTime(app, 9, 0));
        // All four room texts must be empty, so nothing from the earlier sweep and mop plan is
        // left in the row.
        for (int id : new int[]{R.id.plan_clean_room_text, R.id.plan_clean_map_text, R.id.plan_clean_mode_text, R.id.plan_clean_water_text}) {
            assertEquals("", text(row, id));
        }
    }

    @Test
    public void anEditKeepsWhatWasNotChangedAndADeleteRemovesThePlan() throws Exception {
        ActivityPlanListThree plans = openPlans(1);
        ListView list = plans.findViewById(R.id.plan_list_view);
        assertEquals(Utils.getFormatTime(app, 8, 0), text(list.getChildAt(0), R.id.plan_item_time_text));
        // Weekday 127, all seven day bits set, is listed as daily.
        assertEquals(app.getString(R.string.plan_daily), text(list.getChildAt(0), R.id.plan_clean_repeat_text));

        // the days change (Friday off) and the bedroom gives way to the kitchen; the time stays
        ActivityPlanSettingThree setting = openSetting(list.getChildAt(0).findViewById(R.id.plan_item_layout));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_delete_layout).getVisibility());
        assertEquals(Utils.getFormatTime(app, 8, 0), text(setting, R.id.plan_tv_time));
        setting.findViewById(R.id.plan_setting_clean_map_layout).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ((ListView) days.findViewById(R.id.choice_dialog_list)).performItemClick(null, 4, 4);
        days.findViewById(R.id.choice_dialog_positive).performClick();
        GlobalView map = openRooms(setting);
        // The bedroom was already picked, so tapping it again drops it, and the kitchen tap adds
        // room 12, the one room expected after saving.
        tapCell(map, 52, 76);
        tapCell(map, 68, 76);
        host.current().findViewById(R.id.plan_map_save_iv).performClick();
        assertTrue(waitFor(ActivityPlanSettingThree.class, 5000) == setting);
        setting.findViewById(R.id.plan_setting_save_text).performClick();
        plans = showsPlans(1);
        JsonObject order = robot.getOrders().get(0);
        // The edit is saved under the same order id 1000, and the list still shows one plan.
        assertEquals(1000, order.get("orderid").getAsInt());
        assertEquals(127 & ~(1 << 5), order.get("weekday").getAsInt());
        assertEquals(8 * 60, order.get("day_time").getAsInt());
        assertEquals(order.toString(), 1, order.getAsJsonArray("roomPer").size());
        assertTrue(order.toString(), room(order, 12) != null);

        list = plans.findViewById(R.id.plan_list_view);
        setting = openSetting(list.getChildAt(0).findViewById(R.id.plan_item_layout));
        setting.findViewById(R.id.setting_delete_layout).performClick();
        // The delete asks for confirmation in a dialog whose positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.robot_dialog_positive).performClick();
        showsPlans(0);
        assertTrue(robot.getOrders().isEmpty());
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlanWithoutRoomsOrPastTenIsRefusedButAnEditAtTenIsSaved() throws Exception {
        // Nine plans, one below the ten that the later steps reach.
        ActivityPlanListThree plans = openPlans(9);
        ActivityPlanSettingThree setting = openSetting(plans.findViewById(R.id.plan_list_add_button));
        // The new plan has a time but no rooms, so the save is refused with the add_cleaning_plan
        // toast, the robot still holds nine and the screen stays open.
        setting.findViewById(R.id.plan_setting_save_text).performClick();
        assertTrue(toastIs(R.string.add_cleaning_plan));
        assertEquals(9, robot.getOrders().size());
        assertTrue(host.current() == setting);

        // Finishing the setting screen directly returns to the list without saving.
        setting.finish();
        showsPlans(9);
        // the list asks again when a plan is set
        seedOrder(2000, 9 * 60, 127, 12);
        // Order 2000 at 09:00 with room 12 makes ten plans; the open list is expected to pick it
        // up without being reopened.
        plans = showsPlans(10);
        setting = openSetting(plans.findViewById(R.id.plan_list_add_button));
        // With ten plans held, a new plan is refused with the schedules_Supported toast, even
        // though it again has no rooms, and the robot still holds ten.
        setting.findViewById(R.id.plan_setting_save_text).performClick();
        assertTrue(toastIs(R.string.schedules_Supported));
        assertEquals(10, robot.getOrders().size());

        // an edit adds no plan: Friday off the first one is saved
        setting.finish();
        plans = showsPlans(10);
        setting = openSetting(((ListView) plans.findViewById(R.id.plan_list_view)).getChildAt(0).findViewById(R.id.plan_item_layout));
        setting.findViewById(R.id.plan_setting_clean_map_layout).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ((ListView) days.findViewById(R.id.choice_dialog_list)).performItemClick(null, 4, 4);
        days.findViewById(R.id.choice_dialog_positive).performClick();
        setting.findViewById(R.id.plan_setting_save_text).performClick();
        // Polled because the robot's stored order changes only once the save arrives; Friday
        // cleared gives 95.
        assertTrue(host.runUntil(() -> robot.getOrders().get(0).get("weekday").getAsInt() == (127 & ~(1 << 5)), 10_000));
        // The limit refuses only new plans: the edit leaves the count at ten.
        assertEquals(10, robot.getOrders().size());
        showsPlans(10);
    }
}
