package com.quadanex.cleanrobot.bean;

/**
 * One weekday of the plan's repeat dialog (by its place in R.array.weeks): whether it is checked.
 */
public class PlanTimeInfoThree {

    private boolean checked;

    public PlanTimeInfoThree(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
