/*
 * Shows the picture, title and explanation for one robot fault code passed in the "faultCode"
 * extra, and closes itself when no code is given. For most codes the OK button just closes the
 * screen. For 525 and 526 it first asks the robot, through NativeCaller, to reset a consumable and
 * shows a loading dialog. The screen then stays open until a message with id 3517 arrives, which
 * dismisses the loader and finishes the screen.
 */
package com.quadanex.cleanrobot.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.BaseActivity;

public class ActivityError extends BaseActivity {
    /**
     * Consumable ids sent to DeviceResetConsumables: 11 for fault 525 and 12 for fault 526.
     */
    private static final int RESET_WATER_TRUNK = 11;
    private static final int RESET_DISHCLOTH_DIRTY = 12;
    private ImageView mErrorImage;
    private TextView mTitleText;
    private TextView mDetailedText;
    private Button mOkButton;
    /**
     * Kept after initViews so onClick can choose between resetting a consumable and closing.
     */
    private int mFaultCode;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_error);
        setTitleName(R.string.fault_title);
        mErrorImage = findViewById(R.id.error_image);
        mTitleText = findViewById(R.id.error_title_text);
        mDetailedText = findViewById(R.id.error_detailed_text);
        mOkButton = findViewById(R.id.error_ok_button);
        Intent intent = getIntent();
        // With no intent, or no "faultCode" extra (read as -1), there is nothing to show, so the
        // screen closes before showError runs.
        if(intent == null){
            finish();
            return;
        }
        mFaultCode = intent.getIntExtra("faultCode",-1);
        if(mFaultCode == -1){
            finish();
            return;
        }
        showError(mFaultCode);
    }

    @Override
    protected void setListeners() {
        mOkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.error_ok_button:
                // Only 525 and 526 wait for the reset reply before closing. Every other code
                // closes at once, including codes that showError does not know.
                if(mFaultCode == 525) {
                    showTimeOutLoadingDialog();
                    NativeCaller.DeviceResetConsumables(RESET_WATER_TRUNK);
                }
                else if(mFaultCode == 526){
                    showTimeOutLoadingDialog();
                    NativeCaller.DeviceResetConsumables(RESET_DISHCLOTH_DIRTY);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void NetJsonMessage(int messageId, String message) {
        // The 3517 message finishes the screen whatever it contains. finish goes through
        // runOnUiThread, which runs it at once when already on the UI thread and otherwise posts
        // it there.
        super.NetJsonMessage(messageId, message);
        // 耗材重置结果
        if (messageId == 3517) {
            dismissLoadingDialog();
            runOnUiThread(this::finish);
        }
    }

    private void showError(int faultCode){
        // error_522 is the starting picture, so codes 522 and 526, which set no image of their
        // own, show it.
        int imageRes = R.mipmap.error_522;
        // Title and detail start empty, so a code that sets no text shows blank fields.
        String title = "";
        String detailed = "";
        switch (faultCode){
            case 500:
                imageRes = R.mipmap.error_500;
                title = getString(R.string.fault_title_500);
                detailed = getString(R.string.fault_detailed_500);
                break;
            case 501:
                imageRes = R.mipmap.error_501;
                title = getString(R.string.fault_title_501);
                detailed = getString(R.string.fault_detailed_501);
                break;
            // Codes that share a case, such as 502 with 518 here and 513 with 514 below, share one
            // picture and one pair of strings.
            case 502:
            case 518:
                imageRes = R.mipmap.error_502;
                title = getString(R.string.fault_title_502_518);
                detailed = getString(R.string.fault_detailed_502_518);
                break;
            case 503:
                imageRes = R.mipmap.error_503;
                title = getString(R.string.fault_title_503);
                detailed = getString(R.string.fault_detailed_503);
                break;
            case 504:
                imageRes = R.mipmap.error_504;
                title = getString(R.string.fault_title_504);
                detailed = getString(R.string.fault_detailed_504);
                break;
            case 505:
                // 505, 506, 515 and 523 use the generic device icon instead of a fault picture.
                imageRes = R.drawable.icon_device;
                title = getString(R.string.fault_title_505);
                detailed = getString(R.string.fault_detailed_505);
                break;
            case 506:
                imageRes = R.drawable.icon_device;
                title = getString(R.string.fault_title_506);
                detailed = getString(R.string.fault_detailed_506);
                break;
            case 508:
                imageRes = R.mipmap.error_508;
                title = getString(R.string.fault_title_508);
                detailed = getString(R.string.fault_detailed_508);
                break;
            case 509:
                imageRes = R.mipmap.error_509;
                title = getString(R.string.fault_title_509);
                detailed = getString(R.string.fault_detailed_509);
                break;
            case 510:
                imageRes = R.mipmap.error_510;
                title = getString(R.string.fault_title_510);
                detailed = getString(R.string.fault_detailed_510);
                break;
            case 513:
            case 514:
                imageRes = R.mipmap.error_513;
                title = getString(R.string.fault_title_513_514);
                detailed = getString(R.string.fault_detailed_513_514);
                break;
            case 515:
                imageRes = R.drawable.icon_device;
                title = getString(R.string.fault_title_515);
                detailed = getString(R.string.fault_detailed_515);
                break;
            case 519:
                imageRes = R.mipmap.error_519;
                title = getString(R.string.fault_title_519);
                detailed = getString(R.string.fault_detailed_519);
                break;
            case 520:
                imageRes = R.mipmap.error_520;
                title = getString(R.string.fault_title_520);
                detailed = getString(R.string.fault_detailed_520);
                break;
            case 521:
                // 521 reuses the 503 picture but has its own title and detail.
                imageRes = R.mipmap.error_503;
                title = getString(R.string.fault_title_521);
                detailed = getString(R.string.fault_detailed_521);
                break;
            case 522:
                title = getString(R.string.fault_title_522);
                detailed = getString(R.string.fault_detailed_522);
                break;
            case 523:
                imageRes = R.drawable.icon_device;
                title = getString(R.string.fault_title_523);
                detailed = getString(R.string.fault_detailed_523);
                break;
            case 525:
                imageRes = R.mipmap.error_525;
                title = getString(R.string.fault_title_525);
                detailed = getString(R.string.fault_detailed_525);
                break;
            case 526:
                title = getString(R.string.fault_title_526);
                detailed = getString(R.string.fault_detailed_526);
                break;
            default:
                // Unknown codes: resource 0 leaves the ImageView with no drawable, and title and
                // detail stay empty, so no picture or fault text is shown.
                imageRes = 0;
                detailed = "";
                break;
        }
        mErrorImage.setImageResource(imageRes);
        mTitleText.setText(title);
        mDetailedText.setText(detailed);
    }
}
