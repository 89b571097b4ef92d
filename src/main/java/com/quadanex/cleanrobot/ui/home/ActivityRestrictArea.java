package com.quadanex.cleanrobot.ui.home;

import android.view.View;

import com.quadanex.cleanrobot.R;
import com.quadanex.robotsdk.conn.ServiceProtocol;

import org.json.JSONObject;

/**
 * Restricted areas: the rooms picked on the current map are sent as the robot's no-go areas
 * (set_virwall). Same map and room picking as the area plan editor, without a plan name.
 */
public class ActivityRestrictArea extends ActivityCleanPlan {

    @Override
    protected void initViews() {
        super.initViews();
        setTitleName(R.string.restrict_area_title);
        mPlanNameEdit.setVisibility(View.GONE);
    }

    @Override
    protected String getSaveMethod() {
        return ServiceProtocol.METHOD_SET_VIRWALL;
    }

    @Override
    protected void putSaveFields(JSONObject request) {

    }
}
