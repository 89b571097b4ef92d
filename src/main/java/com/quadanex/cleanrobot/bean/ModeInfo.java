package com.quadanex.cleanrobot.bean;

/**
 * One entry of a mode panel: its text, its images for the enabled and disabled state, and
 * whether it is enabled.
 */
public class ModeInfo {

    private int textResId;
    private int enableImageResId;
    private int disableImageResId;
    private boolean enable;

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public int getEnableImageResId() {
        return enableImageResId;
    }

    public void setEnableImageResId(int enableImageResId) {
        this.enableImageResId = enableImageResId;
    }

    public int getDisableImageResId() {
        return disableImageResId;
    }

    public void setDisableImageResId(int disableImageResId) {
        this.disableImageResId = disableImageResId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
