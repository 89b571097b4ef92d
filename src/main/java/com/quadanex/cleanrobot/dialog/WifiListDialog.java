/*
 * Builds a non-cancelable dialog around a plain string list with rescan and cancel buttons.
 * builder() must run before any setter, show, isShowing or notifyDataSetChanged, because it
 * creates the views, adapter and dialog those calls use. Each setter wraps the caller's listener
 * so that the dialog is already dismissed when that listener runs.
 */
package com.quadanex.cleanrobot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quadanex.cleanrobot.R;

import java.util.List;

/**
 * Lists the robot access points found by a scan: rescan, cancel, or pick one. It shows the
 * caller's own list, so notifyDataSetChanged after the list changes. Every choice closes the
 * dialog before its listener runs; back does not close it.
 */
public class WifiListDialog {

    private final Context mContext;
    /**
     * Kept by reference and handed straight to the adapter. Rows reflect the caller's later edits
     * only after notifyDataSetChanged.
     */
    private final List<String> mSsidList;
    private Dialog mDialog;
    private ListView mListView;
    private Button mRescanButton;
    private Button mCancelButton;
    private ArrayAdapter<String> mAdapter;

    public WifiListDialog(Context context, List<String> ssidList) {
        mContext = context;
        mSsidList = ssidList;
    }

    public WifiListDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wifi_list, null);
        mListView = view.findViewById(R.id.wifi_list_dialog_list);
        mRescanButton = view.findViewById(R.id.wifi_list_dialog_rescan);
        mCancelButton = view.findViewById(R.id.wifi_list_dialog_cancel);
        // simple_list_item_1 draws each string on one line, in list order.
        mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mSsidList);
        mListView.setAdapter(mAdapter);
        mDialog = RobotDialog.createDialog(mContext, view);
        // Back presses and outside touches do nothing, so only the two buttons or a row tap close
        // the dialog.
        mDialog.setCancelable(false);
        return this;
    }

    /**
     * The rescan button.
     */
    public WifiListDialog setPositiveButton(View.OnClickListener listener) {
        // Dismissing before calling the listener lets the rescan handler show this dialog again or
        // open another one. Calling the setter again replaces the earlier handler.
        mRescanButton.setOnClickListener(v -> {
            mDialog.dismiss();
            listener.onClick(v);
        });
        return this;
    }

    /**
     * The cancel button.
     */
    public WifiListDialog setNegativeButton(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(v -> {
            mDialog.dismiss();
            listener.onClick(v);
        });
        return this;
    }

    public WifiListDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The position passed on indexes the caller's list, since the adapter shows that list
        // unchanged.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            mDialog.dismiss();
            listener.onItemClick(parent, view, position, id);
        });
        return this;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {
        mDialog.show();
    }
}
