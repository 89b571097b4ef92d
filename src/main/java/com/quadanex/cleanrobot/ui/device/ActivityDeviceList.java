/*
 * Shows the user's cleaning robots as swipeable pages, or an "add device" prompt when there are
 * none, and checks the update server for a newer app. A handler loop asks the master request for
 * the device list, and it keeps asking every 3 seconds until a successful reply stops it. Replies
 * come back through onResponse and are switched to the UI thread. There the list is filtered into
 * mDeviceList, one device is made current and default, and the pager and dot indicator are
 * redrawn. Deleting a device or changing the default device goes through the same response path,
 * and a successful delete reloads the list.
 */
package com.quadanex.cleanrobot.ui.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.DevicePageAdapter;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.BaseUrlReq;
import com.quadanex.cleanrobot.bean.BaseUrlRsp;
import com.quadanex.cleanrobot.bean.MapListBean;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.NativeCallerImpl;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.home.ActivityHomeGD;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.user.ActivityMenu;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.DownloadUtils;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.VersionUtil;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.rsp.DeviceInfo;
import com.quadanex.robotsdk.conn.rsp.DeviceInfoList;
import com.quadanex.robotsdk.utils.SerializFileUtil;
import com.quadanex.robotsdk.utils.SharedPrefUtil;
import com.mivevo.utils.ButtonUtil;
import com.mivevo.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 功能描述：设备列表页
 */

public class ActivityDeviceList extends BaseActivity {

    private final static String TAG = "ActivityDeviceList";
    private TextView mRefreshText, mTitleText;
    private ImageView mUserImage, mAddImage, mHelpImage;
    private Button mAddButton, mEnterButton;
    private ViewPager mDeviceViewPage;
    private DevicePageAdapter mDevicePageAdapter;

    private RelativeLayout mNoneLayout;
    private RelativeLayout mListLayout;
    private LinearLayout mPointLayout;

    /**
     * What codes are read by mHandler; MSG_INIT_DATA repeats itself until the list arrives, and
     * MSG_TIME_OUT only closes the loading dialog.
     */
    private static final int MSG_APP_UPDATE = 1;
    private static final int MSG_INIT_DATA = 2;
    private static final int MSG_TIME_OUT = 3;
    private RobotDialog newDeviceAddDialog;
    /**
     * Serial number and robot id of a device that was just added, taken from the launching intent;
     * updateDeviceListJava uses them to find that device and announce it.
     */
    private String deviceSN;
    private int robotID;
    /**
     * The device id the home screen was last opened with; -1 means it has not been opened yet, so
     * the first Enter always counts as a first start.
     */
    private int mCurrentDid = -1;

    private RobotDialog updateAppDialog;

    private List<MapListBean> mapList = new ArrayList<>();

    /**
     * Queues the 10-second loading timeout, then loads the stored user id into AppCache (-1 when
     * none is saved), and only then posts the first list request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.theme_white));
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10000);
        AppCache.uid = SharedPrefUtil.getFromCache(this,"user_info","userId",-1);
        mHandler.sendEmptyMessage(MSG_INIT_DATA);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only pending list retries are dropped here; a timeout message that is still queued is
        // left in place.
        mHandler.removeMessages(MSG_INIT_DATA);
        if(newDeviceAddDialog != null && newDeviceAddDialog.isShowing()){
            newDeviceAddDialog.dismiss();
        }
    }

    /**
     * deviceType is used only to reject an empty name; the message always shows the fixed model
     * text. Nothing is shown until onResume has built the dialog, and nothing is shown if it is
     * already open.
     */
    private void showDeviceAddNewDialog(String deviceType){
        if(TextUtils.isEmpty(deviceType))
            return;
        if(newDeviceAddDialog == null)
            return;
        if(newDeviceAddDialog.isShowing())
            return;
        newDeviceAddDialog.setTitle(getString(R.string.note));
        newDeviceAddDialog.setMessage(getString(R.string.device_new_add,"YBS350")).setCancelable(true).show();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_device_list);
        mNoneLayout = findViewById(R.id.device_list_none_layout);
        mListLayout = findViewById(R.id.device_list_layout);
        mPointLayout = findViewById(R.id.device_list_point_layout);
        mTitleText = findViewById(R.id.device_list_name);
        mUserImage = findViewById(R.id.device_list_user);
        mAddImage = findViewById(R.id.device_list_add);
        mHelpImage = findViewById(R.id.device_list_help);
        mAddButton = findViewById(R.id.device_list_add_button);
        mEnterButton = findViewById(R.id.device_list_enter_button);
        mDeviceViewPage = findViewById(R.id.device_list_view_pager);
        mRefreshText = findViewById(R.id.device_list_refresh_text);
        // The adapter gets mDeviceList while it is still unfilled; later replies clear and refill
        // that list and then notify the adapter.
        mDevicePageAdapter = new DevicePageAdapter(this,mDeviceList);
        mDevicePageAdapter.setOnDeleteClickListener(() -> showDeleteDeviceDialog());
        // Keeps three pages on each side alive, and the negative margin pulls neighbouring pages
        // in so their edges overlap the current one.
        mDeviceViewPage.setOffscreenPageLimit(3);
        mDeviceViewPage.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.device_page_margin));
        mRefreshText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRefreshText.getPaint().setAntiAlias(true);
        // Draws the empty state at first, because no list has arrived yet.
        updateView();

    }

    /**
     * Each run also sends a new update check, so every 3-second retry of the list repeats the
     * check as well.
     */
    private void initData(){
        getDeviceList(mContext);
        checkAppUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The new-device notice is set up only when the intent's robotID (0 when missing) differs
        // from the one stored last time, so resuming with the same intent does not set it up
        // again.
        if(getIntent() != null){
            int tempID = getIntent().getIntExtra("robotID", 0);
            if(robotID != tempID){
                robotID = tempID;
                deviceSN = getIntent().getStringExtra("deviceSN");
                if(newDeviceAddDialog == null){
                    // The dialog is built only once; the OK button has no action of its own.
                    newDeviceAddDialog = new RobotDialog(this).builder();
                    newDeviceAddDialog.setPositiveButton(getString(R.string.ok), view -> {

                    });
                    newDeviceAddDialog.setDisOrShowListener(new RobotDialog.DisOrShowListener() {
                        @Override
                        public void dismiss() {
                            // Clearing deviceSN after the notice closes stops the match in
                            // updateDeviceListJava, so later list reloads do not show the notice
                            // again.
                            deviceSN = null;
                        }
                        @Override
                        public void showing() {

                        }
                    });
                }
            }
        }
        AppCache.isConnected = false;
        // A stored is_force value of 1 brings up the update dialog that cannot be dismissed on
        // every resume.
        int force = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "is_force", 0);
        if(force == 1){
            showDialogUpdateAppForce();
        }
        // Avoids starting a second retry chain when one is already queued.
        if(!mHandler.hasMessages(MSG_INIT_DATA))
            mHandler.sendEmptyMessage(MSG_INIT_DATA);
    }

    @Override
    protected void setListeners() {
        mUserImage.setOnClickListener(this);
        mAddImage.setOnClickListener(this);
        mHelpImage.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mEnterButton.setOnClickListener(this);
        mRefreshText.setOnClickListener(this);

        mDeviceViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a page index left over after the list has shrunk.
                if (position < mDeviceList.size()) {
                    setCurrentDeviceJava(mDeviceList.get(position));
                    updateView();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Passes the pager's scroll state to the adapter, then redraws so the adapter can
                // show it.
                mDevicePageAdapter.setState(state);
                mDevicePageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_list_user:
                Intent menuIntent = new Intent(mContext, ActivityMenu.class);
                startActivityForResult(menuIntent, 1);
                break;
            case R.id.device_list_add:
            case R.id.device_list_add_button:
                // The add icon and the add button share one click-guard key, the button's id, so a
                // tap on either one counts against the same guard.
                if (!ButtonUtil.getInstance().isFastMoreClick(R.id.device_list_add_button)) {
                    Intent addTipIntent = new Intent(ActivityDeviceList.this, ActivityConfigTip.class);
                    addTipIntent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_200S);
                    startActivity(addTipIntent);
                }
                break;
            case R.id.device_list_help:
                Intent addHelpIntent = new Intent(mContext, ActivityConfigHelp.class);
                addHelpIntent.putExtra("DeviceType", ActivityConfigHelp.DEVICE_TYPE_200S);
                startActivity(addHelpIntent);
                break;
            case R.id.device_list_enter_button:
                // Saves the current device as the default on the server before opening the home
                // screen.
                RobotApplication.getMasterRequest().setDeviceDefault(AppCache.did);
                Intent forwardIntent = new Intent(mContext, ActivityHomeGD.class);
                // FirstStartDevice is set on the first entry and whenever AppCache.did has changed
                // since the last entry. For example, did 5 then 5 again adds the flag only the
                // first time; a later switch to 7 adds it again.
                if(mCurrentDid != AppCache.did) {
                    mCurrentDid = AppCache.did;
                    forwardIntent.putExtra("FirstStartDevice",true);
                }
                startActivity(forwardIntent);
                break;
            case R.id.device_list_refresh_text:
                getDeviceListJava();
                break;
        }
    }

    /**
     * Posts the app's identity, with robot type "sweeper", as JSON to the upgrade endpoint. The
     * reply is handled on OkHttp's background thread, so dialogs are moved to the UI thread.
     */
    private void checkAppUpdate(){
        //1 新建 OkHttpClient 对象
        OkHttpClient client = new OkHttpClient.Builder().build();

        BaseUrlReq baseUrlReq = new BaseUrlReq(getApplicationContext());
        baseUrlReq.setRobotType("sweeper");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // 2 请求body
        RequestBody body = RequestBody.create(JSON,baseUrlReq.toString());
        // 3 构造Request对象
        // The setting appConfigue/upgradeUrlJava, when saved, replaces the update server.
        Request request = new Request.Builder()
                .url(SharedPreferenceUtil.getFromCache(mContext, "appConfigue", "upgradeUrlJava", "https://ota.cleaner-vendor.example:8001") + "/service-publish/open/upgrade/try_upgrade")
                .post(body)
                .build();
        // 4 发送请求并获取响应
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败
                LogUtils.i(TAG,"onFailure:" + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应体
                if(response.body() == null)
                    return;
                // The body can be read only once, so it is kept in res for both logging and
                // parsing.
                String res = response.body().string();
                LogUtils.i(TAG, "onResponse:" + res);
                Gson gson = new Gson();
                BaseUrlRsp baseUrlRsp = gson.fromJson(res,BaseUrlRsp.class);
                if(baseUrlRsp == null || baseUrlRsp.getResult() == null)
                    return;
                BaseUrlRsp.ResultBean resultBean = baseUrlRsp.getResult();
                if(resultBean == null)
                    return;
                List<String> list = resultBean.getTargetUrls();
                for (String url : list) {
                    if(TextUtils.isEmpty(url))
                        continue;
                    if(url.toLowerCase().startsWith("ws://")){
                    } else if(url.toLowerCase().startsWith("wss://")){

                    } else if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                        SharedPreferenceUtil.saveToCache(mContext,"cleanRobot","javaServerUrl",url);
                    }
                }
                List<BaseUrlRsp.ResultBean.PackageInfoBean> packageInfoBeans = resultBean.getPackageList();
                if(packageInfoBeans != null && packageInfoBeans.size() > 0){
                    // Only the first package is looked at; a prompt appears only when its version
                    // is above 10110.
                    BaseUrlRsp.ResultBean.PackageInfoBean packageInfoBean = packageInfoBeans.get(0);
                    if(packageInfoBean.getVersion() > 10110) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialogUpdateApp(packageInfoBean.isForce(), packageInfoBean.getDownloadUrl(), packageInfoBean.getSize());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The dialog and its button listeners are made on the first call only. Later calls just show
     * it again with the first call's force flag, URL and size. When forced, it cannot be cancelled
     * and has no Cancel button.
     */
    protected void showDialogUpdateApp(boolean force, String downloadUrl, int fileLenth){
        if(updateAppDialog == null){
            updateAppDialog = new RobotDialog(this).builder();
            updateAppDialog.setTitle(getString(R.string.note)).setMessage(getString(R.string.setting_has_new_version)).setCancelable(!force);
            updateAppDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty URL makes OK do nothing, and the dialog stays open.
                    if(TextUtils.isEmpty(downloadUrl))
                        return;
                    new DownloadUtils().downloadApk(ActivityDeviceList.this,downloadUrl,fileLenth);
                }
            });
            if(!force) {
                updateAppDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateAppDialog.dismiss();
                    }
                });
            }
        }
        if(!updateAppDialog.isShowing()) {
            updateAppDialog.show();
        }
    }

    private void showDeleteDeviceDialog(){
        new RobotDialog(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.device_delete_tip))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appends the current device id, as text, to the shared native parameter
                        // list before the request is sent.
                        ArrayList<String> param = NativeCallerImpl.getInstance().getListParams();
                        param.add(AppCache.did+"");
                        // The loading dialog stays up until the CMD_UNBIND reply in onResponse
                        // closes it.
                        showTimeOutLoadingDialog();
                        RobotApplication.getMasterRequest().deleteDevice(AppCache.did);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void showUpgradeAppDialog() {
        new RobotDialog(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.device_upgrade_app))
                .setPositiveButton(getString(R.string.ok), view -> {
                    startUpdateAppActivity();
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void showUpgradeRobotDialog() {
        new RobotDialog(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.device_upgrade_robot)).setPositiveButton(getString(R.string.ok), view -> {

        })
        .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Runs on the main thread and returns false for every message.
     */
    private final WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_APP_UPDATE:
                    // arg1 == 1 picks the dialog that cannot be cancelled; any other value picks
                    // the normal one.
                    if (msg.arg1 == 1)
                        showDialogUpdateAppForce();
                    else
                        showDialogUpdateApp();
                    break;
                case MSG_INIT_DATA:
                    initData();
                    // initData only starts an asynchronous request, so this check sees the list
                    // from an earlier reply. While it is empty, another request is queued after 3
                    // seconds.
                    if(mDeviceList != null && mDeviceList.size() > 0){
                        mHandler.removeMessages(MSG_INIT_DATA);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_INIT_DATA,3000);
                    }
                    break;
                case MSG_TIME_OUT:
                    dismissLoadingDialog();
                    break;
            }
            return false;
        }
    });

    private void getDeviceList(Context context){
        LogUtils.i(TAG,"getDeviceList");
        getDeviceListJava();
    }

    /**
     * Every listed device gets the same logo image.
     */
    private void setDeviceImage(DeviceInfo tDeviceInfo) {
        tDeviceInfo.setImageRes(R.mipmap.img_ybs_logo);
    }

    private void updateView() {
        // With no devices, the help icon and "add" title replace the pager and the add icon;
        // otherwise the opposite views are shown and the dots are rebuilt.
        if(mDeviceList.size() <= 0) {
            mTitleText.setText(getString(R.string.device_add));
            mNoneLayout.setVisibility(View.VISIBLE);
            mHelpImage.setVisibility(View.VISIBLE);
            mListLayout.setVisibility(View.GONE);
            mAddImage.setVisibility(View.GONE);
        } else {
            mTitleText.setText(getString(R.string.device_list));
            mNoneLayout.setVisibility(View.GONE);
            mHelpImage.setVisibility(View.GONE);
            mListLayout.setVisibility(View.VISIBLE);
            mAddImage.setVisibility(View.VISIBLE);
            updatePointLayout();
            mDevicePageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the dots and draws one per device only when there are at least two. The dot whose
     * robot id equals AppCache.did is drawn as selected. For example, with 3 devices and did
     * matching the second, the middle dot is selected.
     */
    public void updatePointLayout() {
        mPointLayout.removeAllViews();
        int size = mDeviceList.size();
        if(size < 2)
            return;
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            int pointSize = getResources().getDimensionPixelSize(R.dimen.device_list_point_size);
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.device_list_layout_margin);
            LinearLayout.LayoutParams params = null;
            if(AppCache.did == mDeviceList.get(i).getRobotId()){
                imageView.setLayoutParams(new ViewGroup.LayoutParams(pointSize,pointSize));
                imageView.setBackgroundResource(R.drawable.shape_tip_selected);
                params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointSize,pointSize));
            }else{
                imageView.setLayoutParams(new ViewGroup.LayoutParams(pointSize,pointSize));
                imageView.setBackgroundResource(R.drawable.shape_tip_no_selected);
                params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointSize,pointSize));
            }
            // The same margin on both sides puts twice that gap between neighbouring dots.
            params.leftMargin=leftMargin;
            params.rightMargin=leftMargin;
            mPointLayout.addView(imageView,params);
        }
    }

    private void showDialogUpdateApp(){
        new RobotDialog(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.setting_has_new_version))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startUpdateAppActivity();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Has no Cancel button and cannot be cancelled; the false passed with OK is given to the
     * dialog builder together with the listener.
     */
    private void showDialogUpdateAppForce(){
        new RobotDialog(this).builder().setTitle(getString(R.string.note))
                .setMessage(getString(R.string.setting_has_new_version)).setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startUpdateAppActivity();
                    }
                },false).show();
    }

    /**
     * Clears the stored user and the native user info, then opens login on top of a cleared task
     * and closes this screen.
     */
    @Override
    public void startLoginActivity() {
        SharedPreferenceUtil.saveToCache(mContext,"user_info","user","");
        NativeCaller.SetUserInfo(0,"");
        Intent loginIntent = new Intent(mContext, ActivityLogin.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Sends the user to the home screen instead of closing this activity, so the list screen stays
     * in the back stack.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent homeIntent= new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        } catch(Exception e) {
            LogUtils.e(TAG, "startActivity CATEGORY_HOME", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i(TAG, "onActivityResult -> requestCode : " + requestCode + ", resultCode : " + resultCode);
        // Only the result code is checked, not the request code. RESULT_OK rebuilds the screen,
        // and a result of 1 logs the user out.
        if(resultCode == Activity.RESULT_OK){
            recreate();
            return;
        }
        if(resultCode == 1) {
            startLoginActivity();
        }
    }

    @Override
    public void onResponse(int code, int result, String response) {
        super.onResponse(code, result, response);
        // Sends each network reply to its handler by command code; the handlers switch to the UI
        // thread before they touch any views.
        switch (code){
            case RobotNetWork.CMD_DEVICE_LIST:
                getDeviceListResponseJava(result,response);
                break;
            case RobotNetWork.CMD_UNBIND:
                dismissLoadingDialog();
                runOnUiThread(()->{
                    if (result == 0) {
                        // A successful unbind reloads the list so the deleted device disappears.
                        getDeviceList(this);
                    } else {
                        RobotToast.getInstance(mContext).show(getString(R.string.delete_failed));
                    }
                });
                break;
            case RobotNetWork.CMD_SET_DEFAULT:
                setDeviceDefaultResponseJava(result,response);
                break;
        }
    }

    @Override
    public void getDeviceListJava(){
        RobotApplication.getMasterRequest().getDevideList();
    }

    @Override
    public void getDeviceListResponseJava(int result, String response){
        runOnUiThread(()->{
                if (result == 0) {
                    // The list has come, empty or not: the screen stops asking for it.
                    mHandler.removeMessages(MSG_INIT_DATA);
                    // Parses the reply and rebuilds mDeviceList from scratch; entries with a robot
                    // id of 0 or less are dropped before any version parsing.
                    DeviceInfoList tDeviceInfoList = new Gson().fromJson(response,DeviceInfoList.class);
                    List<DeviceInfo> list = tDeviceInfoList.getResult();
                    mDeviceList.clear();
                    for (DeviceInfo tDeviceInfo : list) {
                        if(tDeviceInfo.getRobotId() <= 0)
                            continue;
                        tDeviceInfo.parseVersion();
                        tDeviceInfo.parseDeviceStatus();
                        // Only devices with version info, a new OTA version and a supported mode type are listed
                        if (tDeviceInfo.getVersionsInfo() == null || tDeviceInfo.getVersionsInfo().size() <= 0) {
                        } else if(VersionUtil.isOldOTAVersion(tDeviceInfo.getVersionsInfo().get(0).getCtrlVersion())){
                        } else if(!VersionUtil.containSupportVersion(tDeviceInfo.getModeType())) {
                        } else {
                            mDeviceList.add(tDeviceInfo);
                        }
                    }
                    // Saves the filtered list, empty or not, to the "deviceList" file.
                    SerializFileUtil.serializ(mDeviceList, mContext,"deviceList");
                    if(mDeviceList == null || mDeviceList.size() == 0) {
                        mDevicePageAdapter.notifyDataSetChanged();
                        updateView();
                    } else {
                        updateDeviceListJava(mDeviceList);
                        // The loading dialog is closed only on this non-empty path.
                        dismissLoadingDialog();
                    }
                } else if (!mHandler.hasMessages(MSG_INIT_DATA))
                    mHandler.sendEmptyMessageDelayed(MSG_INIT_DATA,3000);
        });
    }

    /**
     * Finds the newly added device, gives every device its logo, and makes the flagged default
     * device current. When none is flagged, the first device becomes the local default. If several
     * are flagged, each one is made current in turn, so the last one ends up current.
     */
    private void updateDeviceListJava(List<DeviceInfo> tDeviceInfos){
        String deviceName = null;
        if(tDeviceInfos != null && tDeviceInfos.size() > 0) {
            boolean hasDefault = false;
            for (DeviceInfo tDeviceInfo : mDeviceList) {
                // All four conditions must hold: a saved serial number, a robot id above zero, a
                // case-insensitive serial match and an equal robot id.
                if(!TextUtils.isEmpty(deviceSN) && robotID >0 && tDeviceInfo.getSn().equalsIgnoreCase(deviceSN) && robotID == tDeviceInfo.getRobotId()){
                    deviceName = tDeviceInfo.getDeviceTypeStr();
                }
                setDeviceImage(tDeviceInfo);
                if (tDeviceInfo.isDefault()) {
                    setCurrentDeviceJava(tDeviceInfo);
                    hasDefault = true;
                }
            }
            if (!hasDefault) {
                DeviceInfo tDeviceInfo = mDeviceList.get(0);
                tDeviceInfo.setDefault(true);
                setCurrentDeviceJava(tDeviceInfo);
            }
        }
        updateView();
        mDevicePageAdapter.updateViewList();
        // Setting the adapter again rebuilds the pages; the pager then jumps, without animation,
        // to the first page marked as default.
        mDeviceViewPage.setAdapter(mDevicePageAdapter);
        for (int i = 0; i < mDeviceList.size(); i++) {
            if(mDeviceList.get(i).isDefault()) {
                mDeviceViewPage.setCurrentItem(i, false);
                break;
            }
        }
        if(!TextUtils.isEmpty(deviceName)){
            showDeviceAddNewDialog(deviceName);
        }
    }

    @Override
    public void setDeviceDefaultResponseJava(int result, String response){
        Log.i(TAG, "setDeviceDefaultResponseJava: code :"+result+" , "+response);
        try {
            // Only a successful code with a JSON "result" of true updates the default flags. A
            // non-boolean "result" throws, gets logged, and leaves the loading dialog open.
            if(result == 0) {
                JSONObject rstObject = new JSONObject(response);
                if (!(boolean)rstObject.get("result")) {
                    dismissLoadingDialog();
                    return;
                }
                updateDefaultDevice();
            }
            dismissLoadingDialog();
        }catch(Exception e){
            Log.e(TAG, "setDeviceDefaultResponseJava:--->>. "+e);
        }
    }

    /**
     * Marks as default every device whose robot id equals AppCache.did and clears the flag on all
     * the others, then redraws the pages.
     */
    private void updateDefaultDevice(){
        runOnUiThread(()->{
            for(int i = 0;i < mDeviceList.size();i++){
                DeviceInfo tDeviceInfo = mDeviceList.get(i);
                if(AppCache.did == tDeviceInfo.getRobotId()){
                    tDeviceInfo.setDefault(true);
                } else {
                    tDeviceInfo.setDefault(false);
                }
            }
            mDevicePageAdapter.notifyDataSetChanged();
        });
    }
}
