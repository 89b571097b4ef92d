package com.quadanex.cleanrobot.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The run log: text files in the app directory "uploadLog" (context.getDir("uploadLog",
 * MODE_PRIVATE)), uploaded and deleted by BaseActivity. Lines are appended to the file named
 * runLogName; after an upload a new one is started.
 */
public class MessageLogManager {

    private static final String TAG = "Robot/MessageLogManager";

    // Name of the file being written; null until the first one is made.
    public static String runLogName;

    /**
     * Starts a new, empty run-log file and makes it the one written to. type is the log type of
     * the upload that ended the previous file; it goes into the name.
     */
    public static void creatLogFile(Context context, int type) {
        String name = "runlog_" + type + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".txt";
        File file = new File(context.getDir("uploadLog", Context.MODE_PRIVATE), name);
        try {
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.e(TAG, "creatLogFile " + name, e);
        }
        runLogName = name;
    }

    /**
     * Appends text to the named file of the log directory.
     */
    public static void append(Context context, String name, String text) {
        File file = new File(context.getDir("uploadLog", Context.MODE_PRIVATE), name);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            LogUtils.e(TAG, "append " + name, e);
        }
    }
}
