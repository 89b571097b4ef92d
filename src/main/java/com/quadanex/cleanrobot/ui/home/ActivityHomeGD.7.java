package com.quadanex.cleanrobot.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.MapListAdapter;
import com.quadanex.cleanrobot.adapter.MapManagePagerAdapter;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.ModeInfo;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.NativeCallerImpl;
import com.quadanex.cleanrobot.ui.home.history.ActivityHistory;
import com.quadanex.cleanrobot.ui.home.plan.ActivityPlanListGD;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.cleanrobot.utils.WorkMode;
import com.mivevo.bean.CleanPlanInfo;
import com.mivevo.bean.MemoryMap;
import com.mivevo.common.RobotMapApi;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen for this robot type. It handles the map-management dialog, clean-mode selection and
 * related confirmations.
 */
public class ActivityHomeGD extends HomeBaseActivity implements NetChangeBroadcast.NetEvent, GlobalView.RoomListener, OnConnectedListener{
	 private ViewPager mMapViewPager;
	private MapListAdapter mMapListAdapter;
	private ImageView mLocationImage;

	private List<ModeInfo> mCleanModeList;
	private List<CleanPlanInfo.MapInfo> mMapList;

	private String mMapName;

	private boolean isClickManualControl;

	private int mCurrentMode;
	private int mCurrentMapId;
	private boolean mCreatMap;
	
	private FrameLayout mHomeMapLayout;
	
	private RelativeLayout mAreaLayout;
	private RelativeLayout mNoMapLayout;
	private ImageView mPlanImage;
	
	private Dialog mMapManageDialog;
	private RelativeLayout mMapDropLayout;
	private RelativeLayout mMapNoneLayout;
	private RelativeLayout mMapTitleLayout;

	private TextView mMapNameText;
	private ImageView mMapLineImage;

	private ImageView mAddMapImage;
	private ImageView mDelMapImage;
	private LinearLayout mMapPointLayout;
	private Button mMapCompleteButton;
	private Button mMapEditButton;

	private int mCurrentPosition;
	private SparseIntArray mModeIndexMap;
	private boolean mClickMapManage;
    private ArrayList<MemoryMap> mMemoryMapList;
    private MapManagePagerAdapter mMapPagerAdapter;
	
    private boolean isForPosition;
    
    int mCrlType;
	
	private WeakHandler mHandler;

	private void initMapManageDialog(){
		View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_map_manage, null);

		mMapDropLayout = (RelativeLayout)inflate.findViewById(R.id.map_manage_drop_layout);
		mMapNoneLayout = (RelativeLayout)inflate.findViewById(R.id.map_manage_no_map_layout);
		mMapTitleLayout = (RelativeLayout)inflate.findViewById(R.id.map_manage_title_layout);
		mMapNameText = (TextView)inflate.findViewById(R.id.map_manage_map_name);
		mMapLineImage = (ImageView)inflate.findViewById(R.id.map_manage_line_image);
		mAddMapImage = (ImageView)inflate.findViewById(R.id.map_manage_add_image);
		mDelMapImage = (ImageView)inflate.findViewById(R.id.map_manage_delete_image);
		mMapPointLayout = (LinearLayout)inflate.findViewById(R.id.map_manage_point_layout);
		mMapViewPager = (ViewPager)inflate.findViewById(R.id.map_manage_view_pager);

		mMapCompleteButton = (Button)inflate.findViewById(R.id.map_manage_enable_button);
		mMapEditButton = (Button)inflate.findViewById(R.id.map_manage_edit_button);

		mMapDropLayout.setOnClickListener(this);
		mAddMapImage.setOnClickListener(this);
		mDelMapImage.setOnClickListener(this);
		mMapCompleteButton.setOnClickListener(this);
		mMapEditButton.setOnClickListener(this);

		mMapManageDialog = new Dialog(this, R.style.AlertDialogStyle);
		mMapManageDialog.setContentView(inflate);
		mMapManageDialog.setCanceledOnTouchOutside(true);
		mMapManageDialog.setCancelable(true);

		// Full-screen dialog: width and height match the parent, and decor padding is removed so
		// content reaches the edges.
		WindowManager.LayoutParams lp = mMapManageDialog.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mMapManageDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

		// Back press or an outside tap goes through dismissMapManageDialog, so mClickMapManage and
		// the plan icon are reset as on an explicit close.
		mMapManageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissMapManageDialog();
			}
		});
		
		LogUtils.i("Robot/ActivityHomeGD", "initMapManageDialog -> mCurrentMapId : " + mCurrentMapId + ", mMapList : " + mMapList);
		//可更换的地图list

		mMapPagerAdapter = new MapManagePagerAdapter(mContext, mMemoryMapList);
		mMapViewPager.setAdapter(mMapPagerAdapter);
		mMapViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// The page index maps into the adapter's list. The selected map id and the dot row
				// follow the page.
				mCurrentMapId = ((MemoryMap) mMapPagerAdapter.getMList().get(i)).getmMapId();
				updateView(i);

			}

			@Override
			public void onPageScrollStateChanged(int i) {}
		});
		updateView();
	}

	private void showMapManageDialog(){
		// The list is reloaded from the "memoryMap" cache on every open and may be null when
		// nothing is stored. The adapter was built with the list held at init time.
		mMemoryMapList = (ArrayList<MemoryMap>) SerializUtil.derializObject(mContext, "memoryMap");
		if(!isForPosition){
			isForPosition = true;
			if(mMemoryMapList!=null){
				for(int i = 0;i<mMemoryMapList.size();i++){
					MemoryMap memoryMap = mMemoryMapList.get(i);
				}
			}
		}
		Log.i("Robot/ActivityHomeGD", "showMapManageDialog: "+mMapPagerAdapter.getMemoryMaplist());
		updateView();
		if(mMapPagerAdapter != null){
			mMapPagerAdapter.notifyDataSetChanged();
		}
		// While a cleaning mode runs, the user must confirm a stop first. Cancel leaves everything
		// unchanged.
		if (isChangeMapAndStopRobot()) {
			new RobotDialog(this).builder().setTitle(getString(R.string.note))
					.setMessage(getResources().getString(R.string.home_dialog_stop_current_ok))
					.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							stopClean(ActivityHomeGD.this);
							// No stored maps: fetch them all from the robot with a 20 * 1000 =
							// 20000 ms loading timeout. mClickMapManage marks that the fetch came
							// from the map button, and dismissMapManageDialog clears it.
							if(mMemoryMapList==null||mMemoryMapList.size()<=0){
								mClickMapManage = true;
								mPlanImage.setImageResource(R.drawable.home_map);
								RobotApplication.getMasterRequest().getAllMemoryMap(RobotMapApi.MAP_DATA_ALL, AppCache.did);
								showTimeOutLoadingDialog(20 * 1000);
							}else{
								mMapPagerAdapter.notifyDataSetChanged();
								// Shown only if not already showing, so repeated taps do not stack
								// it.
								if(mMapManageDialog != null && !mMapManageDialog.isShowing()){
									mMapManageDialog.show();
								}
							}

						}
					}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).show();
		}else{
			if(mMemoryMapList==null||mMemoryMapList.size()<=0){
				mClickMapManage = true;
				mPlanImage.setImageResource(R.drawable.home_map);
				RobotApplication.getMasterRequest().getAllMemoryMap(RobotMapApi.MAP_DATA_ALL, AppCache.did);
				showTimeOutLoadingDialog(20 * 1000);
			}else{
				mMapPagerAdapter.notifyDataSetChanged();
				if(mMapManageDialog != null && !mMapManageDialog.isShowing()){
					mMapManageDialog.show();
				}
			}
		}
	}
	/**
	 * 关闭地图管理弹窗的状态初始设置
	 */
	private void dismissMapManageDialog(){
		if(mMapManageDialog != null && mMapManageDialog.isShowing()){
			mMapManageDialog.dismiss();
		}
		mClickMapManage = false;
		mPlanImage.setImageResource(R.drawable.home_map_gray);
	}
	/**
	 * Called with a position, it moves mCurrentPosition; with no argument it keeps the previous
	 * one. If mCurrentPosition is out of range, mMapName keeps its earlier value.
	 */
	private void updateView(Integer... args){
		if(args!=null&&args.length>0){
			mCurrentPosition = args[0];
		}
		LogUtils.i("Robot/ActivityHomeGD", "updateView mMapList : " + mMemoryMapList);
		if(mMemoryMapList==null||mMemoryMapList.isEmpty()){
			mMapNoneLayout.setVisibility(View.VISIBLE);
			mMapTitleLayout.setVisibility(View.GONE);
            mMapEditButton.setVisibility(View.GONE);
            // With no maps the confirm button reads as "new map", and clickMapManageEnable then
            // routes to adding a map.
            mMapCompleteButton.setText(R.string.home_new_map);

            mMapLineImage.setVisibility(View.GONE);
        }else{
			mMapTitleLayout.setVisibility(View.VISIBLE);
			mMapNoneLayout.setVisibility(View.GONE);
            mMapEditButton.setVisibility(View.VISIBLE);
            mMapCompleteButton.setText(R.string.home_clean_plan_enable);
            mMapLineImage.setVisibility(View.VISIBLE);

			if(mMemoryMapList!=null&&mMemoryMapList.size()>0){
				if(mCurrentPosition<mMemoryMapList.size()){
					mMapName = mMemoryMapList.get(mCurrentPosition).getMapName();
				}
				if(TextUtils.isEmpty(mMapName)){
					mMapNameText.setText(mContext.getString(R.string.home_map_name));
				}else{
					mMapNameText.setText(mMapName);
				}
			}
		}
		updatePointLayout();
	}

	/**
	 * Rebuilds the page dots from scratch, one per map, with only mCurrentPosition drawn as
	 * selected. Example: 3 maps at position 1 give unselected, selected, unselected.
	 */
	public void updatePointLayout(){
		mMapPointLayout.removeAllViews();
		if(mMemoryMapList == null || mMemoryMapList.size() <= 0){
			return;
		}
		int mapSize = mMemoryMapList.size();
		for(int i=0;i<mapSize;i++){
			ImageView pointImage = new ImageView(this);
			int imageWidth = getResources().getDimensionPixelSize(R.dimen.device_list_point_size);
			int imageMarge = getResources().getDimensionPixelSize(R.dimen.device_list_layout_margin);
			if(i == mCurrentPosition){
				pointImage.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageWidth));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(imageWidth, imageWidth));
				pointImage.setBackgroundResource(R.drawable.shape_tip_map_selected);
				layoutParams.leftMargin = imageMarge;
				layoutParams.rightMargin = imageMarge;
				mMapPointLayout.addView(pointImage, layoutParams);
			}else{
				pointImage.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageWidth));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(imageWidth, imageWidth));
				pointImage.setBackgroundResource(R.drawable.shape_tip_no_selected);
                layoutParams.leftMargin = imageMarge;
                layoutParams.rightMargin = imageMarge;
				mMapPointLayout.addView(pointImage, layoutParams);
			}
		}
	}

	private void getHistoryInfo(){
		LogUtils.i("Robot/ActivityHomeGD", "getHistoryInfo");
		NativeCallerImpl.getInstance().invokeNative(mContext, 3005, null);
	}
	private void clickMapManageAddImage(){
		mMapListAdapter.getList();
		// At most five stored maps: with five, or with a null list, only the size-limit toast is
		// shown. Otherwise the dialog closes at once, whether or not a stop confirmation follows.
		if(mMemoryMapList!=null&&mMemoryMapList.size()<5){
			if(isChangeMapAndStopRobot()){
				showChangeMapToHistoryDialog();
			}else{
				startActivity(new Intent(mContext, ActivityHistoryMap.class));
			}
			dismissMapManageDialog();
		}else{
			RobotToast.getInstance(mContext).show(getString(R.string.home_map_size_limit));
		}
	}

	/**
	 * 机器人正在执行清扫任务时返回 true，切换地图前需先停止任务
	 */
	private boolean isChangeMapAndStopRobot() {
		// True for the five working modes in which a map change first needs the task stopped.
		if(RobotStatus.getInstance().workMode == WorkMode.AUTO
				|| RobotStatus.getInstance().workMode == WorkMode.CORNERS_CLEAN
				|| RobotStatus.getInstance().workMode == WorkMode.MOPPING_CLEAN
				|| RobotStatus.getInstance().workMode == WorkMode.AREA_CLEAN
				|| RobotStatus.getInstance().workMode == WorkMode.NAVIGATION){
			return true;
		}
		return false;
	}

	private void clickMapManageDeleteImage(){
		// The delete dialog is given the head id at the current pager position.
		int mapHeadId = ((CleanPlanInfo.MapInfo) mMapListAdapter.getList().get(mCurrentPosition)).getMapHeadId();
		showDeleteMapDialog(mapHeadId);
	}
	
	private void clickMapManageEnable(){
		Log.i("Robot/ActivityHomeGD", "clickMapManageEnable: 点击点击  "+mMemoryMapList.size());
		if(mMemoryMapList.size()<1){
			clickMapManageAddImage();
		}else{
			if (isChangeMapAndStopRobot()) {
				showChangeMapDialog();
			}else{
				showTimeOutLoadingDialog();
				int mapHeadId = mMapList.get(mCurrentPosition).getMapHeadId();
				RobotApplication.getMasterRequest().userSelectMapPlan(
						AppCache.did, mapHeadId, 0,1);
			}
		}
	}

	/**
	 * 显示切换地图前确认是否停止任务弹窗
	 */
	private void showChangeMapDialog() {
		new RobotDialog(this).builder().setTitle(mContext.getString(R.string.note))
				.setMessage(mContext.getString(R.string.clean_plan_set_up_plan_and_stop_tip))
				.setPositiveButton(mContext.getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The task is stopped before the new map is selected.
						stopClean(ActivityHomeGD.this);
						int mapHeadId = mMapList.get(mCurrentPosition).getMapHeadId();
						showTimeOutLoadingDialog();
						RobotApplication.getMasterRequest().userSelectMapPlan(
								AppCache.did, mapHeadId, 0,1);
					}
				}).setNegativeButton(mContext.getString(R.string.cancel), null).show();
	}

	/**
	 * 显示切换地图到地图记录前确认是否停止任务弹窗
	 */
	private void showChangeMapToHistoryDialog() {
		new RobotDialog(this).builder().setTitle(mContext.getString(R.string.note))
				.setMessage(mContext.getString(R.string.clean_plan_set_up_plan_and_stop_tip))
				.setPositiveButton(mContext.getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopClean(ActivityHomeGD.this);
						startActivity(new Intent(mContext, ActivityHistoryMap.class));
					}
				}).setNegativeButton(mContext.getString(R.string.cancel), null).show();
	}
	
	private void showDeleteMapDialog(final int mapId){
		new RobotDialog(this).builder().setTitle(getString(R.string.note))
		.setMessage(getString(R.string.home_delete_map))
		.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes the map list, posts message 0 after 10 * 1000 = 10000 ms as a timeout,
				// then sends the same select call used to enable a map, but with last argument 2
				// instead of 1.
				mCrlType = 2;
				showLoadingDialog();
				RobotApplication.getMasterRequest().getAllMemoryMap(RobotMapApi.MAP_DATA_ALL, AppCache.did);
				mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
				RobotApplication.getMasterRequest().userSelectMapPlan(
				AppCache.did, mapId, 0, 2);
			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Disables every mode entry except the one indexed by key 55. SparseIntArray.get returns 0 for
	 * a missing key, so entry 0 is the one kept if 55 is absent.
	 */
	private void clearCleanModeFlag(){
		for(int i=0;i<mCleanModeList.size();i++){
			if(i!=mModeIndexMap.get(55)){
				mCleanModeList.get(i).setEnable(false);
			}
		}
	}

	private void setCleanModeFlag(int cleanMode){
		clearCleanModeFlag();
		// get returns a primitive that is boxed here, so integer is never null. An unknown
		// cleanMode yields index 0.
		Integer integer = mModeIndexMap.get(cleanMode);
		if(integer!=null&&integer<mCleanModeList.size()){
			mCleanModeList.get(integer).setEnable(true);
		}
	}

	/**
	 * Only positions 3 and 4 open a screen; any other just closes the menu.
	 */
	private void clickSettingMode(int position){
		dismissMoreDialog();
		switch (position){
			case 3:
				startActivity(new Intent(mContext, ActivityPlanListGD.class));
				break;
			case 4:
				startActivity(new Intent(mContext, ActivityHistory.class));
				break;
		}
	}

	private void showClearHistoryMap(){
		// The message warns that the task will stop unless the robot is idle.
		String text = RobotStatus.getInstance().workMode == WorkMode.IDLE ?
				getString(R.string.home_reset_map) : getString(R.string.home_reset_map_and_stop_task);
		new RobotDialog(this).builder().setTitle(getString(R.string.note))
                .setMessage(text)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						NativeCaller.DeviceMapIDClearHisttoryMap();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
	}

	private void clickCleanMode(int position){
		// Reverse lookup from a list position to a mode key. Only keys 0..size()-1 are tested, so
		// keys such as 44, 55 or 111 are never found here. A key with no entry reads as 0, so
		// position 0 matches the first such key. With no match, position stays as passed.
		for(int i=0;i<mModeIndexMap.size();i++){
			if(mModeIndexMap.get(i)==position){
				position = i;
				break;
			}
		}

		switch (position){
			case 0:
				isClickManualControl = true;
				// Any running task is stopped before manual control. Message 0 after 10 s serves
				// as the loading timeout.
				if(RobotStatus.getInstance().workMode != WorkMode.DEFAULT){
					stopClean(mContext);
				}
				setCleanModeFlag(11);
				showLoadingDialog();
				mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
				RobotApplication.getMasterCaller().SetManualControl(AppCache.produceType.getName(),
						AppCache.did, 10, 0f);
				break;
			case 1:
				// A current mode of 10 selects 17 instead of 1. Case 111 likewise selects 16
				// instead of 111.
				if(mCurrentMode == 10){
					mCurrentMode = 17;
				}else{
					mCurrentMode = 1;
				}
				startClean(this);
				break;
			case 2:
				clickSpotCleanButton();
				break;
			case 3:
				startPlanListActivity();
				break;
			case 4:
				startHistoryActivity();
				break;
			case 8:
				// mCurrentMode holds 8 only while startClean runs, then the earlier mode is
				// restored. The screen switches to the no-map layout either way.
				int temp8 = mCurrentMode;
				mCurrentMode = 8;
				startClean(mContext);
				mNoMapLayout.setVisibility(View.VISIBLE);
				mAreaLayout.setVisibility(View.GONE);
				mHomeMapLayout.setVisibility(View.GONE);
				mLocationImage.setVisibility(View.GONE);
				mCurrentMode = temp8;
				break;
			case 9:

				// Same pattern as case 8, with mode 9.
				int temp9 = mCurrentMode;
				mCurrentMode = 9;
				startClean(mContext);
				mNoMapLayout.setVisibility(View.VISIBLE);
				mAreaLayout.setVisibility(View.GONE);
				mHomeMapLayout.setVisibility(View.GONE);
				mLocationImage.setVisibility(View.GONE);
				mCurrentMode = temp9;
				break;
			case 44:
				clickAreaCleanButton();
				break;
			case 55:
				clickTwiceButton();
				break;
			case 111:
				if(mCurrentMode == 10){
					mCurrentMode = 16;
				}else{
					mCurrentMode = 111;
				}
				startClean(this);
				break;
		}

		// Runs after every case, including ones that already started an activity.
		dismissMoreDialog();
	}

	private void startPlanListActivity(){
		// Pending message 7 is dropped and mCreatMap cleared before leaving the screen.
		if(mHandler != null && mHandler.hasMessages(7)) {
			mHandler.removeMessages(7);
		}
		mCreatMap = false;
		startActivity(new Intent(mContext, ActivityPlanListGD.class));
	}

	private void startHistoryActivity(){
		mCreatMap = false;
		if(mHandler != null && mHandler.hasMessages(7)) {
			mHandler.removeMessages(7);
		}
		startActivity(new Intent(mContext, ActivityHistory.class));
	}
}
