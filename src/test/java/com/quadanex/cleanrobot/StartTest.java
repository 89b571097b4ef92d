/*
 * Checks where launch leads: to login with no saved token or with one the cloud does not know, and
 * to the device list with a valid one.
 */
package com.quadanex.cleanrobot;

import android.content.Context;

import com.quadanex.cleanrobot.ui.login.ActivityLogin;

import org.junit.Test;

public class StartTest extends JobTest {

    @Test
    public void withoutTokenTheLoginScreenOpens() throws Exception {
        launch();
        waitFor(ActivityLogin.class, 10_000);
    }

    @Test
    public void savedTokenSignsInToTheDeviceList() throws Exception {
        openDeviceList();
    }

    @Test
    public void aTokenTheCloudNoLongerKnowsOpensTheLoginScreen() throws Exception {
        signedIn();
        // Replaces the token signedIn saved but keeps its user id.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        launch();
        waitFor(ActivityLogin.class, 10_000);
    }
}
