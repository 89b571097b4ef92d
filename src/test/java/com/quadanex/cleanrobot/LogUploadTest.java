/*
 * Checks that the app's run log reaches the cloud in three ways: at start for the previous run, by
 * hand from About, and from the connect-error screen. A line is written through the application's
 * InsertLog into the run log under the uploadLog directory. uploaded then waits for one more
 * app-log report in the cloud. It also waits until the uploaded file starts with the line and the
 * local file no longer does. Finally it checks the report's URL and type: 0 at start, 1 from About
 * and 3 from the connect-error screen.
 */
package com.quadanex.cleanrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.device.ActivityConnectError;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.ui.user.ActivityAbout;
import com.quadanex.cleanrobot.ui.user.ActivityMenu;
import com.quadanex.cleanrobot.utils.MessageLogManager;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LogUploadTest extends JobTest {

    /**
     * Writes a line to the run log through the app and returns the file.
     */
    private File runLog(String line) {
        ((RobotApplication) app).InsertLog(line, 2);
        // The file name is looked up at each call, because after an upload MessageLogManager may
        // use a new name.
        return new File(app.getDir("uploadLog", Context.MODE_PRIVATE), MessageLogManager.runLogName);
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, which uploaded takes as deleted.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The file reached the cloud's upload, the report (the cloud's reports-th) names it, and it is
     * gone here.
     */
    private void uploaded(File log, String line, int type, int reports) throws Exception {
        // The cloud keeps each upload under /files/ plus the file's name, and the report's content
        // is that full URL.
        String path = "/files/" + log.getName();
        // deleted here (the run log may go on under the same name)
        assertTrue(host.runUntil(() -> cloud.getAppLogs().size() == reports + 1 && !read(log).startsWith(line), 10_000));
        assertTrue(new String(cloud.getFiles().get(path), StandardCharsets.UTF_8).startsWith(line + "\n"));
        // reports is the zero-based index of this report, and so also the count of reports before
        // it.
        JSONObject report = new JSONObject(cloud.getAppLogs().get(reports));
        assertEquals(cloud.getUrl() + path, report.getString("content"));
        assertEquals(type, report.getInt("type"));
    }

    @Test
    public void theLastRunsLogIsUploadedAtStart() throws Exception {
        signedIn();
        // Written before launch, so at start it stands for the last run's log.
        File log = runLog("last run");
        launch();
        uploaded(log, "last run", 0, 0);
        waitFor(ActivityDeviceList.class, 10_000);
    }

    @Test
    public void aboutAndTheConnectErrorScreenUploadByHand() throws Exception {
        ActivityDeviceList list = openDeviceList();
        host.run(500);
        File log = runLog("about");
        list.findViewById(R.id.device_list_user).performClick();
        waitFor(ActivityMenu.class, 5000).findViewById(R.id.menu_about_text).performClick();
        ActivityAbout about = waitFor(ActivityAbout.class, 5000);
        about.findViewById(R.id.about_upload_log_button).performClick();
        uploaded(log, "about", 1, 0);
        // and a new log file is begun
        assertTrue(host.runUntil(() -> new File(log.getParentFile(), MessageLogManager.runLogName).exists(), 5000));
        // The File built before the upload still has the old name, which must differ from the run
        // log's name now.
        assertNotEquals(log.getName(), MessageLogManager.runLogName);

        about.onBackPressed();
        waitFor(ActivityMenu.class, 5000).onBackPressed();
        waitFor(ActivityDeviceList.class, 5000);
        // as after a failed pairing
        File next = runLog("connect error");
        // Opened straight from the host as after a failed pairing, with device type 13 as robot()
        // uses for a 200GD.
        host.start(new Intent(app, ActivityConnectError.class).putExtra("connect_mode", 0).putExtra("connect_device_typw", 13));
        // The About upload was report 0, so this is report 1.
        uploaded(next, "connect error", 3, 1);
    }
}
