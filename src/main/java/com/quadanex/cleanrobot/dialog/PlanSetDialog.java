package com.quadanex.cleanrobot.dialog;

import android.app.Activity;
import android.widget.ListView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.PlanTimeInfoThree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the weekdays of a plan, one row per name in R.array.weeks. The select listener gets a new
 * list of seven items in that order, each checked as its row is.
 */
public class PlanSetDialog extends ChoiceDialog {

    public interface OnMapSelectListener {
        void onMapSelect(List<PlanTimeInfoThree> scheduleDays);
    }

    private OnMapSelectListener mOnMapSelectListener;

    /**
     * @param weekString the plan's day names, each after a space (" Mon Tue"), or ""; those days
     *                   start checked
     */
    public PlanSetDialog(Activity activity, String weekString) {
        super(activity, R.string.plan_set_title, activity.getResources().getStringArray(R.array.weeks),
                ListView.CHOICE_MODE_MULTIPLE);
        List<String> checkedDays = Arrays.asList(weekString.trim().split(" "));
        for (int i = 0; i < mListView.getCount(); i++) {
            mListView.setItemChecked(i, checkedDays.contains(mListView.getItemAtPosition(i)));
        }
    }

    public void setOnMapSelectListener(OnMapSelectListener listener) {
        mOnMapSelectListener = listener;
        onSelectChanged();
    }

    @Override
    protected void onSelectChanged() {
        if (mOnMapSelectListener == null) {
            return;
        }
        List<PlanTimeInfoThree> scheduleDays = new ArrayList<>();
        for (int i = 0; i < mListView.getCount(); i++) {
            scheduleDays.add(new PlanTimeInfoThree(mListView.isItemChecked(i)));
        }
        mOnMapSelectListener.onMapSelect(scheduleDays);
    }
}
