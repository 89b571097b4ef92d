package com.quadanex.cleanrobot.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.quadanex.cleanrobot.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for logs and time pickers, and the time picker's divider colour.
 */
public class Utils {

    private static final String TAG = "Robot/Utils";

    // Clock time that starts a line of the on-screen logs.
    public static String getLogTime() {
        return new SimpleDateFormat("[HH:mm:ss]", Locale.getDefault()).format(new Date());
    }

    // The same with milliseconds.
    public static String getLogTimes() {
        return new SimpleDateFormat("[HH:mm:ss.SSS]", Locale.getDefault()).format(new Date());
    }

    // Date and time that starts a line of the run log.
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    /**
     * Formats a time of day as the phone shows time: "HH:mm" in 24-hour mode, else "hh:mm AM".
     */
    public static String getFormatTime(Context context, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Today at the time of day in a text made by getFormatTime (either mode). Text that is no
     * time gives the current time.
     */
    public static Calendar getCalendar(String timeText) {
        Calendar calendar = Calendar.getInstance();
        // The 12-hour pattern goes first: the 24-hour one would also accept "08:30 PM" and drop
        // the suffix.
        for (String pattern : new String[]{"hh:mm a", "HH:mm"}) {
            try {
                Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(timeText);
                Calendar time = Calendar.getInstance();
                time.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                return calendar;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return calendar;
    }

    /**
     * Gives the selection dividers of a spinner TimePicker the theme colour. The divider is a
     * private NumberPicker field; where the platform hides it, the picker keeps its own divider.
     */
    public static void setTimePickerDividerColor(Context context, TimePicker timePicker) {
        ColorDrawable divider = new ColorDrawable(context.getResources().getColor(R.color.theme_color));
        for (String name : new String[]{"hour", "minute", "amPm"}) {
            int id = Resources.getSystem().getIdentifier(name, "id", "android");
            NumberPicker picker = id == 0 ? null : timePicker.findViewById(id);
            if (picker == null) {
                continue;
            }
            try {
                Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                field.setAccessible(true);
                field.set(picker, divider);
                picker.invalidate();
            } catch (Exception e) {
                LogUtils.i(TAG, "setTimePickerDividerColor: " + e);
            }
        }
    }
}
