/*
 * Lists the robot's cleaning records grouped by day. onResume asks for them with the device id and
 * the cached token, and the CMD_SWEEPING_INFO response rebuilds mRecordList on the UI thread. The
 * list mixes title rows (flag 1, carrying the day) with record rows (carrying their start time).
 * The adapter draws from that same list. A tap on a record gathers the rows of its day and opens
 * the detail screen for a result.
 */
package com.quadanex.cleanrobot.ui.home.history;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.RecordListAdapter;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.networkmqtt.caller.MqttCaller;
import com.quadanex.robotsdk.conn.rsp.SweepInfoRsp;
import com.quadanex.robotsdk.conn.rsp.SweepRecord;
import com.quadanex.robotsdk.utils.SharedPrefUtil;
import com.mivevo.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cleaning records (sweeping_info, reply 214), one title row per day. A record opens
 * ActivityHistoryDetailGD with the records of its day.
 */
public class ActivityHistory extends BaseActivity {

    private static final String TAG = "Robot/ActivityHistory";
    /**
     * Request code passed when the detail screen is opened.
     */
    private static final int REQUEST_DETAIL = 1;

    private ListView mRecordListView;
    private TextView mEmptyText;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled, never replaced.
     */
    private List<SweepRecord> mRecordList = new ArrayList<>();
    private RecordListAdapter mAdapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_history);
        setTitleName(R.string.home_mode_records);
        mRecordListView = findViewById(R.id.history_record_list);
        mEmptyText = findViewById(R.id.history_empty_text);
        mAdapter = new RecordListAdapter(this, mRecordList);
        mRecordListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        mRecordListView.setOnItemClickListener((parent, view, position, id) -> openRecord(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked again on every return, so a record deleted on the detail screen disappears.
        showTimeOutLoadingDialog();
        // The user token cached under "user_info" goes with the request.
        String token = SharedPrefUtil.getFromCache(mContext, "user_info", "token");
        RobotApplication.getMasterCaller().GetSweepingInfoMap(AppCache.did, token);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponse(int cmd, int code, String text) {
        super.onResponse(cmd, code, text);
        if (cmd == MqttCaller.CMD_SWEEPING_INFO) {
            runOnUiThread(() -> updateRecordList(code, text));
        }
    }

    private void updateRecordList(int code, String text) {
        dismissLoadingDialog();
        // On an error code the previous rows and the empty text stay as they were.
        if (code != 0) {
            return;
        }
        try {
            SweepInfoRsp sweepInfoRsp = new Gson().fromJson(text, SweepInfoRsp.class);
            // Both formats use the device's default time zone, so a record near midnight can fall
            // on a different day depending on the phone's zone.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            String lastDay = "";
            mRecordList.clear();
            // beginTime is in seconds. Records come newest first, so each new day starts a title row.
            for (SweepRecord record : sweepInfoRsp.getResult().getData()) {
                // The 1000L makes the seconds-to-milliseconds product long arithmetic.
                Date date = new Date(record.getBeginTime() * 1000L);
                String day = dayFormat.format(date);
                // A title is added whenever a record's day differs from the previous record's day.
                // For example, days A, A, B give title A, record, record, title B, record.
                if (!day.equals(lastDay)) {
                    SweepRecord title = new SweepRecord();
                    title.setFlag(1);
                    title.setTitleTime(day);
                    mRecordList.add(title);
                    lastDay = day;
                }
                record.setDataTime(timeFormat.format(date));
                mRecordList.add(record);
            }
        } catch (Exception e) {
            // Rows added before the failure stay, and the empty text and adapter are still updated
            // below.
            LogUtils.e(TAG, "updateRecordList", e);
        }
        mEmptyText.setVisibility(mRecordList.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void openRecord(int position) {
        // Title rows do not open anything.
        if (mRecordList.get(position).getFlag() == 1) {
            return;
        }
        // The rows between the day's title row and the next title row.
        int start = position;
        // Walks back to the row just after the day's title. The list starts with a title row
        // whenever it has records, so start - 1 never goes below 0. For example, in [T, r1, r2, T,
        // r3] a tap on r2 at 2 gives start 1.
        while (mRecordList.get(start - 1).getFlag() != 1) {
            start--;
        }
        ArrayList<SweepRecord> dayList = new ArrayList<>();
        // Collects up to the next title row or the end of the list, so the example above sends r1
        // and r2.
        for (int i = start; i < mRecordList.size() && mRecordList.get(i).getFlag() != 1; i++) {
            dayList.add(mRecordList.get(i));
        }
        ActivityHistoryDetailGD.startForResult(this, dayList, REQUEST_DETAIL);
    }
}
