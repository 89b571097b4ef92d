package com.quadanex.cleanrobot.dialog;

import android.app.Activity;
import android.widget.ListView;

import com.quadanex.cleanrobot.R;

/**
 * Picks the mopping pattern: position 0 is S-shaped, 1 is Y-shaped. A clean action of 0 starts
 * on S-shaped and any other value on Y-shaped.
 */
public class MoppingSetDialog extends ChoiceDialog {

    public interface OnMapSelectListener {
        void onMapSelect(int position);
    }

    private OnMapSelectListener mOnMapSelectListener;

    public MoppingSetDialog(Activity activity, int cleanAction) {
        super(activity, R.string.mopping_set_title, new String[]{
                activity.getString(R.string.S_shaped_pattern),
                activity.getString(R.string.Y_shaped_pattern)}, ListView.CHOICE_MODE_SINGLE);
        mListView.setItemChecked(cleanAction == 0 ? 0 : 1, true);
    }

    public void setOnMapSelectListener(OnMapSelectListener listener) {
        mOnMapSelectListener = listener;
        onSelectChanged();
    }

    @Override
    protected void onSelectChanged() {
        if (mOnMapSelectListener != null) {
            mOnMapSelectListener.onMapSelect(mListView.getCheckedItemPosition());
        }
    }
}
