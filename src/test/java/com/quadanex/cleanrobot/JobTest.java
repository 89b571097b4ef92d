package com.quadanex.cleanrobot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.quadanex.cleanrobot.ui.splash.ActivitySplash;
import com.quadanex.standin.AndroidHost;
import com.quadanex.standin.CloudStandIn;
import com.quadanex.standin.Mosquitto;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * Base of the job tests: a mosquitto, the cloud stand-in with one user, the app pointed at them
 * through its server-URL setting, and the Android host that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTest {

    protected Mosquitto broker;
    protected CloudStandIn cloud;
    protected CloudStandIn.User user;
    protected AndroidHost host;
    protected Application app;

    @Before
    public void startHosts() throws Exception {
        broker = Mosquitto.start();
        cloud = new CloudStandIn("127.0.0.1", 0, broker.url());
        cloud.start();
        user = cloud.addUser("demo@example.com", "secret1");
        app = RuntimeEnvironment.getApplication();
        AndroidHost.setServerUrl(app, cloud.getUrl());
        host = new AndroidHost(app);
    }

    @After
    public void stopHosts() throws Exception {
        if (host != null) {
            host.finishAll();
        }
        if (cloud != null) {
            cloud.shutdown();
        }
        if (broker != null) {
            broker.stop();
        }
    }

    /**
     * The token and user id a previous sign-in left.
     */
    protected void signedIn() {
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("token", user.token).putInt("userId", user.id).commit();
    }

    protected Activity launch() {
        return host.start(new Intent(app, ActivitySplash.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected <T extends Activity> T waitFor(Class<T> type, long millis) throws InterruptedException {
        assertTrue("no " + type.getSimpleName() + " on top, but " + host.current(),
                host.runUntil(() -> type.isInstance(host.current()), millis));
        return type.cast(host.current());
    }
}
