package com.quadanex.cleanrobot.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.mivevo.crl200gd.map.GridMap;
import com.mivevo.crl200gd.map.MapApi;
import com.mivevo.crl200gd.map.PositionInfo;
import com.mivevo.glview.GlobalView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.home.ActivityHistoryMap;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.home.HomeBaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.robotsdk.utils.Constants;
import com.quadanex.standin.RobotStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.ArrayList;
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
    public void aMapOfAnotherSizeAfterA300WideOneIsDrawnAtItsOwnSize() throws Exception {
        RobotStandIn robot = robot(4105);
        // it cleans; kept from an earlier visit is a map of 300 x 300 cells, as a robot with a
        // finer map leaves it
        robot.pressClean();
        List<PositionInfo> wide = new ArrayList<>();
        for (int i = 0; i < 300 * 300; i++) {
            PositionInfo cell = new PositionInfo();
            cell.setX(i % 300);
            cell.setY(i / 300);
            wide.add(cell);
        }
        SharedPreferenceUtil.saveObject(app, "200GD", robot.sn, wide);

        // the kept map shows first, then the robot's own 120 x 120 one
        ActivityDeviceList list = openDeviceList();
        assertTrue(host.runUntil(() -> AppCache.did == robot.did, 10_000));
        list.findViewById(R.id.device_list_enter_button).performClick();
        home = waitFor(ActivityHomeGD.class, 10_000);
        MapApi map = mapApi();
        await("kept map", () -> map.getAllMapList() != null && map.getAllMapList().size() == 300 * 300);
        await("robot's map", () -> map.getAllMapList().size() == 120 * 120);
        // its quad spans the 256 cells of its picture, not the 512 of the wide one
        GridMap grid = (GridMap) field(map, MapApi.class, "mGridMap");
        FloatBuffer quad = (FloatBuffer) field(grid, GridMap.class, "mMapPositionBuffer");
        assertEquals(grid.getGlPointX(256), quad.get(4), 1e-6f);
    }

    @Test
    public void savedMapsAreListedSelectedAndDeleted() throws Exception {
        RobotStandIn robot = robot(4102);
        int ground = robot.addSavedMap("Ground floor");
        robot.addSavedMap("Upstairs");
        home = openHome(robot);
        // the robot's maps are asked for and shown as they come
        home.findViewById(R.id.home_plan_layout).performClick();
        await("both maps", () -> {
            ViewPager shown = dialog().findViewById(R.id.map_manage_view_pager);
            return dialog().isShowing() && shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() == 2;
        });
        Dialog manage = dialog();
        ViewPager pager = manage.findViewById(R.id.map_manage_view_pager);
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

    @Test
    public void aRoomPartlyCleanedIsPickedInOneColour() throws Exception {
        RobotStandIn robot = robot(4106);
        robot.addSavedMap("Flat");
        home = openHome(robot);
        // a part of the living room (10) is cleaned, and the robot sent back to its dock: the
        // stored map has that part as the cleaned living room (60)
        MapApi live = mapApi();
        home.findViewById(R.id.home_clean_layout).performClick();
        await("a part cleaned", () -> cells(live, 1) >= 64);
        home.findViewById(R.id.home_charge_layout).performClick();
        dialog().findViewById(R.id.robot_dialog_positive).performClick();
        await("docked", () -> robot.getWorkMode() == RobotStandIn.IDLE && RobotStatus.getInstance().areaCleanFlag == 1);

        home.findViewById(R.id.home_area_image).performClick();
        FrameLayout rooms = home.findViewById(R.id.home_map_hide);
        await("room map", () -> rooms.getChildCount() == 1 && rooms.getChildAt(0).getWidth() > 0 && !dialog().isShowing());
        GlobalView map = (GlobalView) rooms.getChildAt(0);
        tap(map, 60, 60);
        // the whole room in its colour, its cleaned part too (one pixel a cell)
        Bitmap picture = ((com.mivevo.main.GridMap) field(map, GlobalView.class, "mGridMap")).getMemoryMapBitmap();
        for (int y = 52; y <= 67; y++) {
            for (int x = 44; x <= 75; x++) {
                assertEquals("cell " + x + "," + y, com.mivevo.main.GridMap.ROOM_COLOR[0], picture.getPixel(x, y));
            }
        }
    }
}
