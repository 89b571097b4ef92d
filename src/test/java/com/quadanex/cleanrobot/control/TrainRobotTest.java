/*
 * Tests the training screen, which opens in manual mode while the robot's AI camera is on. Each
 * test makes a robot with its own id, sets whether its training link is up, and puts the phone on
 * a Wi-Fi with phoneOnWifi. Only then does it call openTraining, which goes home, then manual, and
 * dismisses the first-time tip. cameraShown then polls the drawn camera view until its centre
 * pixel is OBJECT. The checks cover the camera picture, learning and finding a named photo, the
 * wrong-network tip, and a training link that comes up after the screen opened.
 */
package com.quadanex.cleanrobot.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanex.cleanrobot.JobTest;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.train.ActivityTrainRobot;
import com.quadanex.standin.RobotStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

public class TrainRobotTest extends JobTest {

    // the stand-in camera's picture: floor, and an object in its middle
    private static final int OBJECT = 0xFF3050A0;

    /**
     * The phone on a Wi-Fi, as Android reports it, and the location permission its name needs.
     */
    private void phoneOnWifi(String ssid) {
        // The Wi-Fi is enabled and given a connection info with the SSID. Android hides the SSID
        // from apps without location permission, so ACCESS_FINE_LOCATION is granted too.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A robot with its AI camera on (on the stand-in's Wi-Fi, "Home"): home, "manual", the
     * first-time tip.
     */
    private ActivityTrainRobot openTraining(RobotStandIn robot) throws Exception {
        // This is set before the home screen opens, so the manual entry leads to training rather
        // than to manual control as in HomeTest's more(0).
        robot.setAiState(1);
        ActivityHomeGD home = openHome(robot);
        ManualControlTest.clickManual(home);
        ActivityTrainRobot screen = waitFor(ActivityTrainRobot.class, 10_000);
        // The robot is already in MANUAL mode by the time the training screen shows.
        assertEquals(RobotStandIn.MANUAL, robot.getWorkMode());
        // the tip, not a dialog the home screen below may have put up since
        shownDialog(R.string.train_first_tip, 5000).findViewById(R.id.robot_dialog_positive).performClick();
        return screen;
    }

    /**
     * The picture in the middle of the camera view, as the screen draws it.
     */
    private boolean cameraShown(ActivityTrainRobot screen, long millis) throws InterruptedException {
        View camera = screen.findViewById(R.id.train_bitmap_view);
        // The camera view must be laid out with a nonzero size here, or createBitmap throws. One
        // bitmap is made and redrawn on each poll.
        Bitmap drawn = Bitmap.createBitmap(camera.getWidth(), camera.getHeight(), Bitmap.Config.ARGB_8888);
        return host.runUntil(() -> {
            camera.draw(new Canvas(drawn));
            // The pixel must match exactly: the view draws the robot's picture with the object at
            // its centre.
            return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) == OBJECT;
        }, millis);
    }

    @Test
    public void manualModeWithTheAiCameraOnOpensTrainingWhichShowsTheCameraAndBackLeaves() throws Exception {
        RobotStandIn robot = robot(6001);
        // The training link is up from the start, so the camera can show at once.
        robot.setTraining(true);
        phoneOnWifi("Home");
        ActivityTrainRobot screen = openTraining(robot);
        assertTrue("no camera picture", cameraShown(screen, 10_000));
        // Back leaves training for home and returns the robot from MANUAL to IDLE.
        screen.onBackPressed();
        waitFor(ActivityHomeGD.class, 10_000);
        assertEquals(RobotStandIn.IDLE, robot.getWorkMode());
    }

    @Test
    public void aPhotoTakenAndNamedIsLearntAndThenFound() throws Exception {
        RobotStandIn robot = robot(6002);
        robot.setTraining(true);
        phoneOnWifi("Home");
        ActivityTrainRobot screen = openTraining(robot);
        assertTrue(cameraShown(screen, 10_000));
        View naming = screen.findViewById(R.id.train_name_edit_layout);
        View takePhoto = screen.findViewById(R.id.train_take_photo_button);
        // The photo button hides itself and shows the naming step in its place.
        takePhoto.performClick();
        assertTrue("no naming step", host.runUntil(() -> naming.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(View.GONE, takePhoto.getVisibility());
        ((EditText) screen.findViewById(R.id.train_image_name_edit)).setText("Slipper");
        screen.findViewById(R.id.train_save_name_button).performClick();
        // The robot's learnt list must be exactly one entry, the typed name. After that the two
        // controls swap back.
        assertTrue("not learnt", host.runUntil(() -> robot.getLearntObjects().equals(Collections.singletonList("Slipper")), 10_000));
        assertTrue(host.runUntil(() -> takePhoto.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(View.GONE, naming.getVisibility());
        TextView found = screen.findViewById(R.id.train_ai_result_text);
        // contentEquals is used because getText returns a CharSequence.
        assertTrue("not found", host.runUntil(() -> "Slipper".contentEquals(found.getText()), 10_000));
    }

    @Test
    public void onAnotherWifiTheScreenSaysSoAndGivesUpAfter20Seconds() throws Exception {
        RobotStandIn robot = robot(6003);
        robot.setTraining(true);
        // The phone's Wi-Fi, "Office", differs from the robot's, "Home", so the screen shows the
        // same-network tip.
        phoneOnWifi("Office");
        ActivityTrainRobot screen = openTraining(robot);
        // any showing dialog: the home screen below may put up its own meanwhile
        shownDialog(R.string.ai_same_network_trip, 10_000);
        // The screen gives up after 20 s, and the 25 s wait leaves slack. The robot then goes back
        // to IDLE.
        waitFor(ActivityHomeGD.class, 25_000);
        assertTrue(host.runUntil(() -> robot.getWorkMode() == RobotStandIn.IDLE, 5000));
    }

    @Test
    public void aTrainingLinkThatComesUpLateIsJoinedAfterTheLock() throws Exception {
        RobotStandIn robot = robot(6004);
        phoneOnWifi("Home");
        ActivityTrainRobot screen = openTraining(robot);
        // The screen opens with the training link down, and the link comes up 2 s later.
        host.run(2000);
        robot.setTraining(true);
        // joined at the screen's next try, 8 s after the lock's answer
        assertTrue(cameraShown(screen, 16_000));
    }
}
