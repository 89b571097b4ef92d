package com.quadanex.cleanrobot.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.quadanex.cleanrobot.JobTest;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.home.ActivityManualControl;
import com.quadanex.standin.RobotStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ManualControlTest extends JobTest {

    /**
     * Home's more-modes dialog, "manual".
     */
    static void clickManual(ActivityHomeGD home) {
        // Opens the more-modes dialog, which becomes the latest dialog, and takes its first grid
        // item as manual.
        home.findViewById(R.id.home_more_layout).performClick();
        GridView modes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clean_mode_grid_view);
        // performItemClick needs a view, so the adapter builds one for position 0.
        modes.performItemClick(modes.getAdapter().getView(0, null, modes), 0, modes.getAdapter().getItemId(0));
    }

    private ActivityManualControl enterManual(RobotStandIn robot) throws Exception {
        clickManual(openHome(robot));
        ActivityManualControl pad = waitFor(ActivityManualControl.class, 10_000);
        // Opening the pad has already switched the robot to manual mode.
        assertEquals(RobotStandIn.MANUAL, robot.getWorkMode());
        return pad;
    }

    /**
     * A finger on the pad at (x, y) in its own pixels.
     */
    private static void touch(View pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; only the action and the point differ
        // between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        pad.dispatchTouchEvent(event);
        event.recycle();
    }

    private boolean at(RobotStandIn robot, int x, int y) throws InterruptedException {
        // Polls for up to five seconds until the robot's x and y both match.
        return host.runUntil(() -> robot.getPosition()[0] == x && robot.getPosition()[1] == y, 5000);
    }

    @Test
    public void thePadDrivesTheRobotForwardRightBackAndLeft() throws Exception {
        RobotStandIn robot = robot(5001);
        ActivityManualControl screen = enterManual(robot);
        View pad = screen.findViewById(R.id.control_view);
        float w = pad.getWidth();
        float h = pad.getHeight();
        assertTrue(w > 0 && h > 0);
        int[] start = robot.getPosition();
        // Top centre drives forward (y plus 1), right middle adds 1 to x, bottom centre takes 1
        // from y and left middle takes 1 from x. So the four moves end back at start.
        touch(pad, MotionEvent.ACTION_DOWN, w / 2, h * 0.1f);
        assertTrue("forward", at(robot, start[0], start[1] + 1));
        touch(pad, MotionEvent.ACTION_MOVE, w * 0.9f, h / 2);
        assertTrue("right", at(robot, start[0] + 1, start[1] + 1));
        touch(pad, MotionEvent.ACTION_MOVE, w / 2, h * 0.9f);
        assertTrue("back", at(robot, start[0] + 1, start[1]));
        touch(pad, MotionEvent.ACTION_MOVE, w * 0.1f, h / 2);
        assertTrue("left", at(robot, start[0], start[1]));
        touch(pad, MotionEvent.ACTION_UP, w * 0.1f, h / 2);
        host.run(1000);
        // After release and a second of looper time the robot has made no further step and stays
        // in manual mode.
        assertArrayEquals(start, robot.getPosition());
        assertEquals(RobotStandIn.MANUAL, robot.getWorkMode());
    }

    @Test
    public void backLeavesManualModeOnceTheFingerIsOffThePad() throws Exception {
        RobotStandIn robot = robot(5002);
        ActivityManualControl screen = enterManual(robot);
        View pad = screen.findViewById(R.id.control_view);
        // while a direction is held, back does nothing
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() * 0.1f);
        // Back is tapped while the finger still holds forward.
        screen.findViewById(R.id.title_back).performClick();
        host.run(2000);
        assertEquals(RobotStandIn.MANUAL, robot.getWorkMode());
        assertSame(screen, host.current());
        // The finger lifts, and the second back below leaves the pad.
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() / 2f, pad.getHeight() * 0.1f);
        screen.findViewById(R.id.title_back).performClick();
        waitFor(ActivityHomeGD.class, 10_000);
        // Leaving the pad brings the robot to idle.
        assertTrue(host.runUntil(() -> robot.getWorkMode() == RobotStandIn.IDLE, 5000));
    }

    @Test
    public void theRobotLeavingManualModeClosesThePad() throws Exception {
        RobotStandIn robot = robot(5003);
        enterManual(robot);
        // stuck: a fault stops the robot
        robot.setFault(0, 501);
        // The pad closes without any tap, and the fault has already left the robot idle.
        waitFor(ActivityHomeGD.class, 10_000);
        assertEquals(RobotStandIn.IDLE, robot.getWorkMode());
    }

    @Test
    public void aCleaningStartedOnTheRobotClosesThePadAndGoesOn() throws Exception {
        RobotStandIn robot = robot(5004);
        enterManual(robot);
        // Cleaning is started on the robot itself, not from the app.
        robot.pressClean();
        waitFor(ActivityHomeGD.class, 10_000);
        // the closing pad stops nothing: two minutes later on the robot's clock it still cleans
        assertTrue(host.runUntil(() -> robot.getWorkMode() != RobotStandIn.AUTO
                || robot.getStatus().get("cleanTime").getAsInt() >= 2, 10_000));
        // The wait ends either way; this rejects the case where cleaning had stopped.
        assertEquals(RobotStandIn.AUTO, robot.getWorkMode());
    }
}
