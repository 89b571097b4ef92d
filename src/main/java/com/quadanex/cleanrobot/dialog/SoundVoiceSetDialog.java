package com.quadanex.cleanrobot.dialog;

import android.app.Activity;
import android.widget.ListView;

import com.quadanex.cleanrobot.R;

/**
 * Picks the robot's volume level, 1 to 10, shown as 10% to 100%. The select listener gets the
 * level itself, not the row index.
 */
public class SoundVoiceSetDialog extends ChoiceDialog {

    public interface OnMapSelectListener {
        void onMapSelect(int position);
    }

    private static final int MAX_LEVEL = 10;
    private OnMapSelectListener mOnMapSelectListener;

    public SoundVoiceSetDialog(Activity activity, int currentVolume) {
        super(activity, R.string.sound_voice_set_title, levelTexts(), ListView.CHOICE_MODE_SINGLE);
        if (currentVolume >= 1 && currentVolume <= MAX_LEVEL) {
            mListView.setItemChecked(currentVolume - 1, true);
        }
    }

    /**
     * Level n reads "n0%", as the settings row shows it.
     */
    private static String[] levelTexts() {
        String[] texts = new String[MAX_LEVEL];
        for (int i = 0; i < MAX_LEVEL; i++) {
            texts[i] = (i + 1) + "0%";
        }
        return texts;
    }

    public void setOnMapSelectListener(OnMapSelectListener listener) {
        mOnMapSelectListener = listener;
        onSelectChanged();
    }

    @Override
    protected void onSelectChanged() {
        int position = mListView.getCheckedItemPosition();
        if (mOnMapSelectListener != null && position != ListView.INVALID_POSITION) {
            mOnMapSelectListener.onMapSelect(position + 1);
        }
    }
}
