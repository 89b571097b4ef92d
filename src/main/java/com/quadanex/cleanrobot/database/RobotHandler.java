package com.quadanex.cleanrobot.database;

import android.content.Context;

import com.quadanex.cleanrobot.utils.MessageLogManager;

/**
 * Keeps the report of a failed pairing attempt as a file in the log upload directory
 * ("uploadLog"), so it goes to the cloud with the next log upload.
 */
public class RobotHandler {

    private static RobotHandler sInstance;

    private final Context mContext;
    private String mRobotId;
    private String mDevSN;

    private RobotHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized RobotHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RobotHandler(context);
        }
        return sInstance;
    }

    public void setRobotId(String robotId) {
        mRobotId = robotId;
    }

    public void setDevSN(String devSN) {
        mDevSN = devSN;
    }

    /**
     * Writes one underscore-joined line: robot id, serial number, the step times t0..t4 (ms) and
     * the report, which starts with its own "_".
     */
    public void uploadMessage(long t0, long t1, long t2, long t3, long t4, StringBuilder report) {
        String line = mRobotId + "_" + mDevSN + "_" + t0 + "_" + t1 + "_" + t2 + "_" + t3 + "_" + t4 + report + "\n";
        MessageLogManager.append(mContext, "connect_" + t4 + ".txt", line);
    }
}
