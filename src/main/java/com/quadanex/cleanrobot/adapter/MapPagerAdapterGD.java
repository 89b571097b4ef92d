package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.quadanex.robotsdk.conn.rsp.SweepRecord;

import java.util.HashMap;
import java.util.List;

/**
 * One page per cleaning record in the history detail, showing the record's map from the bitmaps
 * keyed by task id.
 */
public class MapPagerAdapterGD extends MapImagePagerAdapter {

    private final List<SweepRecord> mList;
    private HashMap<Integer, Bitmap> mBitmaps;

    public MapPagerAdapterGD(Context context, List<SweepRecord> list, HashMap<Integer, Bitmap> bitmaps) {
        super(context);
        mList = list;
        mBitmaps = bitmaps;
    }

    public void setHistoryBitmap(HashMap<Integer, Bitmap> bitmaps) {
        mBitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    protected Bitmap getMapBitmap(int position) {
        return mBitmaps.get(mList.get(position).getTaskId());
    }
}
