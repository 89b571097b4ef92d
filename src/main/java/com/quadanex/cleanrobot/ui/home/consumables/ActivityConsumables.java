/*
 * Shows how much life is left in four robot consumables and resets them. onResume sends a
 * get_consumables request, and the get_consumables push fills the four texts. A reset button asks
 * for confirmation, then sends set_consumables for its part with the value 100. The
 * set_consumables reply shows a toast on failure and always triggers another read, so the texts
 * show the robot's values after the reset. PARTS, mLeftTexts and mResetButtons share one index
 * order, and index i stands for part number i + 1.
 */
package com.quadanex.cleanrobot.ui.home.consumables;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.req.DeviceCtrl;
import com.quadanex.robotsdk.conn.rsp.CommPush;
import com.mivevo.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Remaining life of the robot's consumables in percent (get_consumables: main_brush, side_brush,
 * filter, mop). Reset sends set_consumables with the part (1 main brush, 2 side brush, 3 filter,
 * 4 mop) and the value 100.
 */
public class ActivityConsumables extends BaseActivity {

    private static final String TAG = "Robot/ActivityConsumables";
    /**
     * JSON keys in the same order as the text views and buttons built in initViews; index 0 is the
     * main brush and index 3 the mop.
     */
    private static final String[] PARTS = {"main_brush", "side_brush", "filter", "mop"};

    private TextView[] mLeftTexts;
    private Button[] mResetButtons;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_consumables);
        setTitleName(R.string.consumables_title);
        mLeftTexts = new TextView[]{findViewById(R.id.consumables_main_brush_text), findViewById(R.id.consumables_side_brush_text),
                findViewById(R.id.consumables_filter_text), findViewById(R.id.consumables_mop_text)};
        mResetButtons = new Button[]{findViewById(R.id.consumables_main_brush_reset), findViewById(R.id.consumables_side_brush_reset),
                findViewById(R.id.consumables_filter_reset), findViewById(R.id.consumables_mop_reset)};
    }

    @Override
    protected void setListeners() {
        for (Button button : mResetButtons) {
            button.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A read carries no part or value, so both are passed as -1.
        sendConsumablesRequest(ServiceProtocol.METHOD_GET_CONSUMABLES, -1, -1);
    }

    /**
     * Sent the way the settings screen asks for the plans; the robot answers with a push named
     * after the method.
     */
    private void sendConsumablesRequest(String method, int part, int value) {
        List<Integer> list = new ArrayList<>();
        list.add(AppCache.did);
        DeviceCtrl ctrl = new DeviceCtrl(list, method, part, value);
        showTimeOutLoadingDialog();
        // The reply does not come back from this call. It comes back as a push named after the
        // method and is handled in onPushMessage.
        RobotNetWork.getInstance().sendRequestPacketByPost(ServiceProtocol.TRANSMIT, ctrl.toString(), RobotNetWork.CMD_TRANSMIT);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mResetButtons.length; i++) {
            if (v == mResetButtons[i]) {
                // The part number is one more than the button's index, for example the filter
                // button at index 2 sends part 3.
                int part = i + 1;
                // Only the positive button sends; cancel has no listener, so nothing is sent.
                new RobotDialog(this).builder().setTitle(getString(R.string.note))
                        .setMessage(getString(R.string.consumables_reset_tip))
                        .setPositiveButton(getString(R.string.ok), view -> sendConsumablesRequest(ServiceProtocol.METHOD_SET_CONSUMABLES, part, 100))
                        .setNegativeButton(getString(R.string.cancel), null).show();
            }
        }
    }

    @Override
    public void onPushMessage(String method, String json) {
        super.onPushMessage(method, json);
        LogUtils.i(TAG, "onPushMessage: " + method + " , " + json);
        if (TextUtils.equals(method, ServiceProtocol.METHOD_GET_CONSUMABLES)) {
            runOnUiThread(() -> updateView(json));
        } else if (TextUtils.equals(method, ServiceProtocol.METHOD_SET_CONSUMABLES)) {
            runOnUiThread(() -> {
                // A non-zero result means the reset failed; the values are read again in either
                // case.
                if (new Gson().fromJson(json, CommPush.class).getResult() != 0) {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
                sendConsumablesRequest(ServiceProtocol.METHOD_GET_CONSUMABLES, -1, -1);
            });
        }
    }

    private void updateView(String json) {
        // Dismissed before parsing, so the dialog closes even when the JSON is bad.
        dismissLoadingDialog();
        try {
            JSONObject jsonObject = new JSONObject(json);
            for (int i = 0; i < PARTS.length; i++) {
                // getInt throws when a key is missing or not a number. The loop then stops: texts
                // already set keep their new values and the later ones keep their old text.
                mLeftTexts[i].setText(getString(R.string.consumables_left, jsonObject.getInt(PARTS[i])));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "updateView", e);
        }
    }
}
