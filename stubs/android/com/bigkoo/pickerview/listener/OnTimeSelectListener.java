// Stand-in for Android-PickerView (com.bigkoo.pickerview, the fork whose calls this app makes):
// the listener told of the time picked with the submit button.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /**
     * @param v        the view passed to TimePickerView.show(View)
     * @param position always 0: this stand-in has no item lists
     */
    void onTimeSelect(Date date, View v, int position);
}
