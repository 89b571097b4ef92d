/*
 * Runs the screen for creating or editing one scheduled cleaning plan (a CleanOrder) and sends the
 * result to the robot. onCreate waits 200 ms before loading cached maps and calling initData.
 * initData either starts a new plan, setting the shared BaseActivity.mOrderExtInfo weekday to 127,
 * or loads the passed plan's id, minute-of-day, rooms and weekday mask. The week dialog and the
 * time picker then update that shared order and mCurrentHour/mCurrentMinute. savePlanTime copies
 * the shared order's rooms, areas and virtual walls into a fresh order and sends it, and
 * onPushMessage closes the screen when a set or delete reply arrives. Weekday masks map list index
 * i to bit (i+1)%7.
 */
package com.quadanex.cleanrobot.ui.home.plan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.PlanTimeInfoThree;
import com.quadanex.cleanrobot.dialog.PlanSetDialog;
import com.quadanex.cleanrobot.dialog.RobotDialogThree;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.CacheMemoryMapUtilA2;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.robotsdk.conn.rsp.CommPush;
import com.quadanex.robotsdk.conn.rsp.SubscribeTask6090;
import com.quadanex.robotsdk.conn.rsp.SubscribeTaskRsp6090;
import com.mivevo.a2.bean.MemoryMap;
import com.mivevo.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约计划详情
 */
public class ActivityPlanSettingThree extends BaseActivity{
    private static final String TAG = "Robot/ActiPlanSetting";
    /**
     * Request code passed with the room-selection screen started from onClick.
     */
    public static final int REQUEST_CODE = 1;
    private static final int CLEAN_MODE_AUTO = 0;
    /**
     * Taken from the intent only when a new plan is created; it is passed on to the room-selection
     * screen.
     */
    private int mMapId;
    private int mPlanId;
    private int mCleanMode;
    private int mCurrentHour;
    private int mCurrentMinute;
    /**
     * Weekday entries from the cycle dialog, in the order of R.array.weeks; it is replaced by the
     * dialog's list on each selection and emptied after a save.
     */
    private List<PlanTimeInfoThree> mDataList;

    //时间设置
    private TimePicker mTimePicker;
    private Dialog mSetTimeDialog;

    private List<MemoryMap> mMemoryMapListA2;
    private SubscribeTask6090.DataBean.CleanOrder mPlanTimeInfo;
    private RelativeLayout mPlanSettingCleanMapLayout;
    private RelativeLayout mPlanMapCleanTimeThree;
    private RelativeLayout mPlanHomeStatusPlan;
    // 删除
    private RelativeLayout mSettingDeleteLayout;
    // 保存
    private ImageView mPlanSettingSaveText;
    private TextView mTvPlanTimeRepeat;
    // 设置清扫时间
    private TextView mPlanTvTime;
    private int mPosition;
    private  TimePickerView pvTime;
    private int wallCount;
    private List<Integer> list_plan  = new ArrayList<>();

    /**
     * The plan being edited, or null when creating one; several branches test this to tell edit
     * from create.
     */
    private SubscribeTask6090.DataBean.CleanOrder info;

    //选择房间id集合
    private ArrayList<Byte> selectRoomsId;
    //选择房间名称集合
    private ArrayList<String> selectRoomsName;
    /**
     * Minutes since midnight of the edited plan, e.g. 450 for 07:30; it stays 0 for a new plan.
     */
    private int day_time;
    /**
     * Id of the edited plan; 0 marks a new plan, and savePlanTime then generates an id.
     */
    private int orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectRoomsId = new ArrayList<>();
        selectRoomsName = new ArrayList<>();

        try {
            // initData runs inside this delayed runnable, so the try/catch only covers posting it;
            // exceptions thrown by initData itself are not caught here.
            new Handler().postDelayed(() -> {
                mMemoryMapListA2 = CacheMemoryMapUtilA2.getInstance().getMemoryMapListByLocalCache(this);
                initData();
            }, 200);
        } catch (Exception e) {
            LogUtils.e(TAG, "initData Exception", e);
        }

    }

    /**
     * Reads the intent and fills the fields that savePlanTime and the text views use. It calls
     * setVisibility on views looked up in initViews, so those must already be set.
     */
    private void initData() {
        mDataList = new ArrayList<>();
        Intent intent = getIntent();
        // Without an intent, mDataList is already an empty list, but the time text is never
        // written.
        if (intent == null) return;
        info = (SubscribeTask6090.DataBean.CleanOrder) intent.getSerializableExtra("PlanTimeInfo");

        Calendar calendar = Calendar.getInstance();
        mCurrentHour = calendar.get(Calendar.HOUR_OF_DAY);// 小时
        mCurrentMinute = calendar.get(Calendar.MINUTE);// 分
        // No serialized plan means a new one: the delete row is hidden, which keeps the delete
        // handler's info.getOrderid() from running with info null.
        if (info == null) {
            mSettingDeleteLayout.setVisibility(View.GONE);
            mMapId = intent.getIntExtra("MapId", 0);
            mPlanId = intent.getIntExtra("PlanId", 0);
            // 设置默认值
            mCleanMode = CLEAN_MODE_AUTO;
            // Writes to the order shared through BaseActivity; 127 sets all seven low bits, so a
            // new plan defaults to every day.
            mOrderExtInfo.setWeekday(127);
        } else {
            mPlanTimeInfo = info;
            mSettingDeleteLayout.setVisibility(View.VISIBLE);
            List<SubscribeTask6090.DataBean.CleanOrder.RoomPer> roomPer = info.getRoomPer();
            orderid = info.getOrderid();
            day_time = info.getDay_time();
            // Recovers hour and minute from minutes since midnight, e.g. 450 gives 7 and 30.
            mCurrentHour = day_time / 60;
            mCurrentMinute = day_time % 60;
            selectRoomsId.clear();
            selectRoomsName.clear();
            for (int i=0;i<roomPer.size();i++){
                SubscribeTask6090.DataBean.CleanOrder.RoomPer roomPer1 = roomPer.get(i);
                // Ids are narrowed to byte: values up to 127 stay the same, while 200 becomes -56.
                selectRoomsId.add((byte)roomPer1.getRoom_id());
                selectRoomsName.add(roomPer1.getRoom_name());
            }
            // mDataList was just created empty, so this loop has no entries to mark at this point.
            setCheckBoxWeeks(info.getWeekday());
            setPlanTimeRepeat(info);
        }
        updateTimeText();
    }

    /**
     * Builds a mask with list index i at bit i, e.g. the first and third entries checked gives 5.
     * This layout differs from the (i+1)%7 layout used by getWeeks and getWeekString.
     */
    private int getCheckBoxWeeks() {
        int weekDays = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).isChecked()) {
                weekDays |= (1 << i);
            }
        }
        LogUtils.i(TAG, "weekDays : " + weekDays);
        return weekDays;
    }

    /**
     * Checks entry i when bit i of the mask is set, using the same layout as getCheckBoxWeeks;
     * entries beyond bit 31 are never checked.
     */
    private void setCheckBoxWeeks(int weekday) {
        for (int i = 0; i < mDataList.size(); i++) {
            mDataList.get(i).setChecked((weekday &  (1 << i)) > 0);
        }
    }

    @Override
    protected void initViews() {
        // The layout must be inflated before the findViewById calls, or each lookup returns null.
        setContentView(R.layout.activity_plan_setting_three);
        setTitleName(R.string.plan_title);// 计划设置
        mPlanSettingCleanMapLayout = findViewById(R.id.plan_setting_clean_map_layout);
        mPlanMapCleanTimeThree = findViewById(R.id.plan_map_clean_time_three);
        mPlanHomeStatusPlan = findViewById(R.id.plan_home_status_plan);
        mSettingDeleteLayout = findViewById(R.id.setting_delete_layout);
        mPlanSettingSaveText = findViewById(R.id.plan_setting_save_text);
        mTvPlanTimeRepeat = findViewById(R.id.tv_plan_time_repeat);
        mPlanTvTime = findViewById(R.id.plan_tv_time);
        // The picker is built here, once, and reused by every time-row click.
        initTimePicker();
    }


    @Override
    public void onPushMessage(String method, String json) {
        super.onPushMessage(method, json);
        Log.e(TAG, "onPushMessege: --->>tag ; " + method + " , " + json);
        // Each push is parsed as a CommPush first, whatever its method, so the set branch can read
        // the result code.
        CommPush commPushe = new Gson().fromJson(json, CommPush.class);
        if (TextUtils.equals(method, "get_plan_order")) {
            LogUtils.e(TAG, "onPushMessege: ---->> METHOD_GET_ORDER__" + json);
            dismissLoadingDialog();
            SubscribeTaskRsp6090 subscribeTaskRsp6090 = new Gson().fromJson(json, SubscribeTaskRsp6090.class);

        } else if (TextUtils.equals(method, "set_plan_order")) {
            dismissLoadingDialog();
            LogUtils.e(TAG, "onPushMessege: ---->> METHOD_SET_ORDER__" + json);
            // A non-zero result leaves the screen open with the spinner dismissed, so the user can
            // retry.
            if (commPushe.getResult() == 0) {
                dismissLoadingDialog();
                finish();
            }
        } else if (TextUtils.equals(method, "delete_plan_order")) {
            dismissLoadingDialog();
            // Toast and finish are posted to the UI thread; this branch closes the screen on any
            // delete reply without reading a result code.
            runOnUiThread(() -> {
                RobotToast.getInstance(this).show(getString(R.string.delete_success));
                finish();
            });
        }
    }

    @Override
    protected void setListeners() {
        mPlanSettingCleanMapLayout.setOnClickListener(this);
        mPlanMapCleanTimeThree.setOnClickListener(this);
        mPlanHomeStatusPlan.setOnClickListener(this);
        mSettingDeleteLayout.setOnClickListener(this);
        mPlanSettingSaveText.setOnClickListener(this);//保存
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_home_status_plan://选择区域
                // The spinner stays up while the selection screen opens; onStop dismisses it once
                // that screen covers this one.
                showLoadingDialog();
                Intent intent = new Intent(this, ActivityPlanMapSelectThree.class);
                intent.putExtra("SelectRoomsId", selectRoomsId);
                intent.putExtra("MapId", mMapId);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.plan_map_clean_time_three://时间选择
                // The picker opens at the time currently shown, parsed back from the label text.
                Calendar selectedDate = Utils.getCalendar(mPlanTvTime.getText().toString());
                pvTime.setDate(selectedDate);
                pvTime.show(v);
                break;
            case R.id.plan_setting_clean_map_layout://清扫周期
                String weekString = "";
                // The days chosen so far: the plan's, or those the dialog last saved.
                if (null != info || mTvPlanTimeRepeat.length() > 0){
                    if (getWeekString(mOrderExtInfo.getWeekday()) != null) {
                        weekString = getWeekString(mOrderExtInfo.getWeekday());
                    }else {
                        weekString = "";
                    }
                } else {
                    weekString = "";
                }
                PlanSetDialog dialog = new PlanSetDialog(this,weekString);
                dialog.show();
                //当前选中的 周
                dialog.setOnMapSelectListener(scheduleDays -> {
                    this.mDataList = scheduleDays;
                });

                //取消
                dialog.setOnNegativeListener(()->{
                    dialog.dismiss();
                });

                //保存
                dialog.setOnPositiveListener(()->{
                    // Turns the checked entries into the (i+1)%7 bit mask and stores it on the
                    // shared order that savePlanTime reads.
                    int weekFlag = getWeeks(mDataList);
                    mOrderExtInfo.setWeekday(weekFlag);
                    // mPosition is never assigned here, so this runs with 0 and clears every check
                    // mark in the list.
                    setCheckBoxWeeks(mPosition);
                    String weeksString = getWeekString(weekFlag);
                    // getWeekString returns an empty string when no day is set, so the label then
                    // shows the "none" text.
                    if (weeksString.isEmpty()){
                        weeksString = getString(R.string.none);
                    }
                    mTvPlanTimeRepeat.setText(weeksString);
                    mDataList.clear();
                    dialog.dismiss();
                });

                break;

            case R.id.plan_setting_save_text://保存预约计划
                savePlanTime();
                break;

            case R.id.setting_delete_layout: //删除预约
                // The delete row is only visible for an existing plan, so info is non-null when
                // the confirm button runs.
                RobotDialogThree robotDialogThree = new RobotDialogThree(this);
                robotDialogThree.builder()
                        .setTitle(getString(R.string.note))
                        .setMessage(getString(R.string.Delete_appointment))
                        .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showTimeOutLoadingDialog();
                                // The method name passed here matches the delete_plan_order branch
                                // of onPushMessage that closes the screen.
                                RobotApplication.getMasterRequest().deleteOrder(info.getOrderid(), "delete_plan_order");
                            }
                        }).setNegativeButton(getString(R.string.cancel), null)
                        .show();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any spinner left by showLoadingDialog when another screen, such as the room
        // selection, covers this one.
        dismissLoadingDialog();
    }

    /**
     * Maps the entry at index i to bit (i+1)%7: index 0 goes to bit 1 (value 2) and index 6 to bit
     * 0 (value 1), so all seven checked gives 127. A null list gives 0.
     */
    private int getWeeks(List<PlanTimeInfoThree> dataList) {
        if (dataList == null) return 0;
        int weekDays = 0;
        StringBuilder selectedWeeks = new StringBuilder();
        String[] weeks = mContext.getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked()) {
                selectedWeeks.append(" " + weeks[i]);
                weekDays |= (1 << ((i + 1) % 7));
            }
        }
        LogUtils.i(TAG, "weekDays : " + weekDays);
        return weekDays;
    }
    /**
     * Validates the shared order, rebuilds it as a new CleanOrder, and sends it. The spinner shown
     * here stays up until a push reply or its timeout.
     */
    private void savePlanTime() {
        Log.i(TAG, "savePlanTime: ---->>>   mOrderExtInfo ："+mOrderExtInfo);
        Log.i(TAG, "savePlanTime: ---->>>   ActivityPlanListThree.planListSize ："+ActivityPlanListThree.planListSize);
        // This limit is checked before anything else, so once the list reports 10 plans, a new
        // plan is refused; an edit adds none and is saved.
        if (ActivityPlanListThree.planListSize >= 10 && info == null) {
            RobotToast.getInstance(this).show(getString(R.string.schedules_Supported));
            return;
        }
        // This is the order shared through BaseActivity; every other screen that writes it affects
        // what is saved here.
        SubscribeTask6090.DataBean.CleanOrder cleanOrder = BaseActivity.mOrderExtInfo;
        int roomCount = cleanOrder.getRoomPer().size();
        int virwallCount = cleanOrder.getVirwallList().size();
        int areaCount = cleanOrder.getArealist().size();
        // A plan needs at least one room; areas and virtual walls may be empty.
        if (roomCount == 0){
            RobotToast.getInstance(this).show(getString(R.string.add_cleaning_plan));
            return;
        }
        //房间
        List<SubscribeTask6090.DataBean.CleanOrder.RoomPer> roomPerList = new ArrayList<>();
        for (int i=0;i<roomCount;i++){
            SubscribeTask6090.DataBean.CleanOrder.RoomPer cleanOrderRoom = cleanOrder.getRoomPer().get(i);
            SubscribeTask6090.DataBean.CleanOrder.RoomPer room = new SubscribeTask6090.DataBean.CleanOrder.RoomPer();
            room.setCarpet(cleanOrderRoom.getCarpet());
            room.setCleanmode(cleanOrderRoom.getCleanmode());
            room.setSweep_mode(cleanOrderRoom.getSweep_mode());
            room.setRoom_id(cleanOrderRoom.getRoom_id());
            room.setRoom_name(cleanOrderRoom.getRoom_name());
            room.setTwiceclean(cleanOrderRoom.getTwiceclean());
            room.setWaterlevel(cleanOrderRoom.getWaterlevel());
            room.setWindpower(cleanOrderRoom.getWindpower());
            room.setSweep_mode(cleanOrderRoom.getSweep_mode());
            room.setRoomTypeId(cleanOrderRoom.getRoomTypeId());
            // Each room is copied field by field into a new object, and the material id is always
            // forced to 0.
            room.setMeterialId(0);
            roomPerList.add(room);
        }
        //区域
        List<SubscribeTask6090.DataBean.CleanOrder.Area> areaList = new ArrayList<>();
        for (int i=0;i<areaCount;i++){
            SubscribeTask6090.DataBean.CleanOrder.Area cleanOrderArea = cleanOrder.getArealist().get(i);
            SubscribeTask6090.DataBean.CleanOrder.Area area = new SubscribeTask6090.DataBean.CleanOrder.Area();
            // The point list must have at least one point, because get(0) and get(size/2) are read
            // below.
            int size = cleanOrderArea.getPointList().size();
            area.setID(cleanOrderArea.getID());
            // The centre lies halfway from the first point to the one halfway round the list: a
            // rectangle's opposite corner.
            SubscribeTask6090.DataBean.CleanOrder.Area.Point first = cleanOrderArea.getPointList().get(0);
            SubscribeTask6090.DataBean.CleanOrder.Area.Point opposite = cleanOrderArea.getPointList().get(size/2);
            float x = first.getPointXFloat() + opposite.getPointXFloat();
            float y = first.getPointYFloat() + opposite.getPointYFloat();
            // Example: corners (0,0),(4,0),(4,2),(0,2) give size/2 = 2, which pairs (0,0) with
            // (4,2), so the center is (2,1).
            area.setCenter(new SubscribeTask6090.DataBean.CleanOrder.Area.Point(x/2,y/2));
            area.setName("");
            area.setPointList(cleanOrderArea.getPointList());
            area.setType(cleanOrderArea.getType());
            areaList.add(area);
        }
        //禁区
        List<SubscribeTask6090.DataBean.CleanOrder.Virwall> virwallList = new ArrayList<>();
        for (int i=0;i<virwallCount;i++){
            SubscribeTask6090.DataBean.CleanOrder.Virwall cleanOrderVirwall = cleanOrder.getVirwallList().get(i);
            SubscribeTask6090.DataBean.CleanOrder.Virwall virwall = new SubscribeTask6090.DataBean.CleanOrder.Virwall();
            // A two-point wall gives size/2 = 1, so the center is the midpoint between its two
            // ends.
            int size = cleanOrderVirwall.getPointList().size();
            virwall.setID(cleanOrderVirwall.getID());
            // As for an area: halfway to the point halfway round, a wall's other end or a zone's
            // opposite corner.
            SubscribeTask6090.DataBean.CleanOrder.Virwall.Point first = cleanOrderVirwall.getPointList().get(0);
            SubscribeTask6090.DataBean.CleanOrder.Virwall.Point opposite = cleanOrderVirwall.getPointList().get(size/2);
            float x = first.getPointXFloat() + opposite.getPointXFloat();
            float y = first.getPointYFloat() + opposite.getPointYFloat();
            virwall.setCenter(new SubscribeTask6090.DataBean.CleanOrder.Virwall.Point(x/2,y/2));
            virwall.setName("");
            virwall.setPointList(cleanOrderVirwall.getPointList());
            virwall.setType(cleanOrderVirwall.getType());
            virwallList.add(virwall);
        }
        SubscribeTask6090.DataBean.CleanOrder savedOrder = new SubscribeTask6090.DataBean.CleanOrder();
        // 添加
        savedOrder.setRoomPer(roomPerList);
        savedOrder.setArealist(areaList);
        savedOrder.setVirwallList(virwallList);
        savedOrder.setMapid(cleanOrder.getMapid());
        // A new plan gets the current epoch time in seconds, cast to int, as its id; an edit keeps
        // the loaded id.
        if (orderid == 0){
            savedOrder.setOrderid((int)(System.currentTimeMillis()/1000));//orderid
        }else {
            savedOrder.setOrderid(orderid);//orderid
        }
        savedOrder.setEnable(1);
        // The time shown: the picked one, else the plan's stored day_time, else the clock at opening.
        savedOrder.setDay_time(mCurrentHour * 60 + mCurrentMinute);
        // A mask of 0 is sent as 127, so a plan saved with no days runs every day.
        if (cleanOrder.getWeekday()==0){
            savedOrder.setWeekday(127);
        }else {
            savedOrder.setWeekday(cleanOrder.getWeekday());
        }
        // Each saved plan is sent enabled, repeating, and with no name, and the area and wall
        // names are also cleared.
        savedOrder.setRepeat(1);
        savedOrder.setIs_global(0);
        savedOrder.setClean_type(0);
        savedOrder.setOrder_name("");//orderName
        showTimeOutLoadingDialog();
        // On result 0, onPushMessage's set_plan_order branch dismisses the spinner and finishes
        // the screen.
        RobotApplication.getMasterRequest().setOrder6090(AppCache.did,savedOrder,true);

    }


    /**
     * Writes the repeat label: a mask of 0 or less shows the "none" text with a leading space, 127
     * shows the daily text, and any other mask lists the day names.
     */
    private void setPlanTimeRepeat(SubscribeTask6090.DataBean.CleanOrder info) {
        int weeks = info.getWeekday();
        String weekString = " " + mContext.getString(R.string.none);
        if (weeks > 0) {
            if (weeks == 127) {
                weekString = mContext.getString(R.string.plan_daily);
            } else {
                weekString = getWeekString(weeks);
            }
        }
        LogUtils.d(TAG, "TTT_INFO--->,,weekString-->" + weekString);
        mTvPlanTimeRepeat.setText(weekString);
    }

    /**
     * Reads the same bit layout that getWeeks writes. Example: mask 3 sets bits 0 and 1, so index
     * 0 (bit 1) and index 6 (bit 0) match, giving " weeks[0] weeks[6]" in index order.
     */
    private String getWeekString(int weekday) {
        String weekString = "";
        if (weekday == 0){
            return "";
        }
        String[] weeks = mContext.getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < 7; i++) {
            // Only the low seven bits are read, so higher bits in the mask are ignored.
            if (1 == ((weekday >> ((i + 1) % 7)) & 1)) {
                weekString += " " + weeks[i];
            }
        }
        return weekString;
    }

    private void showSetTimeDialog() {
        // The dialog is built only on the first call and then reused, so its starting hour and
        // minute come from the first opening only.
        if (mSetTimeDialog == null) {
            mSetTimeDialog = new Dialog(this, R.style.MyDialog);
            mSetTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
            mSetTimeDialog.setContentView(R.layout.dialog_time_set_three); // 加载自己的布局文件
            mSetTimeDialog.setCanceledOnTouchOutside(true); // 此处可单击边缘取消
            mTimePicker = mSetTimeDialog.findViewById(R.id.set_time_picker); // timePicker
            mTimePicker.setIs24HourView(true);
            Window win = mSetTimeDialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
            WindowManager.LayoutParams param = win.getAttributes();
            param.gravity = Gravity.BOTTOM; // dialog显示在底部
            param.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度填充满
            win.setAttributes(param);
            // API 23 added setHour/setMinute; older devices use the earlier setters.
            if (Build.VERSION.SDK_INT >= 23) {
                mTimePicker.setHour(mCurrentHour);
                mTimePicker.setMinute(mCurrentMinute);
            } else {
                mTimePicker.setCurrentHour(mCurrentHour);// 初始小时数
                mTimePicker.setCurrentMinute(mCurrentMinute);// 初始分钟
            }
            // Each wheel move writes straight into the fields savePlanTime reads, so cancelling
            // keeps the last scrolled time even though the label does not change.
            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    mCurrentHour = hourOfDay;
                    mCurrentMinute = minute;
                }
            });
            Utils.setTimePickerDividerColor(mContext, mTimePicker);
            Button okBtn = mSetTimeDialog.findViewById(R.id.dialog_ok_button);
            Button cancelBtn = mSetTimeDialog.findViewById(R.id.dialog_cancle_button);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The isFinishing check avoids touching the dialog window while the activity
                    // is being torn down.
                    if (!isFinishing()) mSetTimeDialog.dismiss();
                    mPlanTvTime.setText(Utils.getFormatTime(ActivityPlanSettingThree.this, mCurrentHour, mCurrentMinute));
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) mSetTimeDialog.dismiss();
                }
            });
        }
        // Showing only when not already showing keeps repeated calls from stacking the same
        // dialog.
        if (!mSetTimeDialog.isShowing()) {
            if (!isFinishing()) mSetTimeDialog.show();
        }
    }

    private void updateTimeText() {
        // A midnight plan has day_time 0, but its hour and minute were already set to 0 from it,
        // so both branches show 00:00.
        if (day_time != 0){
                mPlanTvTime.setText(getTimeText(day_time));

        }else {
            mPlanTvTime.setText(Utils.getFormatTime(ActivityPlanSettingThree.this, mCurrentHour, mCurrentMinute));
        }

    }

    /**
     * Splits minutes since midnight into hour and minute, e.g. 1385 gives 23 and 5.
     */
    private String getTimeText(int day_time) {
        int hour = day_time  /60;
        int minute = day_time % 60;
        return  Utils.getFormatTime(mContext, hour, minute);
    }

    private void initTimePicker(){
        // Only the hour and minute wheels are shown; choosing a time updates the label and the
        // fields that savePlanTime reads.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v, int position) {
                String time = getTime(date);
                mPlanTvTime.setText(time);
                // The deprecated Date getters read the hour and minute in the default time zone,
                // the same zone getTime formats in.
                mCurrentHour = date.getHours();
                mCurrentMinute = date.getMinutes();
            }
        }) .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        }).setTextBold(false) //设置是否中间字体加粗
                .setTitleText(getResources().getString(R.string.time_appointment))
                .setTypeface(Typeface.DEFAULT) // 设置字体样式
                .setContentTextSize(18)
                .setTitleSize(18)
                .setDividerColor(getResources().getColor(R.color.theme_transparent)) //设置分割线的颜色
                .setSubmitColor(getResources().getColor(R.color.theme_color)) //确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.theme_black)) //取消按钮文字颜色
                .setTitleColor(getResources().getColor(R.color.theme_black)) //标题颜色
                .setTextColorCenter(getResources().getColor(R.color.theme_color))//中心字体颜色
                .setTitleBgColor(getResources().getColor(R.color.white)) //标题背景颜色
                .setType(new boolean[]{false, false, false, true, true, false})//分别对应年月日时分秒，只显示时分
                .isDialog(true)//是否显示为对话框样式
                .setTextColorOut(getResources().getColor(R.color.text_error_gray))
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .build();
        // The dialog exists because isDialog(true) was set, but it is null-checked before its
        // layout is changed.
        Dialog mDialog = pvTime.getDialog();

        if (mDialog != null) {

            // Replaces the container's layout so the picker fills the width and sits at the bottom
            // of the dialog.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.4f);//设置背景灰色的深度
            }
        }
    }

    /**
     * Formats the time as a 24-hour zero-padded string in the default locale, e.g. 19:05.
     */
    private String getTime(Date date) {// 格式化为 时:分
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }
}
