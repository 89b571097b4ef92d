package com.quadanex.cleanrobot.home;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.quadanex.cleanrobot.JobTest;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.networkmqtt.bean.MQTTMessage;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the home screen's job tests share: the screen, looks at it, and what reaches the app from
 * the robot.
 */
abstract class HomeTestBase extends JobTest {

    /**
     * The robot's messages that reach the app (its status and answers; the app's own publishes
     * have no topic), once registered with EventBus.
     */
    public static class Heard {
        private final List<String> messages = new ArrayList<>();

        @Subscribe
        public synchronized void on(MQTTMessage message) {
            String topic = message.getTopic();
            if (topic != null && (topic.contains("/event/status") || topic.contains("/response"))) {
                messages.add(message.getMessage());
            }
        }

        synchronized boolean has(String part) {
            for (String message : messages) {
                if (message.contains(part)) {
                    return true;
                }
            }
            return false;
        }

        synchronized void clear() {
            messages.clear();
        }
    }

    protected ActivityHomeGD home;

    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        assertTrue(what, host.runUntil(condition, 20_000));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return text(dialog, R.id.robot_dialog_message);
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The more menu's entry: 0 manual, 1 edge, 2 spot, 3 schedule, 4 records.
     */
    protected void more(int position) {
        home.findViewById(R.id.home_more_layout).performClick();
        ((GridView) dialog().findViewById(R.id.dialog_clean_mode_grid_view)).performItemClick(null, position, position);
    }
}
