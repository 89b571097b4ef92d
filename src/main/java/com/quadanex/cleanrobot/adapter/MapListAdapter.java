package com.quadanex.cleanrobot.adapter;

import android.content.Context;

import com.mivevo.bean.CleanPlanInfo;

/**
 * The robot's saved maps in the home screen's map list, by name.
 */
public class MapListAdapter extends EditListAdapter<CleanPlanInfo.MapInfo> {

    public MapListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(CleanPlanInfo.MapInfo item) {
        return item.getMapName();
    }
}
