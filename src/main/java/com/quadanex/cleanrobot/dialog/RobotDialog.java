package com.quadanex.cleanrobot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;

/**
 * The app's confirm dialog: a title, a message and up to two buttons, set by chained calls after
 * builder(). A button stays hidden until it is set. Both buttons close the dialog before their
 * listener runs, unless the positive one is set with autoDismiss false.
 */
public class RobotDialog {

    /**
     * Told when the dialog is shown and when it goes away, however it is closed.
     */
    public interface DisOrShowListener {
        void dismiss();

        void showing();
    }

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitleText;
    private TextView mMessageText;
    protected Button mPositiveButton;
    private Button mNegativeButton;
    private DisOrShowListener mDisOrShowListener;

    public RobotDialog(Context context) {
        mContext = context;
    }

    public RobotDialog builder() {
        build(R.layout.dialog_robot);
        return this;
    }

    /**
     * Inflates the layout, which must hold the title, message and both button ids, into a new
     * dialog as wide as widgets_dialog_width.
     */
    protected View build(int layoutId) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        mTitleText = view.findViewById(R.id.robot_dialog_title);
        mMessageText = view.findViewById(R.id.robot_dialog_message);
        mPositiveButton = view.findViewById(R.id.robot_dialog_positive);
        mNegativeButton = view.findViewById(R.id.robot_dialog_negative);
        mDialog = createDialog(mContext, view);
        mDialog.setOnShowListener(dialog -> {
            if (mDisOrShowListener != null) {
                mDisOrShowListener.showing();
            }
        });
        mDialog.setOnDismissListener(dialog -> {
            if (mDisOrShowListener != null) {
                mDisOrShowListener.dismiss();
            }
        });
        return view;
    }

    /**
     * A dialog in the app's dialog style holding the view, as wide as widgets_dialog_width.
     */
    static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.widgets_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    public RobotDialog setTitle(String title) {
        mTitleText.setText(title);
        return this;
    }

    public RobotDialog setMessage(String message) {
        mMessageText.setText(message);
        return this;
    }

    public RobotDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public RobotDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    public RobotDialog setPositiveButton(String text, View.OnClickListener listener, boolean autoDismiss) {
        setButton(mPositiveButton, text, listener, autoDismiss);
        return this;
    }

    /**
     * A null listener makes the button only close the dialog.
     */
    public RobotDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener, true);
        return this;
    }

    private void setButton(Button button, String text, View.OnClickListener listener, boolean autoDismiss) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (autoDismiss) {
                mDialog.dismiss();
            }
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public RobotDialog setDisOrShowListener(DisOrShowListener listener) {
        mDisOrShowListener = listener;
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
