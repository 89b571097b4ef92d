package com.quadanex.cleanrobot.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.CleanPlanListAdapter;
import com.quadanex.cleanrobot.adapter.MapListAdapter;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.mivevo.bean.CleanPlanInfo;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;
import java.util.List;

/*
 * Home screen activity: builds and shows the clean-plan and map selection
 * dialogs, opens the clean plan screens, and handles saving the current map.
 */
public class ActivityHomeGD extends HomeBaseActivity
        implements NetChangeBroadcast.NetEvent, GlobalView.RoomListener, OnConnectedListener {

    private CleanPlanListAdapter mCleanPlanListAdapter;
    private MapListAdapter mMapListAdapter;
    private WeakHandler mHandler;
    private Dialog mCleanPlanDialog, mMoreMapDialog, mNewMapDialog;
    private TextView mMapText;
    private ImageView mPlanImage;
    private TextView mAllCleanPlanText;
    private RobotDialog mSaveMapDialog;
    private boolean mSaveMapFlag;
    private boolean mMapCreateSuccess;
    private int mAreaCleanFlag, mCurrentMode;

    /**
     * Builds the clean plan dialog once. In edit mode, tapping a row or the "all" entry opens a
     * plan screen. Otherwise the tap only shows the loading dialog and queues handler message 0 to
     * arrive 10000 ms (10 s) later.
     */
    private void initCleanPlanDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_clean_list_layout, null);
        ListView listView = layout.findViewById(R.id.dialog_clean_list);
        mAllCleanPlanText = layout.findViewById(R.id.dialog_clean_all_text);
        LinearLayout linearLayout = layout.findViewById(R.id.dialog_clean_layout);
        LinearLayout editLayout = layout.findViewById(R.id.home_clean_edit_layout);
        LinearLayout menuLayout = layout.findViewById(R.id.home_clean_ctrl_layout);
        LinearLayout addLayout = layout.findViewById(R.id.home_clean_add_layout);
        LinearLayout deleteLayout = layout.findViewById(R.id.home_clean_done_layout);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mCleanPlanListAdapter = new CleanPlanListAdapter(this);
        // Leaves the adapter in edit mode and closes the list before asking for confirmation, so
        // the list and the confirm dialog are never on screen together.
        mCleanPlanListAdapter.setOnDeleteClickListener(position -> {
            editLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            mCleanPlanListAdapter.setEdit(true);
            mCleanPlanListAdapter.notifyDataSetChanged();
            dismissCleanPlanDialog();
            showDeletePlanDialog(position);
        });
        listView.setAdapter(mCleanPlanListAdapter);
        mAllCleanPlanText.setOnClickListener(v -> {
            // The adapter's edit flag selects the branch. In edit mode the "all" entry opens the
            // plan screen with mode 2; otherwise nothing is opened.
            if (mCleanPlanListAdapter.getIsEdit()) {
                mCleanPlanListAdapter.setEdit(false);
                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                startCleanPlanAllActivity(mMapText.getText().toString(), 2);
                dismissCleanPlanDialog();
            } else {
                showLoadingDialog();
                mHandler.sendEmptyMessageDelayed(0, 10000L);
            }
        });
        editLayout.setOnClickListener(v -> {
            editLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            mCleanPlanListAdapter.setEdit(true);
            mCleanPlanListAdapter.notifyDataSetChanged();
        });
        addLayout.setOnClickListener(v -> {
            // A missing cache entry reads as 1, so adding is blocked only when 0 was stored
            // explicitly.
            int memoryMapStatus = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "historyMapEnable", 1);
            if (memoryMapStatus == 0) {
                RobotToast.getInstance(mContext).show(getString(R.string.home_enable_memory_map_tip));
                return;
            }

            // Adding a plan requires mAreaCleanFlag to be exactly 1; any other value, including
            // the default 0, shows the tip instead.
            if(mAreaCleanFlag != 1){
                RobotToast.getInstance(mContext).show(getString(R.string.home_complete_clean));
                return;
            }

            List<CleanPlanInfo.RoomCleanPlan> list = mCleanPlanListAdapter.getList();
            // At most 5 plans. A null list passes this check and is treated like an empty one.
            if (list != null && list.size() >= 5) {
                RobotToast.getInstance(mContext).show(getString(R.string.clean_plan_size_limit));
                return;
            }
            // Edit state is reset before leaving, so the dialog reopens in normal mode.
            mCleanPlanListAdapter.setEdit(false);
            editLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            // A null plan makes the plan screen receive an empty plan_name and plan_id -1.
            startCleanPlanActivity(mMapText.getText().toString(), null);
            dismissCleanPlanDialog();
        });
        deleteLayout.setOnClickListener(v -> {
            mCleanPlanListAdapter.setEdit(false);
            editLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            mCleanPlanListAdapter.notifyDataSetChanged();
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LogUtils.i("Robot/ActivityHomeGD", "onItemClick : " + position);
            if (mCleanPlanListAdapter.getIsEdit()) {
                mCleanPlanListAdapter.setEdit(false);
                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                // The row index is used directly as the list index, so the adapter list and the
                // ListView rows must stay in the same order.
                CleanPlanInfo.RoomCleanPlan plan = mCleanPlanListAdapter.getList().get(position);
                startCleanPlanActivity(mMapText.getText().toString(), plan);
                dismissCleanPlanDialog();
            } else {
                showLoadingDialog();
                mHandler.sendEmptyMessageDelayed(0, 10000L);
            }
        });
        mCleanPlanDialog = new Dialog(this, R.style.AlertDialogStyle);
        mCleanPlanDialog.setContentView(layout);
        mCleanPlanDialog.setCanceledOnTouchOutside(true);
        mCleanPlanDialog.setCancelable(true);
        // Cancelling by back or by an outside touch resets the edit state the same way the buttons
        // do.
        mCleanPlanDialog.setOnCancelListener(dialog -> {
            mCleanPlanListAdapter.setEdit(false);
            editLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            dismissCleanPlanDialog();
        });
    }

    /**
     * Dismiss is skipped while the activity is finishing. The plan icon is reset to gray in every
     * case, so mPlanImage must already be set before this runs.
     */
    protected void dismissCleanPlanDialog() {
        if (mCleanPlanDialog != null && !isFinishing()) {
            mCleanPlanDialog.dismiss();
        }
        mPlanImage.setImageResource(R.drawable.home_map_gray);
    }


    private void showDeletePlanDialog(int position) {
        new RobotDialog(this).builder()
                .setTitle(getString(R.string.note))
                .setMessage(getString(R.string.home_delete_plan))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingDialog();
                        mHandler.sendEmptyMessageDelayed(0, 10000L);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }


    /**
     * Marks the map as created and asks whether to keep it. One RobotDialog is built lazily and
     * reused; its title, message and listeners are set again on every call.
     */
    private void showSaveMapDialog() {
        mMapCreateSuccess = true;
        LogUtils.d("showSaveMapDialog : " , mCurrentMode + "");

        if (mSaveMapDialog == null) {
            mSaveMapDialog = new RobotDialog(this).builder();
        }

        mSaveMapDialog
                .setTitle(getString(R.string.note))
                .setMessage(getString(R.string.home_map_save_map_tip))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the user's choice before the request, so later handling can tell
                        // a save from a discard.
                        mSaveMapFlag = true;
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().saveMemoryMap(AppCache.did, true);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSaveMapFlag = false;
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().saveMemoryMap(AppCache.did, false);
                    }
                });

        // Guards against showing on a finishing activity and against stacking a second show while
        // the dialog is already visible.
        if (!isFinishing() && !mSaveMapDialog.isShowing()) {
            mSaveMapDialog.show();
        }
    }

    private void dismissSaveMapDialog() {
        if (mSaveMapDialog != null && mSaveMapDialog.isShowing()) {
            mSaveMapDialog.dismiss();
        }
    }

    /**
     * plan_id is always 1 for the "all" entry. mode is 2 from the plan dialog and 1 from the map
     * dialog in edit mode.
     */
    private void startCleanPlanAllActivity(String mapName, int mode) {
        LogUtils.i("Robot/ActivityHomeGD", "startCleanPlanActivity");
        Intent intent = new Intent(mContext, ActivityCleanPlan.class);
        intent.putExtra("mode", mode);
        intent.putExtra("map_name", mapName);
        intent.putExtra("plan_name", getString(R.string.home_clean_plan_all));
        intent.putExtra("plan_id", 1);
        startActivity(intent);
    }

    private void startCleanPlanActivity2(String mapName, CleanPlanInfo.RoomCleanPlan plan) {
        LogUtils.i("Robot/ActivityHomeGD", "startCleanPlanActivity");
        Intent intent = new Intent(mContext, ActivityCleanPlan.class);
        intent.putExtra("map_name", mapName);
        if (plan != null) {
            intent.putExtra("plan_name", plan.getPlanName());
            intent.putExtra("plan_id", plan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        startActivity(intent);
    }

    private void startCleanPlanActivity(String mapName, CleanPlanInfo.RoomCleanPlan plan) {
        LogUtils.i("Robot/ActivityHomeGD", "startCleanPlanActivity");
        Intent intent = new Intent(mContext, ActivityCleanPlan.class);
        intent.putExtra("map_name", mapName);
        if (plan != null) {
            intent.putExtra("plan_name", plan.getPlanName());
            intent.putExtra("plan_id", plan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        startActivity(intent);
    }

    /**
     * Same extras as the two-argument overload, plus global_data passed through as given.
     */
    private void startCleanPlanActivity(String mapName, CleanPlanInfo.RoomCleanPlan plan, byte[] globalData) {
        LogUtils.i("Robot/ActivityHomeGD", "startCleanPlanActivity");
        Intent intent = new Intent(mContext, ActivityCleanPlan.class);
        intent.putExtra("map_name", mapName);
        if (plan != null) {
            intent.putExtra("plan_name", plan.getPlanName());
            intent.putExtra("plan_id", plan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        intent.putExtra("global_data", globalData);
        startActivity(intent);
    }

    /**
     * Fallback dialog for when no maps exist. It reuses the list layout with the list hidden and
     * only the "new" entry visible.
     */
    private void initNewMapDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_clean_list_layout, null);
        LinearLayout linearLayout = layout.findViewById(R.id.dialog_clean_layout);
        RelativeLayout newLayout = layout.findViewById(R.id.dialog_clean_new_layout);
        LinearLayout listLayout = layout.findViewById(R.id.dialog_clean_list_layout);
        newLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        newLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMapDialog();
                startActivity(new Intent(mContext, ActivityHistoryMap.class));
            }
        });
        mNewMapDialog = new Dialog(this, R.style.AlertDialogStyle);
        mNewMapDialog.setContentView(layout);
        mNewMapDialog.setCanceledOnTouchOutside(true);
        mNewMapDialog.setCancelable(true);
    }

    private void initMoreMapDialog() {
        mMapListAdapter = new MapListAdapter(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_clean_list_layout, null);
        ListView listView = layout.findViewById(R.id.dialog_clean_list);
        TextView allText = layout.findViewById(R.id.dialog_clean_all_text);
        LinearLayout linearLayout = layout.findViewById(R.id.dialog_clean_layout);
        LinearLayout editLayout = layout.findViewById(R.id.home_clean_edit_layout);
        LinearLayout menuLayout = layout.findViewById(R.id.home_clean_ctrl_layout);
        LinearLayout addLayout = layout.findViewById(R.id.home_clean_add_layout);
        LinearLayout doneLayout = layout.findViewById(R.id.home_clean_done_layout);

        // The map dialog has no "all" entry, so that row is hidden.
        allText.setVisibility(View.GONE);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(mMapListAdapter);
        // Unlike the plan list, the map adapter leaves edit mode before the confirm dialog opens.
        mMapListAdapter.setOnDeleteClickListener(new MapListAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                //delete map

                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                mMapListAdapter.setEdit(false);
                mMapListAdapter.notifyDataSetChanged();
                dismissMapDialog();
                showDeleteMapDialog(position);
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);
                mMapListAdapter.setEdit(true);
                mMapListAdapter.notifyDataSetChanged();
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CleanPlanInfo.MapInfo> list = mMapListAdapter.getList();
                // At most 5 maps. Here a null list is refused with the size-limit toast, while the
                // plan list lets a null list through.
                if (list != null && list.size() < 5) {
                    editLayout.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.GONE);
                    mMapListAdapter.setEdit(false);
                    mMapListAdapter.notifyDataSetChanged();
                    dismissMapDialog();
                    startActivity(new Intent(mContext, ActivityHistoryMap.class));
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.home_map_size_limit));
                }
            }
        });
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                mMapListAdapter.setEdit(false);
                mMapListAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed first, whichever branch follows.
                dismissMapDialog();
                List<CleanPlanInfo.MapInfo> list = mMapListAdapter.getList();
                // Guards against a list that changed after the rows were drawn. An out-of-range
                // tap is only logged.
                if (list != null && position < list.size()) {
                    int mapId = list.get(position).getMapHeadId();
                    list.get(position).getMapName();
                    // In edit mode a tap opens the "all" plan screen with mode 1 and does not
                    // select the map.
                    if(mMapListAdapter.getIsEdit()) {
                        editLayout.setVisibility(View.VISIBLE);
                        menuLayout.setVisibility(View.GONE);
                        mMapListAdapter.setEdit(false);
                        mMapListAdapter.notifyDataSetChanged();
                        startCleanPlanAllActivity(mMapText.getText().toString(), 1);
                    }else {
                        // Shows the loading dialog before the request so the wait has visible
                        // feedback.
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().userSelectMapPlan(AppCache.did,mapId, 0, 1);
                    }
                } else {
                    LogUtils.e("Robot/ActivityHomeGD", "onItemClick SelectMap Error ! position : " + position);
                }
            }
        });
        mMoreMapDialog = new Dialog(this, R.style.AlertDialogStyle);
        mMoreMapDialog.setContentView(layout);
        mMoreMapDialog.setCanceledOnTouchOutside(true);
        mMoreMapDialog.setCancelable(true);
        // Cancelling also leaves edit mode and refreshes the rows, so the next open starts clean.
        mMoreMapDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                editLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                dismissMapDialog();
                mMapListAdapter.setEdit(false);
                mMapListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A null or empty map list shows the new-map dialog instead. Both dialogs and mMapListAdapter
     * must already be initialized, because they are used without null checks.
     */
    private void showMoreMapDialog() {
        List<CleanPlanInfo.MapInfo> list = mMapListAdapter.getList();
        LogUtils.i("Robot/ActivityHomeGD", "showMoreMapDialog -> list : " + list);
        if (list != null && list.size() > 0) {
            // Edit mode is cleared on every open, whatever state the last session left.
            mMapListAdapter.setEdit(false);
            mMapListAdapter.notifyDataSetChanged();
            if (!mMoreMapDialog.isShowing()) {
                mMoreMapDialog.show();
            }
        } else {
            if (!mNewMapDialog.isShowing()) {
                mNewMapDialog.show();
            }
        }
    }

    /**
     * Closes whichever map dialog is showing. This is safe to call before either dialog exists.
     */
    private void dismissMapDialog() {
        if (mNewMapDialog != null && mNewMapDialog.isShowing()) {
            mNewMapDialog.dismiss();
        }
        if (mMoreMapDialog != null && mMoreMapDialog.isShowing()) {
            mMoreMapDialog.dismiss();
        }
    }

}
