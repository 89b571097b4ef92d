/*
 * Draws each ModeInfo as a grid cell of one image and one label. The adapter keeps the caller's
 * list itself, so a caller can flip a mode's enable flag in that list and call
 * notifyDataSetChanged to redraw. Each bind reads isEnable once for the image and again for the
 * colour. The enabled image with theme_color shows when it is true, and the disabled image with
 * text_gray when it is false.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.ModeInfo;

import java.util.List;

/**
 * The cleaning modes in the home screen's "more" grid: each cell shows the mode's enabled or
 * disabled image and its name, coloured by the same state.
 */
public class ModeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ModeInfo> mList;

    public ModeAdapter(Context context, List<ModeInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // The cell gets the grid's layout params without being attached; the grid attaches it.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mode, parent, false);
        }
        ImageView image = itemView.findViewById(R.id.mode_item_image);
        TextView text = itemView.findViewById(R.id.mode_item_text);
        ModeInfo info = mList.get(position);
        // A reused cell is always given a new image and colour, so it never keeps the state of the
        // mode it showed before.
        image.setImageResource(info.isEnable() ? info.getEnableImageResId() : info.getDisableImageResId());
        text.setText(info.getTextResId());
        text.setTextColor(ContextCompat.getColor(mContext, info.isEnable() ? R.color.theme_color : R.color.text_gray));
        return itemView;
    }
}
