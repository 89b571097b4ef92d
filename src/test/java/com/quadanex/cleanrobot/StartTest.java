package com.quadanex.cleanrobot;

import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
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
        signedIn();
        launch();
        waitFor(ActivityDeviceList.class, 10_000);
    }
}
