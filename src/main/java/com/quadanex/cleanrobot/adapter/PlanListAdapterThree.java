/*
 * Binds a list of cleaning orders to rows that show the start time, repeat days, rooms, cleaning
 * mode, suction and water level, plus an on/off switch. getView fills a recycled row from one
 * order, then setListener attaches click handlers that report to a single OnItemActionListener. A
 * row tap passes the position. A tap on the switch area flips the order's enable flag in place and
 * passes the order itself. Orders whose map id differs from the one held in
 * BaseActivity.mOrderExtInfo are drawn at half opacity and made unclickable.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.PlanTimeInfo;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.home.plan.ActivityPlanListThree;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.robotsdk.conn.rsp.SubscribeTask6090;
import com.mivevo.common.RobotMapApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class PlanListAdapterThree extends BaseAdapter {
    private static final String TAG = "PlanListAdapterThree";
    private Context mContext;
    /**
     * Stored as passed, so the adapter works on the same order objects the caller holds; getCount
     * dereferences it, so it must not be null while the list is shown.
     */
    private ArrayList<SubscribeTask6090.DataBean.CleanOrder> mList;
    private String[] mWeeks;

    private OnItemActionListener mListener;

    public PlanListAdapterThree(Context context, ArrayList<SubscribeTask6090.DataBean.CleanOrder> cleanOrders) {
        mContext = context;
        mList = cleanOrders;
        mWeeks = context.getResources().getStringArray(R.array.weeks);
    }

    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged for the list view
     * to redraw with the new orders.
     */
    public void setList(ArrayList<SubscribeTask6090.DataBean.CleanOrder> cleanOrders) {
        mList = cleanOrders;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses convertView through the ViewHolder kept in its tag, so findViewById runs only once
     * per inflated row; every text, visibility and click state is then set from the order at
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View itemView = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(mContext).inflate(R.layout.plan_list_item_three, null);
            viewHolder.mPlanLayout = itemView.findViewById(R.id.plan_item_layout);
            viewHolder.mSwitchLayout = itemView.findViewById(R.id.plan_item_switch_layout);
            viewHolder.mTimeText = itemView.findViewById(R.id.plan_item_time_text);
            viewHolder.mMapText = itemView.findViewById(R.id.plan_clean_map_text);
            viewHolder.mode_text = itemView.findViewById(R.id.plan_clean_mode_text);
            viewHolder.mRepeatText = itemView.findViewById(R.id.plan_clean_repeat_text);
            viewHolder.roomText = itemView.findViewById(R.id.plan_clean_room_text);
            viewHolder.mWaterText = itemView.findViewById(R.id.plan_clean_water_text);
            viewHolder.mSwitch = itemView.findViewById(R.id.plan_item_switch);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SubscribeTask6090.DataBean.CleanOrder info = mList.get(position);
        // The switch follows only the order's enable value, so a flip made by the switch handler
        // shows up the next time this row is bound.
        if (info.getEnable() == 1) {
            viewHolder.mSwitch.setChecked(true);
        } else {
            viewHolder.mSwitch.setChecked(false);

        }
        viewHolder.mTimeText.setText(getTimeText(info.getDay_time()));
        // Stays the placeholder unless the order repeats on at least one day; a weekday mask of
        // 127 has all seven low bits set and is shown as the daily string instead of seven day
        // names.
        String repeatText = " " + mContext.getString(R.string.none);
        if (info.getRepeat() == 1 && info.getWeekday() > 0) {
            repeatText = getWeekString(info.getWeekday());
            if (info.getWeekday() == 127) {
                repeatText = mContext.getString(R.string.plan_daily);
            }
        }
        viewHolder.mRepeatText.setText(repeatText);
        List<SubscribeTask6090.DataBean.CleanOrder.RoomPer> roomList = info.getRoomPer();
        Log.i("Robot/", "getView: roomList  " + roomList);
        StringBuffer roomText = new StringBuffer();
        String roomName = "";
        // A recycled row may still show another order: its texts start empty and shown.
        viewHolder.roomText.setText("");
        viewHolder.mMapText.setText("");
        viewHolder.mode_text.setText("");
        viewHolder.mWaterText.setText("");
        viewHolder.mode_text.setVisibility(View.VISIBLE);
        viewHolder.mWaterText.setVisibility(View.VISIBLE);
        // With several rooms, each pass overwrites the map, mode and water texts, so the last room
        // in the list decides what they show, while a GONE set by any room stays for the whole
        // row; the room text grows by one name plus a space per room.
        if (roomList != null && roomList.size() > 0) {
            for (int i = 0; i < roomList.size(); i++) {
                int sweepMode = roomList.get(i).getSweep_mode();
                int windModel = roomList.get(i).getWindpower();
                int waterLevel = roomList.get(i).getWaterlevel();

                roomText.append(roomList.get(i).getRoom_name() + " ");
                // Sweep mode 0 hides the water text and mode 2 hides the suction text; mode 1
                // keeps both visible.
                if (sweepMode == 0) {
                    viewHolder.mWaterText.setVisibility(View.GONE);
                    viewHolder.mMapText.setText(mContext.getString(R.string.sweep_floor_only, mContext.getString(R.string.sweep_floor)));
                } else if (sweepMode == 1) {
                    viewHolder.mMapText.setText(mContext.getString(R.string.sweep_floor_only, mContext.getString(R.string.moping)));
                } else if (sweepMode == 2) {
                    viewHolder.mode_text.setVisibility(View.GONE);
                    viewHolder.mMapText.setText(mContext.getString(R.string.sweep_floor_only, mContext.getString(R.string.mop)));
                }

                if (windModel == 0) {
                    viewHolder.mode_text.setText(mContext.getString(R.string.plan_clean_mode_text, mContext.getResources().getString(R.string.suction_quiet)));
                } else if (windModel == 1) {
                    viewHolder.mode_text.setText(mContext.getString(R.string.plan_clean_mode_text, mContext.getResources().getString(R.string.home_mode_normal)));
                } else if (windModel == 2) {
                    viewHolder.mode_text.setText(mContext.getString(R.string.plan_clean_mode_text, mContext.getResources().getString(R.string.mid_range)));
                } else if (windModel == 3) {
                    viewHolder.mode_text.setText(mContext.getString(R.string.plan_clean_mode_text, mContext.getString(R.string.suction_strong)));
                }

                // Only levels 11 to 13 have a label; any other value hides the water line.
                if (waterLevel == 11) {
                    viewHolder.mWaterText.setText(mContext.getString(R.string.plan_clean_water_text, mContext.getResources().getString(R.string.frist_gear)));
                } else if (waterLevel == 12) {
                    viewHolder.mWaterText.setText(mContext.getString(R.string.plan_clean_water_text, mContext.getResources().getString(R.string.Second_gear)));
                } else if (waterLevel == 13) {
                    viewHolder.mWaterText.setText(mContext.getString(R.string.plan_clean_water_text, mContext.getResources().getString(R.string.third_gear)));
                } else {
                    viewHolder.mWaterText.setVisibility(View.GONE);
                }
                viewHolder.roomText.setText(roomText);

                SubscribeTask6090.DataBean.CleanOrder.RoomPer bean = roomList.get(i);
                if (i == 0) {
                    roomName = bean.getRoom_name();
                } else {
                    roomName = roomName + "-" + bean.getRoom_name();
                }


            }
        }

        // Listeners are set before the clickable flags because setOnClickListener makes a view
        // clickable again; in the reverse order, rows of another map would still react to taps.
        setListener(viewHolder, position);
        // BaseActivity.mOrderExtInfo is dereferenced here, so it must be set before the list is
        // drawn.
        if (BaseActivity.mOrderExtInfo.getMapid() == info.getMapid()) {
            viewHolder.mPlanLayout.setAlpha(1);
            viewHolder.mPlanLayout.setClickable(true);
            viewHolder.mSwitchLayout.setClickable(true);
        } else {
            viewHolder.mPlanLayout.setAlpha(0.5f);
            viewHolder.mPlanLayout.setClickable(false);
            viewHolder.mSwitchLayout.setClickable(false);
        }
        return itemView;
    }

    /**
     * Reads time as a count of minutes: 510 gives hour 8 and minute 30, which Utils.getFormatTime
     * turns into the shown string.
     */
    private String getTimeText(int time) {
        int hour = time / 60;
        int minute = time % 60;
        return Utils.getFormatTime(mContext, hour, minute);
    }


    /**
     * Builds the repeat label from the low seven bits of weekday, each name preceded by a space.
     * Label i comes from bit (i + 1) % 7, so labels 0 to 5 follow bits 1 to 6 and the last label
     * follows bit 0. For weekday 3 (bits 0 and 1) the result is " " + weeks[0] + " " + weeks[6].
     */
    private String getWeekString(int weekday) {
        int value;
        String weekText = "";
        if (weekday == 0) {
            return weekText;
        }
        String[] weeks = mContext.getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < 7; i++) {
            // Shift binds looser than % and & looser than the shift, so this is (weekday >> ((i +
            // 1) % 7)) & 1.
            value = weekday >> (i + 1) % 7 & 0x1;
            if (1 == value) {
                weekText += " " + weeks[i];
            }
        }
        return weekText;
    }

    /**
     * Both handlers capture the position and order at bind time, so a recycled row's handlers
     * refer to the order it was last bound to. If the lookup throws, the error is logged and the
     * row keeps whatever handlers it had before.
     */
    private void setListener(final ViewHolder holder, final int position) {

        try {
            final SubscribeTask6090.DataBean.CleanOrder info = mList.get(position);
            holder.mPlanLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
            holder.mSwitchLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The flag is flipped on the order object itself before the callback, and
                        // only when a listener is set; 0 becomes 1 and any other value becomes 0.
                        int enable = info.getEnable();
                        enable = enable == 0 ? 1 : 0;
                        info.setEnable(enable);
                        mListener.onItemChange(info);

                    }
                }
            });
        } catch (Exception e) {
            Log.e("Robot", "setListener: " + e);
        }


    }

    private String getWeekString(PlanTimeInfo info) {
        int weekday = info.getWeekday();
        String weekText = "";
        int value;
        for (int i = 0; i < 7; i++) {
            value = weekday >> i & 0x1;
            if (1 == value) {
                weekText += mWeeks[i] + " ";
            }
        }
        if (weekText.endsWith(" ")) {
            weekText = weekText.substring(0, weekText.length() - 1);
        }
        return weekText;
    }


    /**
     * Caches the row's child views so recycled rows skip the lookups.
     */
    class ViewHolder {
        RelativeLayout mPlanLayout, mSwitchLayout;
        TextView mTimeText;
        Switch mSwitch;
        TextView mMapText, mWaterText, mode_text, mRepeatText, roomText;
    }

    /**
     * onItemClick receives the tapped row position and onItemChange the order whose enable flag
     * was just flipped.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void onItemChange(SubscribeTask6090.DataBean.CleanOrder cleanOrder);
    }

    public void setOnClickListenerEditOrDelete(OnClickListenerEditOrDelete onClickListenerEditOrDelete) {
        mOnClickListenerEditOrDelete = onClickListenerEditOrDelete;
    }

    private OnClickListenerEditOrDelete mOnClickListenerEditOrDelete;

    public interface OnClickListenerEditOrDelete {
        void OnClickListenerEdit(int position);

        void OnClickListenerDelete(int position);
    }

    /**
     * The parameter is the plan list screen, which is assignable to OnItemActionListener; passing
     * null stops clicks from being reported and also stops the switch area from flipping the flag.
     */
    public void setOnItemActionListener(ActivityPlanListThree onItemActionListener) {
        mListener = onItemActionListener;
    }


    private void updateWallData(RobotMapApi mRobotMapApi, List<SubscribeTask6090.DataBean.CleanOrder.Virwall> virwallList) {
        if (virwallList != null) {
            Log.i(TAG, "updateWallData: " + virwallList.toString());
            Vector<Integer> dataIds = new Vector<Integer>();
            Vector<Integer> dataTypes = new Vector<Integer>();
            Vector<float[]> dataPoints = new Vector<float[]>();
            for (SubscribeTask6090.DataBean.CleanOrder.Virwall virwall : virwallList) {
                Log.e(TAG, "updateWallData:--->> " + virwall);
                int id = virwall.getID();
                int type = virwall.getType();
                int count = virwall.getCount();
                List<SubscribeTask6090.DataBean.CleanOrder.Virwall.Point> pointList = virwall.getPointList();
                // x/y pairs, flattened
                float[] myPointData = new float[count * 2];
                for (int i = 0; i < count; i++) {

                    int m = i * 2;
                    myPointData[m] = pointList.get(i).getPointXFloat();
                    myPointData[m + 1] = pointList.get(i).getPointYFloat();
                }

                dataIds.add(id);
                dataTypes.add(type);
                dataPoints.add(myPointData);
                Log.i(TAG, "updateWallData: " + Arrays.toString(myPointData));

            }


            mRobotMapApi.updateAreaData(true, virwallList.size(), dataIds, dataTypes, dataPoints);

        }
    }
}
