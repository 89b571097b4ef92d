package com.quadanex.cleanrobot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;

/**
 * A titled list of choices with cancel and OK buttons, shared by the settings dialogs. The buttons
 * only tell their listeners; the caller closes the dialog. Each subclass reports the current
 * choice through its own select listener, once when that listener is set and after every tap.
 */
public abstract class ChoiceDialog {

    public interface OnNegativeListener {
        void onNegative();
    }

    public interface OnPositiveListener {
        void onPositive();
    }

    protected final ListView mListView;
    private final Dialog mDialog;
    private OnNegativeListener mOnNegativeListener;
    private OnPositiveListener mOnPositiveListener;

    /**
     * @param choiceMode ListView.CHOICE_MODE_SINGLE or ListView.CHOICE_MODE_MULTIPLE
     */
    protected ChoiceDialog(Context context, int titleResId, String[] items, int choiceMode) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choice, null);
        ((TextView) view.findViewById(R.id.choice_dialog_title)).setText(titleResId);
        mListView = view.findViewById(R.id.choice_dialog_list);
        mListView.setChoiceMode(choiceMode);
        int itemLayout = choiceMode == ListView.CHOICE_MODE_MULTIPLE
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        mListView.setAdapter(new ArrayAdapter<>(context, itemLayout, items));
        mListView.setOnItemClickListener((parent, itemView, position, id) -> onSelectChanged());
        view.findViewById(R.id.choice_dialog_negative).setOnClickListener(v -> {
            if (mOnNegativeListener != null) {
                mOnNegativeListener.onNegative();
            }
        });
        view.findViewById(R.id.choice_dialog_positive).setOnClickListener(v -> {
            if (mOnPositiveListener != null) {
                mOnPositiveListener.onPositive();
            }
        });
        mDialog = RobotDialog.createDialog(context, view);
    }

    /**
     * Hands the current choice to the subclass's select listener, if one is set.
     */
    protected abstract void onSelectChanged();

    public void setOnNegativeListener(OnNegativeListener listener) {
        mOnNegativeListener = listener;
    }

    public void setOnPositiveListener(OnPositiveListener listener) {
        mOnPositiveListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
