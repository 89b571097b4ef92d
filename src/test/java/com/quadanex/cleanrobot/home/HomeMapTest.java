package com.quadanex.cleanrobot.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.mivevo.crl200gd.map.MapApi;
import com.mivevo.crl200gd.map.PositionInfo;
import com.mivevo.glview.GlobalView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.home.ActivityHistoryMap;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.home.HomeBaseActivity;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.robotsdk.utils.Constants;
import com.quadanex.standin.RobotStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen's maps: the live map (data-wise: MapApi's cells), the saved maps and rooms.
 */
public class HomeMapTest extends HomeTestBase {

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private MapApi mapApi() throws Exception {
        return (MapApi) field(home, HomeBaseActivity.class, "mMapApi");
    }

    private static int cells(MapApi map, int type) {
        List<PositionInfo> cells = map.getAllMapList();
        int count = 0;
        if (cells != null) {
            for (PositionInfo cell : cells) {
                count += cell.getType() == type ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void theLiveMapTakesRealTimeCellsAndTheFullMapAndKeepsTheDockFindAndBeautify() throws Exception {
        RobotStandIn robot = robot(4101);
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        try {
            home = openHome(robot);
            MapApi map = mapApi();
            // the beautify switch and the map agree, and the switch changes both
            Switch beautify = home.findViewById(R.id.setting_map_beauty_switch);
            assertEquals(beautify.isChecked(), field(map, MapApi.class, "mIsBeau"));
            beautify.setChecked(!beautify.isChecked());
            assertEquals(beautify.isChecked(), field(map, MapApi.class, "mIsBeau"));

            home.findViewById(R.id.home_clean_layout).performClick();
            await("cleaning", () -> robot.getWorkMode() == RobotStandIn.AUTO);
            // the real-time packets draw the cells it covers and where it is
            await("real-time cells", () -> cells(map, 1) >= 64 && cells(map, 3) == 1);
            await("robot cell", () -> {
                int[] now = robot.getPosition();
                return map.getAllMapList().get(now[1] * 120 + now[0]).getType() == 3;
            });
            // a pause pulls the whole map through the cloud: it comes with its package id
            home.findViewById(R.id.home_clean_layout).performClick();
            await("full map", () -> robot.getWorkMode() == RobotStandIn.AUTO_PAUSE && Constants.PACKAGE_ID > 0);
            assertEquals(120 * 120, map.getAllMapList().size());
            assertTrue(cells(map, 1) >= 64);

            // find the robot: the robot answers, the wait ends
            heard.clear();
            home.findViewById(R.id.home_map_location_image).performClick();
            assertTrue(dialog().isShowing());
            await("found", () -> heard.has("\"ctrltype\":3") && !dialog().isShowing());

            // the dock position the robot gave is kept when the screen is left
            host.finishAll();
            await("dock kept", () -> SerializUtil.derializObject(app, "globalMapChargePos") != null);
            assertArrayEquals(new int[]{60, 60}, (int[]) SerializUtil.derializObject(app, "globalMapChargePos"));
        } finally {
            EventBus.getDefault().unregister(heard);
        }
    }

    @Test
    public void savedMapsAreListedSelectedAndDeleted() throws Exception {
        RobotStandIn robot = robot(4102);
        int ground = robot.addSavedMap("Ground floor");
        robot.addSavedMap("Upstairs");
        home = openHome(robot);
        // the robot's maps are asked for and shown as they come
        home.findViewById(R.id.home_plan_layout).performClick();
        await("maps", () -> dialog().isShowing() && dialog().findViewById(R.id.map_manage_view_pager) != null);
        Dialog manage = dialog();
        ViewPager pager = manage.findViewById(R.id.map_manage_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Ground floor", text(manage, R.id.map_manage_map_name));

        manage.findViewById(R.id.map_manage_enable_button).performClick();
        await("selected", () -> robot.getStatus().get("map_head_id").getAsInt() == ground);

        pager.setCurrentItem(1);
        assertEquals("Upstairs", text(manage, R.id.map_manage_map_name));
        manage.findViewById(R.id.map_manage_delete_image).performClick();
        assertEquals(home.getString(R.string.home_delete_map), message(dialog()));
        dialog().findViewById(R.id.robot_dialog_positive).performClick();
        await("deleted", () -> robot.getSavedMapIds().equals(Arrays.asList(ground)) && pager.getAdapter().getCount() == 1);
        // and stays deleted when the maps are shown again
        manage.findViewById(R.id.map_manage_drop_layout).performClick();
        host.run(1000);
        home.findViewById(R.id.home_plan_layout).performClick();
        assertTrue(manage.isShowing());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Ground floor", text(manage, R.id.map_manage_map_name));
    }

    @Test
    public void aNewMapIsExploredAndKeptWhenTheRobotAsks() throws Exception {
        RobotStandIn robot = robot(4103);
        robot.setCellsPerTick(400);
        home = openHome(robot);
        home.findViewById(R.id.home_map_text_layout).performClick();
        dialog().findViewById(R.id.dialog_clean_new_layout).performClick();
        ActivityHistoryMap maps = waitFor(ActivityHistoryMap.class, 5000);
        maps.findViewById(R.id.history_map_new_button).performClick();
        dialog().findViewById(R.id.robot_dialog_positive).performClick();
        waitFor(ActivityHomeGD.class, 5000);
        // at the end of the run the robot asks whether to keep the map
        await("explored", () -> dialog().isShowing() && dialog().findViewById(R.id.robot_dialog_message) != null
                && home.getString(R.string.home_map_save_map_tip).equals(message(dialog())));
        dialog().findViewById(R.id.robot_dialog_positive).performClick();
        await("kept", () -> robot.getSavedMapIds().size() == 1);
    }

    /**
     * A tap on the stored map's cell (x, y) (the stand-in's flat: 0.25 m cells, cell (60, 60) at
     * the map's origin), through the view's own camera.
     */
    private static void tap(GlobalView view, int x, int y) throws Exception {
        float glX = (x - 59.5f) * GlobalView.mScreenResolution;
        float glY = (y - 59.5f) * GlobalView.mScreenResolution;
        float centerX = (float) field(view, GlobalView.class, "mCenterX");
        float centerY = (float) field(view, GlobalView.class, "mCenterY");
        float scale = (float) field(view, GlobalView.class, "mScale");
        float ratio = (float) view.getWidth() / view.getHeight();
        float screenX = ((glX - centerX) * scale / ratio + 1f) * view.getWidth() / 2f;
        float screenY = (1f - (glY - centerY) * scale) * view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, screenX, screenY, 0));
    }

    @Test
    public void roomsPickedOnTheMapAreCleanedAndNoRoomIsRefused() throws Exception {
        RobotStandIn robot = robot(4104);
        robot.addSavedMap("Flat");
        home = openHome(robot);
        await("rooms usable", () -> RobotStatus.getInstance().areaCleanFlag == 1);
        home.findViewById(R.id.home_area_image).performClick();
        assertEquals(home.getString(R.string.home_mode_room_select), text(home, R.id.home_title_text));
        FrameLayout rooms = home.findViewById(R.id.home_map_hide);
        await("room map", () -> rooms.getVisibility() == View.VISIBLE && rooms.getChildCount() == 1
                && rooms.getChildAt(0).getWidth() > 0 && !dialog().isShowing());

        // nothing picked yet
        home.findViewById(R.id.home_clean_layout).performClick();
        host.run(200);
        assertEquals(home.getString(R.string.home_room_at_least), ShadowToast.getTextOfLatestToast());
        host.run(1000);
        assertEquals(RobotStandIn.IDLE, robot.getWorkMode());

        // the kitchen (room 12) and the bedroom (11), then the bedroom again: the kitchen alone
        GlobalView map = (GlobalView) rooms.getChildAt(0);
        tap(map, 68, 76);
        tap(map, 52, 76);
        tap(map, 52, 76);
        home.findViewById(R.id.home_clean_layout).performClick();
        await("kitchen", () -> {
            int[] at = robot.getPosition();
            return robot.getWorkMode() == RobotStandIn.AUTO && at[0] > 60 && at[1] > 68;
        });
        assertEquals(View.GONE, rooms.getVisibility());
    }
}
