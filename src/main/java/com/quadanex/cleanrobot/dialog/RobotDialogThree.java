package com.quadanex.cleanrobot.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.quadanex.cleanrobot.R;

/**
 * RobotDialog in the settings screens' look, with an optional edit field. The field is shown once
 * setEditText or setEditTextHint is called.
 */
public class RobotDialogThree extends RobotDialog {

    private EditText mEditText;

    public RobotDialogThree(Context context) {
        super(context);
    }

    @Override
    public RobotDialogThree builder() {
        View view = build(R.layout.dialog_robot_three);
        mEditText = view.findViewById(R.id.robot_dialog_edit);
        return this;
    }

    @Override
    public RobotDialogThree setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public void setPositiveButtonColor(int color) {
        mPositiveButton.setTextColor(color);
    }

    /**
     * Shows the positive button; its text and action come with setPositiveButton.
     */
    public void showPositiveButton() {
        mPositiveButton.setVisibility(View.VISIBLE);
    }

    public RobotDialogThree setLengthFilter(int maxLength) {
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return this;
    }

    public RobotDialogThree setEditText(String text) {
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setText(text);
        return this;
    }

    public RobotDialogThree setEditTextHint(String hint) {
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setHint(hint);
        return this;
    }

    public String getEditText() {
        return mEditText.getText().toString();
    }
}
