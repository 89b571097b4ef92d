package com.quadanex.cleanrobot.bean;

/**
 * One weekday of the plan's repeat dialog: its name and whether it is checked.
 */
public class PlanTimeInfoThree {

    private String name;
    private boolean checked;

    public PlanTimeInfoThree(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
