// Stand-in for Android-PickerView: the time picker, a title bar (cancel, title, submit) over
// platform NumberPickers for the hour, minute and second wheels that setType asks for. The date
// wheels are not drawn: the picked Date keeps the date last given to setDate, or today's. It
// always shows in a dialog, the one form its caller asks for (isDialog(true)).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView {

    /** The wheels this stand-in draws, in PickerOptions.type order from index TIME_TYPE_START. */
    private static final int[] TIME_FIELDS = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int TIME_TYPE_START = 3;

    private final PickerOptions mOptions;
    private final Calendar mCalendar = Calendar.getInstance();
    private final NumberPicker[] mPickers = new NumberPicker[TIME_FIELDS.length];
    /** The dialog's content, holding the content container. */
    private final FrameLayout mRootView;
    private final LinearLayout mContentContainer;
    private final Dialog mDialog;
    private View mClickView;

    public TimePickerView(PickerOptions options) {
        mOptions = options;
        Context context = options.context;
        mRootView = new FrameLayout(context);
        mContentContainer = new LinearLayout(context);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mContentContainer.setBackgroundColor(Color.WHITE);
        mContentContainer.addView(createTitleBar(context));
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < TIME_FIELDS.length; i++) {
            if (options.type[TIME_TYPE_START + i]) {
                mPickers[i] = createWheel(context, TIME_FIELDS[i]);
                wheels.addView(mPickers[i]);
            }
        }
        mContentContainer.addView(wheels);
        mRootView.addView(mContentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mRootView);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private View createTitleBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(mOptions.bgColorTitle);
        TextView cancel = createTitleText(context, context.getString(android.R.string.cancel), mOptions.textColorCancel);
        TextView title = createTitleText(context, mOptions.textContentTitle, mOptions.textColorTitle);
        TextView submit = createTitleText(context, context.getString(android.R.string.ok), mOptions.textColorConfirm);
        title.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> {
            if (mOptions.cancelListener != null) {
                mOptions.cancelListener.onClick(v);
            }
            dismiss();
        });
        submit.setOnClickListener(v -> {
            if (mOptions.timeSelectListener != null) {
                mOptions.timeSelectListener.onTimeSelect(mCalendar.getTime(), mClickView, 0);
            }
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        return bar;
    }

    private TextView createTitleText(Context context, String text, int color) {
        TextView textView = new TextView(context);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()));
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mOptions.textSizeTitle);
        return textView;
    }

    /**
     * A two-digit wheel over the field's whole range, writing each change into the calendar.
     */
    private NumberPicker createWheel(Context context, int field) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(mCalendar.getActualMinimum(field));
        picker.setMaxValue(mCalendar.getActualMaximum(field));
        picker.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));
        picker.setValue(mCalendar.get(field));
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((view, oldValue, newValue) -> {
            mCalendar.set(field, newValue);
            if (mOptions.timeSelectChangeListener != null) {
                mOptions.timeSelectChangeListener.onTimeSelectChanged(mCalendar.getTime());
            }
        });
        // NumberPicker takes wheel text size and colour only from API 29 on, and its divider
        // only as a height: a fully transparent divider colour hides it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mOptions.textSizeContent,
                    context.getResources().getDisplayMetrics()));
            picker.setTextColor(mOptions.textColorOut);
            if (Color.alpha(mOptions.dividerColor) == 0) {
                picker.setSelectionDividerHeight(0);
            }
        }
        // The selected value is drawn by the picker's edit field.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                EditText selected = (EditText) picker.getChildAt(i);
                selected.setTextColor(mOptions.textColorCenter);
                selected.setTypeface(mOptions.font, mOptions.isCenterLabelBold ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
        return picker;
    }

    /**
     * Moves the wheels to the time of the given calendar, whose date the picked Date keeps.
     */
    public void setDate(Calendar date) {
        mCalendar.setTimeInMillis(date.getTimeInMillis());
        for (int i = 0; i < TIME_FIELDS.length; i++) {
            if (mPickers[i] != null) {
                mPickers[i].setValue(mCalendar.get(TIME_FIELDS[i]));
            }
        }
    }

    /**
     * @param v handed back to OnTimeSelectListener.onTimeSelect
     */
    public void show(View v) {
        mClickView = v;
        mDialog.show();
    }

    private void dismiss() {
        mDialog.dismiss();
    }

    /**
     * The dialog the picker shows in.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * The picker's content (title bar and wheels), a child of a FrameLayout.
     */
    public ViewGroup getDialogContainerLayout() {
        return mContentContainer;
    }
}
