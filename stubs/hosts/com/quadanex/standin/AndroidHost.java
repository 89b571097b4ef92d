package com.quadanex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for Android's part in running the app under Robolectric, which starts no activity by
 * itself: it binds Paho's MqttService as the OS would, starts the activities the app asks for
 * (with CLEAR_TOP and CLEAR_TASK), finishes them, hands results back, resumes the one below, and
 * runs the main looper. Intents for other apps (a browser, the launcher) are only recorded.
 */
public class AndroidHost {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final Application app;
    private final List<Entry> stack = new ArrayList<>();
    private final List<Intent> external = new ArrayList<>();
    private Activity last;
    private long clock = System.currentTimeMillis();

    public AndroidHost(Application app) {
        this.app = app;
        Intent service = new Intent(app, MqttService.class);
        MqttService mqttService = Robolectric.buildService(MqttService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                service, new ComponentName(app, MqttService.class), mqttService.onBind(service));
    }

    /**
     * The app's server-URL setting: everything it reaches follows from it. The update check's
     * server (upgradeUrlJava) is set to the same URL.
     */
    public static void setServerUrl(Context context, String url) {
        context.getSharedPreferences("appConfigue", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", url).putString("serverUrlJava", url)
                .putString("upgradeUrlJava", url).commit();
    }

    public Activity start(Intent intent) {
        launch(intent, null, -1);
        pump();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * The running activities, bottom first.
     */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Entry entry : stack) {
            list.add(entry.controller.get());
        }
        return list;
    }

    /**
     * Intents for other apps, in order.
     */
    public List<Intent> externalIntents() {
        return external;
    }

    /**
     * Runs the app until the condition holds; false when the time runs out first.
     */
    public boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    public void run(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }

    /**
     * The user comes back from the other app an external intent opened (e.g. the system's Wi-Fi
     * settings), which covered the activity on top: it is stopped and resumed as Android would.
     */
    public void returnFromOtherApp() {
        Entry top = stack.get(stack.size() - 1);
        top.controller.pause().stop();
        top.controller.restart().resume();
        pump();
    }

    /**
     * A configuration change the activity on top does not handle itself (the device turns):
     * Android destroys it and builds it anew from its intent and saved state.
     */
    public Activity recreate() {
        Entry top = stack.get(stack.size() - 1);
        top.controller.recreate();
        last = top.controller.get();
        pump();
        return current();
    }

    /**
     * Finishes every activity, top first, as leaving the app would.
     */
    public void finishAll() {
        for (Entry entry : stack) {
            entry.controller.get().finish();
        }
        pump();
    }

    public File screenshot(String name) throws IOException {
        View view = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * One pass of the host: moves the main looper's clock on as far as real time went (delayed
     * messages fall due as on a device), runs what is due, then starts and finishes activities
     * until nothing is left to do.
     */
    private void pump() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = startRequested() | removeFinished();
        }
    }

    private boolean startRequested() {
        if (last == null) {
            return false;
        }
        ShadowActivity shadow = shadowOf(last);
        List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
            requests.add(r);
        }
        Collections.reverse(requests);   // Robolectric hands them out newest first
        Activity caller = current();
        for (ShadowActivity.IntentForResult request : requests) {
            launch(request.intent, caller, request.requestCode);
        }
        return !requests.isEmpty();
    }

    private void launch(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + component.getClassName(), e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            finishFrom(0);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == type) {
                    finishFrom(i);
                    break;
                }
            }
        }
        removeFinished();
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(new Entry(controller, caller, requestCode));
        last = controller.get();
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void finishFrom(int index) {
        for (int i = index; i < stack.size(); i++) {
            stack.get(i).controller.get().finish();
        }
    }

    private boolean removeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            changed = true;
            if (!activity.isDestroyed()) {
                if (!entry.stopped) {
                    entry.controller.pause().stop();
                }
                entry.controller.destroy();
            }
            Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (entry.requestCode >= 0 && entry.caller != null && !entry.caller.isFinishing()) {
                ShadowActivity result = shadowOf(activity);
                shadowOf(entry.caller).callOnActivityResult(entry.requestCode, result.getResultCode(),
                        result.getResultIntent());
            }
            if (top && below != null && below.stopped) {
                below.controller.restart().resume();
                below.stopped = false;
            }
        }
        return changed;
    }
}
