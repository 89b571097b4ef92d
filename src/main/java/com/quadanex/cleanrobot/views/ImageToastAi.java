package com.quadanex.cleanrobot.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.quadanex.cleanrobot.R;

/**
 * A short toast in the middle of the screen, with an image, telling that the robot took its
 * photo.
 */
public class ImageToastAi {

    private final Toast mToast;

    public ImageToastAi(Activity activity) {
        mToast = new Toast(activity);
        mToast.setView(LayoutInflater.from(activity).inflate(R.layout.toast_image_ai, null));
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show() {
        mToast.show();
    }
}
