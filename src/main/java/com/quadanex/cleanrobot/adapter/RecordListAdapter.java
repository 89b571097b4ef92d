/*
 * Shows cleaning records in one list where each row is either a section title or a record's
 * details. Both parts share one layout, and getView shows one and hides the other according to the
 * record's flag. Detail rows show the date, the clean duration with a "min" suffix, and the area
 * in square metres.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.robotsdk.conn.rsp.SweepRecord;

import java.text.DecimalFormat;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SweepRecord> mList;
    private DecimalFormat mAreaFormat;

    public RecordListAdapter(Context context, List<SweepRecord> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        // One decimal place with at least one integer digit, used for the area.
        mAreaFormat = new DecimalFormat("#0.0");
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses convertView through its tag holder; both layouts' visibility is set on every bind, so
     * a recycled row never keeps the other kind's layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View itemView = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            itemView = mInflater.inflate(R.layout.item_record_list, null);
            viewHolder.titleLayout = itemView.findViewById(R.id.record_item_title_layout);
            viewHolder.infoLayout = itemView.findViewById(R.id.record_item_info_layout);
            viewHolder.titleText = itemView.findViewById(R.id.record_item_title_text);
            viewHolder.dateText = itemView.findViewById(R.id.record_item_date_text);
            viewHolder.areaText = itemView.findViewById(R.id.record_item_area_text);
            viewHolder.timeText = itemView.findViewById(R.id.record_item_time_text);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SweepRecord info = mList.get(position);
        Log.i("Walden", "getView: " + info);
        // flag 1 marks a section title row
        if (info.getFlag() == 1) {
            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            viewHolder.infoLayout.setVisibility(View.GONE);
            viewHolder.titleText.setText(info.getTitleTime());
        } else {
            viewHolder.titleLayout.setVisibility(View.GONE);
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
            // An area of zero or below shows as "0"; otherwise the value is scaled by 0.01 before
            // formatting, so 1234 becomes 12.34 and is shown as "12.3m²".
            String areaText = "0";
            if (info.getTotalArea() > 0) {
                areaText = mAreaFormat.format(.01 * info.getTotalArea());
            }
            viewHolder.dateText.setText(info.getDataTime());
            viewHolder.timeText.setText(info.getCleanRate() + "min");
            viewHolder.areaText.setText(areaText + "m²");
        }
        return itemView;
    }

    class ViewHolder {
        RelativeLayout titleLayout;
        RelativeLayout infoLayout;
        TextView titleText, dateText, areaText, timeText;
    }
}
