package com.quadanex.cleanrobot.adapter;

import android.content.Context;

import com.mivevo.bean.CleanPlanInfo;

/**
 * The room clean plans of the current map in the home screen's plan list, by name.
 */
public class CleanPlanListAdapter extends EditListAdapter<CleanPlanInfo.RoomCleanPlan> {

    public CleanPlanListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(CleanPlanInfo.RoomCleanPlan item) {
        return item.getPlanName();
    }
}
