package com.quadanex.cleanrobot.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.mivevo.crl200gd.map.GridMap;
import com.quadanex.cleanrobot.JobTest;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.home.history.ActivityHistory;
import com.quadanex.cleanrobot.ui.home.history.ActivityHistoryDetailGD;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.standin.RobotStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Cleaning records, from the home screen's "more" menu: the robot stand-in cleans and uploads
 * each cleaning's record and map; the list shows them, a record's detail draws its map and pages
 * to the next one, and a deleted record leaves the list.
 */
public class RecordsTest extends JobTest {

    private RobotStandIn robot;
    private long start;
    private int[] auto;
    private int[] edge;

    /**
     * A whole cleaning of the given kind; its clean time (minutes) and area (0.01 m²) as the
     * robot reported them.
     */
    private int[] clean(int mode) throws Exception {
        RobotApplication.getMasterRequest().setCleanMode(robot.did, mode, 1);
        assertTrue(host.runUntil(() -> robot.getStatus().get("taskId").getAsInt() != 0, 10_000));
        assertTrue(host.runUntil(() -> robot.getStatus().get("taskId").getAsInt() == 0, 30_000));
        JsonObject status = robot.getStatus();
        return new int[]{status.get("cleanTime").getAsInt(), status.get("cleanSize").getAsInt()};
    }

    /**
     * The map pictures the pager's pages show.
     */
    private static List<Bitmap> pageMaps(ViewPager pager) {
        List<Bitmap> maps = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable drawable = ((ImageView) pager.getChildAt(i)).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                maps.add(((BitmapDrawable) drawable).getBitmap());
            }
        }
        return maps;
    }

    /**
     * Whether both pages draw their record's map picture (34 cells wide).
     */
    private static boolean mapsDrawn(ViewPager pager) {
        return pageMaps(pager).size() == 2 && pageMaps(pager).get(0).getWidth() == 34 && pageMaps(pager).get(1).getWidth() == 34;
    }

    /**
     * Whether cell (x, y) of the flat is drawn as cleaned on a record's map picture, which is cut
     * to the flat's walls (x 43..76, y 51..84) and has its top row at y 84.
     */
    private static boolean cleaned(Bitmap map, int x, int y) {
        return map.getPixel(x - 43, 84 - y) == GridMap.INT_COVER;
    }

    /**
     * An auto cleaning, then an edge one, and the records list with both.
     */
    private ListView openRecords() throws Exception {
        robot = robot(6001);
        robot.addSavedMap("Home");
        robot.setTickMillis(20);
        ActivityHomeGD home = openHome(robot);
        start = System.currentTimeMillis();
        auto = clean(ServiceProtocol.MODE_TYPE_AUTO);
        edge = clean(ServiceProtocol.MODE_TYPE_EDGE);

        home.findViewById(R.id.home_more_layout).performClick();
        GridView modes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clean_mode_grid_view);
        // the fifth entry: records
        modes.performItemClick(null, 4, 4);
        ActivityHistory history = waitFor(ActivityHistory.class, 5000);
        ListView list = history.findViewById(R.id.history_record_list);
        assertTrue("no records", host.runUntil(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3, 10_000));
        return list;
    }

    @Test
    public void cleaningsAreListedAndADetailDrawsEachMapPagesAndDeletes() throws Exception {
        ListView list = openRecords();
        // today's title row, then the cleanings, newest first, with their start, duration and area
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.record_item_title_layout).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(start)), text(list.getChildAt(0), R.id.record_item_title_text));
        DecimalFormat area = new DecimalFormat("#0.0");
        int[][] cleanings = {edge, auto};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i + 1);
            assertEquals(View.VISIBLE, row.findViewById(R.id.record_item_info_layout).getVisibility());
            assertEquals(cleanings[i][0] + "min", text(row, R.id.record_item_time_text));
            assertEquals(area.format(.01 * cleanings[i][1]) + "m²", text(row, R.id.record_item_area_text));
            String begin = text(row, R.id.record_item_date_text);
            assertTrue(begin, begin.matches("\\d\\d:\\d\\d"));
        }
        assertTrue(auto[1] > edge[1]);

        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityHistoryDetailGD detail = waitFor(ActivityHistoryDetailGD.class, 5000);
        View page = detail.getWindow().getDecorView();
        ViewPager pager = detail.findViewById(R.id.history_detail_view_pager);
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(start)), text(page, R.id.title_name));
        assertEquals("" + edge[0], text(page, R.id.history_detail_time_text));
        assertEquals(area.format(edge[1] / 100F), text(page, R.id.history_detail_area_text));
        assertEquals(detail.getString(R.string.home_mode_edge), text(page, R.id.history_detail_clean_mode_text));
        assertEquals("Home", text(page, R.id.history_detail_clean_map_text));

        // each page draws its own record's map: the whole flat cleaned, or only along the walls
        assertTrue("no record maps drawn", host.runUntil(() -> mapsDrawn(pager), 10_000));
        int whole = 0;
        for (Bitmap map : pageMaps(pager)) {
            assertEquals(34, map.getHeight());
            assertTrue(cleaned(map, 44, 52));
            whole += cleaned(map, 60, 60) ? 1 : 0;
        }
        assertEquals(1, whole);

        pager.setCurrentItem(1);
        assertTrue(host.runUntil(() -> detail.getString(R.string.home_mode_auto).equals(
                text(page, R.id.history_detail_clean_mode_text)), 3000));
        assertEquals("" + auto[0], text(page, R.id.history_detail_time_text));
        assertEquals(area.format(auto[1] / 100F), text(page, R.id.history_detail_area_text));

        // delete the auto cleaning: the edge one is left, here and in the list
        detail.findViewById(R.id.history_detail_delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(host.runUntil(() -> pager.getAdapter().getCount() == 1, 5000));
        assertEquals(detail.getString(R.string.home_mode_edge), text(page, R.id.history_detail_clean_mode_text));
        detail.findViewById(R.id.title_back).performClick();
        waitFor(ActivityHistory.class, 5000);
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2
                && (edge[0] + "min").equals(text(list.getChildAt(1), R.id.record_item_time_text)), 10_000));
    }

    @Test
    public void aDetailKeepsItsPageWhileTheMapsComeAndWhenTheDeviceTurns() throws Exception {
        ListView list = openRecords();
        // the maps come slowly: the user pages on before they do
        CountDownLatch maps = cloud.holdFiles();
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityHistoryDetailGD detail = waitFor(ActivityHistoryDetailGD.class, 5000);
        ViewPager pager = detail.findViewById(R.id.history_detail_view_pager);
        pager.setCurrentItem(1);
        maps.countDown();
        assertTrue("no record maps drawn", host.runUntil(() -> mapsDrawn(pager), 10_000));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(detail.getString(R.string.home_mode_auto), text(detail, R.id.history_detail_clean_mode_text));

        // the screen is built anew, on the page it showed, with both records and their maps
        ActivityHistoryDetailGD turned = (ActivityHistoryDetailGD) host.recreate();
        ViewPager turnedPager = turned.findViewById(R.id.history_detail_view_pager);
        assertTrue(turned != detail);
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(start)), text(turned, R.id.title_name));
        assertTrue("no record maps drawn", host.runUntil(() -> mapsDrawn(turnedPager), 10_000));
        assertEquals(1, turnedPager.getCurrentItem());
        assertEquals("" + auto[0], text(turned, R.id.history_detail_time_text));
        assertEquals(turned.getString(R.string.home_mode_auto), text(turned, R.id.history_detail_clean_mode_text));
    }
}
