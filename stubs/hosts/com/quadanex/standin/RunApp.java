package com.quadanex.standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's launcher, doing the host's part and no more: starts mosquitto, the cloud
 * stand-in (user demo@example.com / demo123) and a robot stand-in bound to that user, points the
 * app's server-URL setting at the cloud, binds Paho's MqttService as Android would, launches the
 * app's LAUNCHER activity, runs the main looper for -Drun.millis (default 8000), prints the screen
 * it reaches and writes target/screenshots/app.png. With -Drun.signedIn=true the demo user's
 * token is saved first, as an earlier sign-in leaves it.
 * Run: mvn -B test-compile exec:exec@run-app [-Drun.signedIn=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Mosquitto broker = Mosquitto.start();
        CloudStandIn cloud = new CloudStandIn("127.0.0.1", 0, broker.url());
        RobotStandIn robot = new RobotStandIn(broker.url(), 10001, "SN10001");
        try {
            cloud.start();
            CloudStandIn.User user = cloud.addUser("demo@example.com", "demo123");
            cloud.addRobot(robot.did, robot.sn, "Robot", user.id);
            robot.start();

            Application app = RuntimeEnvironment.getApplication();
            AndroidHost.setServerUrl(app, cloud.getUrl());
            if (Boolean.getBoolean("run.signedIn")) {
                app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                        .putString("token", user.token).putInt("userId", user.id).commit();
            }
            AndroidHost host = new AndroidHost(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            host.start(launch);
            host.run(Long.getLong("run.millis", 8000));
            Activity screen = host.current();
            System.out.println("Screen reached: " + (screen == null ? "none" : screen.getClass().getName()));
            File png = host.screenshot("app.png");
            System.out.println("Screenshot: " + png.getAbsolutePath());
            host.finishAll();
        } finally {
            robot.shutdown();
            cloud.shutdown();
            broker.stop();
        }
    }
}
