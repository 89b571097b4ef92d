// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.v3.MessageDialog): a message dialog with OK
// and cancel buttons, on AppCompat's AlertDialog. Cancel closes it; OK asks the OK listener,
// which returns true to keep the dialog open.
package com.kongzue.dialog.v3;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class MessageDialog {

    public interface OnDialogButtonClickListener {
        /**
         * @return true to keep the dialog open
         */
        boolean onClick(MessageDialog dialog, View v);
    }

    private final AlertDialog mDialog;
    private OnDialogButtonClickListener mOnOkButtonClickListener;

    private MessageDialog(AppCompatActivity activity, CharSequence title, CharSequence message,
                          CharSequence okButton, CharSequence cancelButton) {
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okButton, null)
                .setNegativeButton(cancelButton, null)
                .create();
    }

    /**
     * Builds and shows the dialog at once.
     */
    public static MessageDialog show(AppCompatActivity activity, CharSequence title, CharSequence message,
                                     CharSequence okButton, CharSequence cancelButton) {
        MessageDialog dialog = new MessageDialog(activity, title, message, okButton, cancelButton);
        dialog.mDialog.show();
        // Set after show, when the button exists, so that OK does not always close the dialog.
        dialog.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (dialog.mOnOkButtonClickListener == null || !dialog.mOnOkButtonClickListener.onClick(dialog, v)) {
                dialog.mDialog.dismiss();
            }
        });
        return dialog;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        mOnOkButtonClickListener = listener;
        return this;
    }
}
