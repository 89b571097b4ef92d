package com.quadanex.cleanrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.standin.CloudStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceListTest extends JobTest {

    /**
     * The cloud path of the bound-robot list; breakPath breaks it and asked counts requests to it.
     */
    private static final String USER_BIND = "sweeper-robot-center/app/get_user_bind";

    /**
     * Returns names in page order, one per adapter position, read from the shared list. The result
     * is empty while the pager has no adapter.
     */
    private static List<String> pageNames(ViewPager pager) {
        List<String> names = new ArrayList<>();
        if (pager.getAdapter() != null) {
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                names.add(BaseActivity.mDeviceList.get(i).getNickname());
            }
        }
        return names;
    }

    /**
     * A finger drawn across two thirds of the pager, towards the page on the left or the right.
     */
    private static void swipe(View pager, boolean toLeftPage) {
        // Every event shares this down time. The ten moves are 20 ms apart and the up comes at 220
        // ms.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // For a 720 px wide pager going to the left page, the finger runs from 120 to 600, 48 px
        // per move. Going to the right page runs from 600 to 120.
        float from = pager.getWidth() * (toLeftPage ? 1 : 5) / 6f;
        float to = pager.getWidth() * (toLeftPage ? 5 : 1) / 6f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void theRobotsArePagesSwipingPicksOneAndEnterMakesItDefaultAndOpensHome() throws Exception {
        CloudStandIn.Robot kitchen = cloud.addRobot(3001, "SN3001", "Kitchen", user.id);
        CloudStandIn.Robot hall = cloud.addRobot(3002, "SN3002", "Hall", user.id);
        hall.isDefault = true;
        // Owner 0, as a robot has after being deleted below, so it must not appear among the
        // user's two pages.
        cloud.addRobot(3003, "SN3003", "Not mine", 0);
        ActivityDeviceList list = openDeviceList();
        ViewPager pager = list.findViewById(R.id.device_list_view_pager);
        assertTrue(host.runUntil(() -> pageNames(pager).size() == 2, 5000));
        assertTrue(pageNames(pager).containsAll(Arrays.asList("Kitchen", "Hall")));
        assertEquals(View.VISIBLE, list.findViewById(R.id.device_list_layout).getVisibility());
        // the default robot is the current page and the current robot
        assertEquals("Hall", pageNames(pager).get(pager.getCurrentItem()));
        assertEquals(3002, AppCache.did);

        // a finger swipes to Kitchen's page, which settles in the pager's window with its Delete.
        // Robolectric draws no frames: each pass draws the pager as a frame would, moving its
        // settle scroll on.
        int kitchenPage = pageNames(pager).indexOf("Kitchen");
        // The finger moves towards Kitchen's side of the current page.
        swipe(pager, kitchenPage < pager.getCurrentItem());
        assertTrue("Kitchen's page is not in the window", host.runUntil(() -> {
            // Each pass moves the settle scroll on one step, as a drawn frame would.
            pager.computeScroll();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // A page is in the window when its left edge equals the pager's scroll offset. Its
                // Delete must be showing too.
                if (page.getLeft() == pager.getScrollX() && "Kitchen".equals(text(page, R.id.device_page_name))
                        && page.findViewById(R.id.device_page_delete).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        }, 2000));
        // The settled page is the current item, and the current robot id follows it.
        assertEquals(kitchenPage, pager.getCurrentItem());
        assertEquals(3001, AppCache.did);
        list.findViewById(R.id.device_list_enter_button).performClick();
        waitFor(ActivityHomeGD.class, 5000);
        // Enter sends the choice to the cloud, so Kitchen becomes default there and Hall stops
        // being default.
        assertTrue(host.runUntil(() -> kitchen.isDefault && !hall.isDefault, 5000));
    }

    @Test
    public void anEmptyAccountAsksToAddARobotAndRefreshShowsOneBoundSince() throws Exception {
        ActivityDeviceList list = openDeviceList();
        // A second of looper time for the empty answer to arrive and be shown.
        host.run(1000);
        assertEquals(list.getString(R.string.device_add),
                ((TextView) list.findViewById(R.id.device_list_name)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.device_list_none_layout).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.device_list_layout).getVisibility());

        cloud.addRobot(3001, "SN3001", "Kitchen", user.id);
        list.findViewById(R.id.device_list_refresh_text).performClick();
        // The screen asks no more once the list has come; its clock is held here as well, so
        // only the refresh can bring the robot in.
        long end = System.currentTimeMillis() + 5000;
        // idle runs only the main-looper tasks already due and does not move the looper clock on.
        // The sleep lets network answers arrive between passes, for up to five seconds of wall
        // time.
        while (BaseActivity.mDeviceList.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(list.getString(R.string.device_list),
                ((TextView) list.findViewById(R.id.device_list_name)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.device_list_layout).getVisibility());
    }

    @Test
    public void aListTheServerFailsToGiveIsAskedForAgainAfterAPauseNotAtOnce() throws Exception {
        cloud.addRobot(3001, "SN3001", "Kitchen", user.id);
        // The list path is broken before the screen opens; the 0 below restores it.
        cloud.breakPath(USER_BIND, 1000);
        ActivityDeviceList list = openDeviceList();
        // More than five requests within two seconds would mean re-asking without a pause.
        assertFalse("the list is asked for in a loop", host.runUntil(() -> cloud.asked(USER_BIND) > 5, 2000));
        cloud.breakPath(USER_BIND, 0);
        ViewPager pager = list.findViewById(R.id.device_list_view_pager);
        // Once the path works, a later request brings exactly the one bound robot.
        assertTrue(host.runUntil(() -> pageNames(pager).equals(Arrays.asList("Kitchen")), 5000));
    }

    @Test
    public void anEmptyAccountIsAskedForOnceSoACancelledUpdateStaysAway() throws Exception {
        // One above 10110, the app's own version as the test below notes, so an update is offered.
        cloud.setAppPackage(10111, "app-10111.apk", "new app".getBytes(StandardCharsets.UTF_8));
        openDeviceList();
        // Found by its message, since a loading dialog may be above it.
        Dialog update = shownDialog(R.string.setting_has_new_version, 5000);
        update.findViewById(R.id.robot_dialog_negative).performClick();
        // the screen's re-ask, 3 s on, would bring it back
        assertFalse("the update is offered again", host.runUntil(update::isShowing, 4000));
    }

    @Test
    public void deletingTheCurrentRobotUnbindsItAndTheListFollows() throws Exception {
        CloudStandIn.Robot kitchen = cloud.addRobot(3001, "SN3001", "Kitchen", user.id);
        kitchen.isDefault = true;
        cloud.addRobot(3002, "SN3002", "Hall", user.id);
        ActivityDeviceList list = openDeviceList();
        ViewPager pager = list.findViewById(R.id.device_list_view_pager);
        assertTrue(host.runUntil(() -> pageNames(pager).size() == 2, 5000));

        // The pager holds views for more than one page, but only one shows Delete; a second one
        // fails the test.
        View delete = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.device_page_delete);
            if (button.getVisibility() == View.VISIBLE) {
                assertTrue("two delete buttons", delete == null);
                delete = button;
            }
        }
        delete.performClick();
        // Delete asks first, in the latest dialog, whose positive button confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.device_delete_tip),
                ((TextView) dialog.findViewById(R.id.robot_dialog_message)).getText().toString());
        dialog.findViewById(R.id.robot_dialog_positive).performClick();
        assertTrue(host.runUntil(() -> pageNames(pager).equals(Arrays.asList("Hall")), 5000));
        // Kitchen is unbound in the cloud (owner 0), Hall becomes the current robot and the list
        // screen stays open.
        assertEquals(0, kitchen.ownerId);
        assertEquals(3002, AppCache.did);
        assertFalse(list.isFinishing());
    }
    @Test
    public void aNewerAppIsOfferedAndOkDownloadsIt() throws Exception {
        // the app's own version: not offered
        cloud.setAppPackage(10110, "app-10110.apk", "same app".getBytes(StandardCharsets.UTF_8));
        ActivityDeviceList list = openDeviceList();
        SharedPreferences cleanRobot = list.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE);
        // Waits until the app has saved the cloud's URL as javaServerUrl in its cleanRobot
        // preferences. Then, 200 ms on, no dialog may have appeared.
        assertTrue(host.runUntil(() -> cloud.getUrl().equals(cleanRobot.getString("javaServerUrl", null)), 5000));
        host.run(200);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // All screens close so the next openDeviceList starts again from the splash with the newer
        // package.
        host.finishAll();

        byte[] apk = "new app".getBytes(StandardCharsets.UTF_8);
        cloud.setAppPackage(10111, "app-10111.apk", apk);
        list = openDeviceList();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.setting_has_new_version),
                ((TextView) dialog.findViewById(R.id.robot_dialog_message)).getText().toString());
        dialog.findViewById(R.id.robot_dialog_positive).performClick();
        File file = new File(list.getCacheDir(), "apk/app.apk");
        // A file length equal to the package's marks the download as complete, and only then are
        // the bytes compared.
        assertTrue(host.runUntil(() -> file.length() == apk.length, 5000));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // then handed to the package installer
        assertTrue(host.runUntil(() -> !host.externalIntents().isEmpty(), 5000));
        assertEquals("application/vnd.android.package-archive", host.externalIntents().get(0).getType());
    }
}
