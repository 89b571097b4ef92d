/*
 * Shows a swipeable pager of past cleaning records. Each page has a map image built from a file
 * downloaded for that record, and the text fields show the selected record's time, area, mode, map
 * name and plan name. The launching screen hands over the records through a static list that
 * startForResult sets. For each record, a background task downloads a binary map file, parses its
 * header and grid into PositionInfo cells, renders a bitmap into a map keyed by task id, and then
 * refreshes the pager on the UI thread. Deletion sends a request through the master caller, and
 * the record and its bitmap are removed only when a success reply arrives.
 */
package com.quadanex.cleanrobot.ui.home.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.MapPagerAdapterGD;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.EventMsg;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.FileIOUtils;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.views.CircleNavigator;
import com.quadanex.cleanrobot.views.CustomViewPager;
import com.quadanex.cleanrobot.views.MagicIndicator;
import com.quadanex.cleanrobot.views.ViewPagerHelper;
import com.quadanex.networkmqtt.bean.MQTTMessage;
import com.quadanex.networkmqtt.caller.MqttCaller;
import com.quadanex.robotsdk.conn.rsp.SweepRecord;
import com.quadanex.robotsdk.utils.SharedPrefUtil;
import com.quadanex.robotsdk.utils.UtilTool;
import com.mivevo.bean.MapInfo;
import com.mivevo.crl200gd.map.MapProcessUtil;
import com.mivevo.crl200gd.map.PositionInfo;
import com.mivevo.utils.LogUtils;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityHistoryDetailGD extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityHistoryDetailGD.class.getSimpleName();
    private ImageView mDeleteImage;
    private CustomViewPager mViewPager;
    private MapPagerAdapterGD mPagerAdapter;
    private TextView mTimeText, mCleanModeText, mCleanPlanText, mCleanMapText, tvTotalSweepArea;
    private int bgR = -394759, coverR = -2756376, wallR = -14301266;
    private MagicIndicator mMagicIndicator;
    private List<ImageView> mPointImageList;
    /**
     * Static, so the launcher can fill it before the screen exists. Every method here reads and
     * changes this same list. onDestroy sets it to null only when the screen is finishing.
     */
    private static List<SweepRecord> mInfoList;
    private SweepRecord mCurrentInfo;
    /**
     * Index of the page on screen. The page listener, the delete confirmation and deleteBitmap all
     * set it. Each pager refresh after an adapter reset goes back to it.
     */
    private int mCurrentPosition;
    /**
     * Keyed by task id, not by page index, so deleting a record does not shift the other entries.
     * A null value marks a record with no usable map. The adapter is given this same map.
     */
    private HashMap<Integer, Bitmap> mBitmapMap;
    private Dialog mLoadingDialog;
    private CircleNavigator circleNavigator;
    /**
     * Set by each download to the app's private "map" folder. onDestroy deletes this folder.
     */
    private String mapFilePath;

    @Override
    protected void initViews() {
        // The pager and its bitmap map must exist before getHistoryInfo starts downloads that
        // write into them. So initViewPager runs first.
        setStatusBarColor(getResources().getColor(R.color.theme_transparent));
        setContentView(R.layout.activity_history_detial);
        setTitleName(getTitleString());
        mDeleteImage = findViewById(R.id.history_detail_delete_image);
        mViewPager = findViewById(R.id.history_detail_view_pager);
        mTimeText = findViewById(R.id.history_detail_time_text);
        tvTotalSweepArea = findViewById(R.id.history_detail_area_text);
        mCleanModeText = findViewById(R.id.history_detail_clean_mode_text);
        mCleanMapText = findViewById(R.id.history_detail_clean_map_text);
        mMagicIndicator = findViewById(R.id.magic_indicator);
        mCleanPlanText = findViewById(R.id.history_detail_clean_plan_text);
        initViewPager();
        getHistoryInfo();
        circleNavigator = new CircleNavigator(this);
        // One circle per record. deleteBitmap resets this count after a record is removed.
        circleNavigator.setCircleCount(mInfoList.size());
        circleNavigator.setCircleSpacing(18);
        circleNavigator.setRadius(8);
        circleNavigator.setCircleColor(ContextCompat.getColor(this, R.color.theme_blue));
        circleNavigator.setUnselectCircleColor(ContextCompat.getColor(this, R.color.text_gray));
        mMagicIndicator.setNavigator(circleNavigator);
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    /**
     * The list is stored only after startActivityForResult returns, and initViews reads it when
     * the new screen is created.
     */
    public static void startForResult(Activity activity, ArrayList<SweepRecord> infoList, int requestCode) {
        Intent intent = new Intent(activity, ActivityHistoryDetailGD.class);
        activity.startActivityForResult(intent, requestCode);
        ActivityHistoryDetailGD.mInfoList = infoList;
    }


    /**
     * Uses only the first record. Its begin time is in seconds, so it is multiplied by 1000 to get
     * the milliseconds that Date expects, then formatted as month-day.
     */
    private String getTitleString() {
        if (mInfoList == null) {
            return "";
        }
        LogUtils.d(TAG, "mInfoList.length = " + mInfoList.size());
        long beginTime = mInfoList.get(0).getBeginTime();
        Date date = new Date(beginTime * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(date);
    }

    private void initViewPager() {
        mPointImageList = new ArrayList<>();
        mBitmapMap = new HashMap<>();
        Log.i(TAG, "initViewPager:---> "+mInfoList );
        mPagerAdapter = new MapPagerAdapterGD(this, mInfoList, mBitmapMap);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps up to three pages built on each side of the current one. With the overlap from the
        // negative margin set next, neighbouring maps show at the edges.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.device_page_margin));
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mMagicIndicator != null) {
                    mMagicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            // Takes the record at the new position, stores it and its index for delete and
            // refresh, fills the text fields, and moves the indicator. A null record leaves the
            // old text and indicator in place.
            @Override
            public void onPageSelected(int position) {
                if (mInfoList != null) {
                    mCurrentInfo = mInfoList.get(position);
                    mCurrentPosition = position;
                    if (mCurrentInfo != null) {
                        updateTextView(mCurrentInfo);
                        mMagicIndicator.onPageSelected(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mMagicIndicator != null) {
                    mMagicIndicator.onPageScrollStateChanged(state);
                }
            }
        };
        mViewPager.addOnPageChangeListener(pageChangeListener);
        // The pager does not report its first page to a new listener. Calling this by hand fills
        // the text for record 0 at start-up.
        pageChangeListener.onPageSelected(0);
    }

    /**
     * Runs on an io thread and only starts one download per record. The emitter never emits or
     * completes, and a null or empty list starts nothing.
     */
    private void getHistoryInfo() {
        LogUtils.d(TAG, "get History   -> mInfoList : " + mInfoList);
        Observable.create(new ObservableOnSubscribe<ArrayList>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList> emitter) throws Exception {
                if (mInfoList == null || mInfoList.isEmpty()) {
                    return;
                }
                for (int i = 0; i < mInfoList.size(); i++) {
                    SweepRecord record = mInfoList.get(i);
                    int taskId = record.getTaskId();
                    LogUtils.d(TAG, "get History Map -> taskId : " + taskId);
                    getImageBitmap(record.getSweepMapUrl(), taskId, i);
                }

            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Saves the file as "<taskId>.txt" in the private map folder. Any record's download may finish
     * first, and each completion builds its own bitmap.
     */
    private void getImageBitmap(String url, int taskId, int position) {
        LogUtils.d(TAG, "get History url : " + url);
        // A record without a map URL gets a null entry and no download, so its page has no bitmap.
        // The entry is put on the UI thread, where the downloads put theirs.
        if (TextUtils.isEmpty(url)) {
            runOnUiThread(() -> mBitmapMap.put(taskId, null));
            return;
        }
        File file = new File(mContext.getDir("map", Context.MODE_PRIVATE).getAbsolutePath());
        mapFilePath = file.getPath();
        EasyHttp.downLoad(url)
                .savePath(file.getPath())
                .saveName(String.valueOf(taskId) +".txt")
                .execute(new DownloadProgressCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void update(long bytesRead, long contentLength, boolean isDone) {
                    }

                    @Override

                    public void onComplete(String path) {
                        try {
                            Log.i(TAG, "requestImageMap: ---- "+path );
                            byte[] bytes = FileIOUtils.readFile2BytesByChannel(path);
                            String[] split = path.split("/");
                            String fileName = split[split.length-1];
                            // Recovers the task id from the saved file name by dropping the
                            // four-character ".txt" suffix. For example, ".../map/1523.txt" gives
                            // "1523.txt", then "1523", then 1523. If reading or parsing throws,
                            // the error is logged and no entry is put for that record.
                            int  taskId = Integer.parseInt( fileName.substring(0,fileName.length()-4)) ;
                            Log.e(TAG, "onComplete: " + bytes.length);
                            LogUtils.d(TAG, "dataByte.length : " + taskId);
                             createMapBitmap(bytes,taskId);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "bitmap decodeByteArray ", e);
                        }
                    }

                    // A failed download is only logged. No map entry is put, so the page keeps
                    // whatever the adapter shows for a missing key.
                    @Override
                    public void onError(ApiException e) {
                        LogUtils.e(TAG, "ApiException== " + e.getMessage());
                    }
                });

    }

    /**
     * Parses one downloaded map file. Each length field is two bytes, passed to getUnsignedShort
     * with the higher index first. The layout is: bytes 2–3 give the header length, bytes 4–5 give
     * the ID length, then come the ID bytes, a length and the info bytes, then a length and a
     * comma-separated text. The compressed grid starts right after the header.
     */
    private void createMapBitmap(byte[] dataByte,int taskId) {
        byte[] comByteArray;
        List<PositionInfo> data = new ArrayList<>();
        MapInfo mapInfoSave = null;
        try {
            SharedPreferenceUtil.getFromCache(this, "beau_map", "beau_map", false);
            byte[] tempBytes = new byte[4];
            System.arraycopy(dataByte, 0, tempBytes, 0, tempBytes.length);
            byte[] reBuytes = new byte[tempBytes.length];
            for (int i = 0; i < reBuytes.length; i++) {
                reBuytes[i] = tempBytes[tempBytes.length - i - 1];
            }

            // The header length does not count the first four bytes, so the grid begins at dataLen
            // + 4. For example, dataLen 40 puts the body at byte 44.
            long dataLen = UtilTool.getUnsignedShort(dataByte[3], dataByte[2]);
            Log.e("info", "1allDataLen==" + dataLen);

            int bodyOffset = (int) (dataLen + 4);
            int mapInfoIDLen = UtilTool.getUnsignedShort(dataByte[5], dataByte[4]);

            byte[] mapInfoIDByte = new byte[mapInfoIDLen];
            System.arraycopy(dataByte, 6, mapInfoIDByte, 0, mapInfoIDByte.length);

            // Each later field's offset adds the lengths read before it. Two length bytes follow
            // the ID, so the info data starts at 8 + mapInfoIDLen.
            int mapInfoDataLen = UtilTool.getUnsignedShort(dataByte[7 + mapInfoIDLen], dataByte[6 + mapInfoIDLen]);
            byte[] mapInfoDataByte = new byte[mapInfoDataLen];
            System.arraycopy(dataByte, 8 + mapInfoIDLen, mapInfoDataByte, 0, mapInfoDataByte.length);

            int mapInfoDataTextLen = UtilTool.getUnsignedShort(dataByte[9 + mapInfoIDLen + mapInfoDataLen], dataByte[8 + mapInfoIDLen + mapInfoDataLen]);
            byte[] mapInfoDataByteText = new byte[mapInfoDataTextLen];
            System.arraycopy(dataByte, 10 + mapInfoIDLen + mapInfoDataLen, mapInfoDataByteText, 0, mapInfoDataByteText.length);

            String mapInfoDataText = UtilTool.byteToString(mapInfoDataByteText);
            Log.i("info", "1mapInfoDataText==" + mapInfoDataText);

            // If the file is shorter than the offsets read from it, the array copies throw. The
            // outer catch then leaves data empty, and a null entry is put for the task.
            comByteArray = new byte[dataByte.length - bodyOffset];
            System.arraycopy(dataByte, bodyOffset, comByteArray, 0, dataByte.length - bodyOffset);
            // Used when the text has fewer than six fields or a field fails to parse. In that case
            // the grid is read as 300 by 300 in mode 2, and mapInfoSave stays null.
            int mapWidth_int = 300;
            int mapHeight_int = 300;
            int compressIndex = 2;
            double mapWidthD = 0;
            double mapHeightD = 0;
            double radioD = 0;

            try {
                // The six fields are, in order, width, height, min x, min y, ratio and
                // decompression mode. The pixel size is the map size divided by the ratio, rounded
                // with rint. For example, 600 / 2.0 gives 300, and 601 / 2.0 = 300.5 rounds to the
                // even 300.
                String[] split = mapInfoDataText.split(",");
                if (split.length >= 6) {
                    int mapWidth = Integer.parseInt(split[0]);
                    int mapHeight = Integer.parseInt(split[1]);
                    int mapMinX = Integer.parseInt(split[2]);
                    int mapMinY = Integer.parseInt(split[3]);
                    radioD = Float.parseFloat(split[4]);
                    compressIndex = Integer.parseInt(split[5]);//解压缩模式
                    mapWidthD = ((double) mapWidth) / radioD;
                    mapWidth_int = (int) Math.rint(mapWidthD);
                    mapHeightD = ((double) mapHeight) / radioD;
                    mapHeight_int = (int) Math.rint(mapHeightD);
                    Log.i("info", "1转成 List<PositionInfo>后长度111:" + mapWidth_int);
                    mapInfoSave = new MapInfo();
                    mapInfoSave.setWidth(mapWidth);
                    mapInfoSave.setHeight(mapHeight);
                    mapInfoSave.setMinX(mapMinX);
                    mapInfoSave.setMinY(mapMinY);
                    mapInfoSave.setRadio(radioD);
                    mapInfoSave.setCompressIndex(compressIndex);
                    mapInfoSave.setPixelWidth(mapWidth_int);
                    mapInfoSave.setPixelHeight(mapHeight_int);
                    MapInfo.setMapInfo(mapInfoSave);//保存一下
                }

            } catch (Exception e) {
                Log.i("info", "转成 List<PositionInfo>解压后报错:" + e.getMessage());
            }

            try {
                // Mode 2 is decompressed with decCombyte and then parsed. Mode 3 is parsed as it
                // stands. Any other mode leaves data empty, so a null entry is put.
                if (compressIndex == 2) {
                    Log.i("info", "1压缩前的comByteArray长度" + comByteArray.length);
                    comByteArray = MapProcessUtil.decCombyte(comByteArray);
                    Log.i("info", "1压缩后的comByteArray长度" + comByteArray.length);
                    data = MapProcessUtil.parseGlobalMapData(comByteArray, mapWidth_int, mapHeight_int);
                } else if (compressIndex == 3) {
                    data = MapProcessUtil.parseGlobalMapData3600(comByteArray, mapWidth_int, mapHeight_int);
                }
            } catch (Exception e) {
                Log.i("info", "转成 List<PositionInfo>解压后报错11:" + e.getMessage());
            }
        } catch (Exception e) {
            Log.i("info", "转成 List<PositionInfo>解压后报错11:" + e.getMessage());
        }

        // Counts cells of types 1, 2, 4 and 5. Other types do not count toward choosing a rendered
        // map.
        if (data != null && data.size() > 0) {
            int cleanedWallT = 0, cleanedWallBG = 0, forbiddenBG = 0;
            int dataSize = data.size();
            for (int i = 0; i < dataSize; i++) {
                PositionInfo posInfo = data.get(i);
                if (posInfo.getType() == 1) {
                    cleanedWallT++;
                } else if (posInfo.getType() == 2) {
                    cleanedWallBG++;
                } else if (posInfo.getType() == 4 || posInfo.getType() == 5) {
                    forbiddenBG++;
                }
            }

            // A grid with cells but none of the counted types gets the stock empty-map drawable,
            // scaled to 200 by 200, instead of a rendered map.
            if (cleanedWallT == 0 && cleanedWallBG == 0 && forbiddenBG == 0) {
                Bitmap mapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_map);
                int width=200;
                int height=200;
                mapBitmap=zoomImg(mapBitmap,width,height);
                mBitmapMap.put(taskId, mapBitmap);

            } else {
                // mapInfoSave is null here when the info text did not parse.
                Bitmap mapBitmap = MapProcessUtil.createCacheMapBitmap(data, mapInfoSave);
                mBitmapMap.put(taskId, mapBitmap);
                Log.e(TAG, "getMqttMessage222:------ taskId="+taskId +" ,"+ mapBitmap);
            }

        } else {
            mBitmapMap.put(taskId, null);
        }

        // Each finished download posts its own UI refresh. Setting the adapter again makes the
        // pager rebuild its pages, so a page created before its bitmap existed picks it up; the
        // pager then goes back to the page shown.
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBitmapMap != null && mInfoList != null && mPagerAdapter != null) {
                        mPagerAdapter.setHistoryBitmap(mBitmapMap);
                        mViewPager.setAdapter(mPagerAdapter);
                        mViewPager.setCurrentItem(mCurrentPosition);
                        mPagerAdapter.notifyDataSetChanged();
                        dismissLoadingDialog();
                    }
                }
            });
    }


    @Override
    protected void setListeners() {
        mDeleteImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.history_detail_delete_image) {
            showDeleteDialog();
        }
    }


    /**
     * Index 3006 with result 0 in the response parsed by the base class counts as a successful
     * delete. deleteBitmap posts to the UI thread itself, so the outer runOnUiThread only adds
     * another hop.
     */
    @Override
    public void NetJsonMessage(int index, String message) {
        super.NetJsonMessage(index, message);
        if (mResponse == null) return;
        if (index == 3006) {
            int result = mResponse.getResult();
            if (result == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteBitmap();
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread. When the last record goes, the screen closes. Otherwise, if the
     * deleted page was the last one, the index steps back. For example, deleting index 2 of 3
     * leaves size 2, so the index becomes 1. Deleting index 0 keeps index 0, which now shows the
     * former second record. The pager and indicator are then rebuilt for the shorter list.
     */
    private void deleteBitmap() {
        runOnUiThread(() -> {
            try {
                mBitmapMap.remove(mCurrentInfo.getTaskId());
                mInfoList.remove(mCurrentInfo);
                // Tells EventBus subscribers that a record was deleted. The post happens before
                // the empty check, so it is sent even when the screen then finishes.
                EventBus.getDefault().post(new EventMsg(0));
                if (mInfoList.isEmpty()) {
                    finish();
                    return;
                }
                if (mCurrentPosition == mInfoList.size())
                    mCurrentPosition--;
                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.setCurrentItem(mCurrentPosition);
                updateTextView(mInfoList.get(mCurrentPosition));
                mCurrentInfo = mInfoList.get(mCurrentPosition);
                // The navigator is set again and rebound so the circle count matches the new list
                // size.
                circleNavigator.setCircleCount(mInfoList.size());
                mMagicIndicator.setNavigator(circleNavigator);
                ViewPagerHelper.bind(mMagicIndicator, mViewPager);
                mPagerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                LogUtils.e(TAG, "deleteBitmap Exception", e);
            }
        });

    }

    private void updateTextView(SweepRecord sweepRecord) {
        mTimeText.setText("" + sweepRecord.getCleanTime());
        // The area is stored in hundredths and shown with one decimal. For example, 1234 becomes
        // 12.34, shown as "12.3".
        tvTotalSweepArea.setText(new DecimalFormat("#0.0").format(sweepRecord.getTotalArea() / 100F));
        mCleanModeText.setText(getCleanMode(sweepRecord));
        mCleanMapText.setText(sweepRecord.getMapName());
        mCleanPlanText.setText(sweepRecord.getPlanName());

    }

    /**
     * Only types 3 (edge) and 4 (spot) get their own text. Type 1 and every other value show auto.
     */
    private String getCleanMode(SweepRecord sweepRecord) {
        String result;
        if (1 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_auto);
        } else if (3 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_edge);
        } else if (4 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_spot);
        } else {
            result = getString(R.string.home_mode_auto);
        }
        return result;
    }

    /**
     * Maps a wider set of clean types. Type 4 shows the low-battery text for a failed scheduled
     * task, types 3 and 5 both show spot, and unknown values show auto.
     */
    private String getCleanMode2(SweepRecord sweepRecord) {
        String result;
        if (1 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_auto);
        } else if (3 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_spot);
        } else if (4 == sweepRecord.getCleanType()) {//预约任务低电量
            result = getString(R.string.history_reservation_failure_low_power);
        } else if (5 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_spot);
        } else if (6 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_spiral);
        } else if (7 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_edge);
        } else if (8 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_scrubbing);
        } else if (9 == sweepRecord.getCleanType()) {
            result = getString(R.string.home_mode_area);
        } else {
            result = getString(R.string.home_mode_auto);
        }
        return result;
    }

    /**
     * Values below 10 are suction levels: 3 is turbo, 1 is eco, and anything else is normal.
     * Values of 10 and above are water levels 11 to 13, and other values there give an empty
     * string. A repeat-clean flag of 1 appends the twice-clean text.
     */
    private String getPower(SweepRecord sweepRecord) {
        int cleanPerfer = sweepRecord.getCleanPerfer();
        String cleanPerferString;
        if (cleanPerfer < 10) {
            if (3 == cleanPerfer) {
                cleanPerferString = getString(R.string.home_mode_turbo);
            } else if (1 == cleanPerfer) {
                cleanPerferString = getString(R.string.home_mode_eco);
            } else {
                cleanPerferString = getString(R.string.home_mode_normal);
            }
        } else {
            if (11 == cleanPerfer) {
                cleanPerferString = getString(R.string.home_mode_water_low);
            } else if (12 == cleanPerfer) {
                cleanPerferString = getString(R.string.home_mode_water_medium);
            } else if (13 == cleanPerfer) {
                cleanPerferString = getString(R.string.home_mode_water_high);
            } else {
                cleanPerferString = "";
            }
        }
        if (1 == sweepRecord.getRepeatClean()) {
            return cleanPerferString + getString(R.string.history_clean_twice);
        } else {
            return cleanPerferString;
        }

    }

    /**
     * The position is read from the pager when OK is pressed, not when the dialog opens. The
     * request sends zero start and end times and the saved user token. The record stays on screen
     * until a success reply reaches onResponse or NetJsonMessage.
     */
    private void showDeleteDialog() {
        RobotDialog deleteDialog = new RobotDialog(this);
        deleteDialog.builder().setTitle(getResources().getString(R.string.note))
                .setCancelable(true)
                .setMessage(getResources().getString(R.string.history_sure_delete))
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentPosition = mViewPager.getCurrentItem();
                        if (mInfoList.size() <= 0) {
                            return;
                        }
                        mCurrentInfo = mInfoList.get(mCurrentPosition);
                        LogUtils.d(TAG, "delete taskId : " + mCurrentInfo.getTaskId());
                        showTimeOutLoadingDialog();
                        int taskId = mCurrentInfo.getTaskId();
                        long startTime = 0;
                        long endTime = 0;
                        RobotApplication.getMasterCaller().DeleteSweepingInfo(AppCache.did, taskId, startTime, endTime,
                                SharedPrefUtil.getFromCache(ActivityHistoryDetailGD.this, "user_info", "token"));
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
    }

    /**
     * Recycles every cached bitmap. The adapter shares this map, so its pages must not draw them
     * after this point.
     */
    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        Bitmap bitmap;
        for (Integer key : mBitmapMap.keySet()) {
            bitmap = mBitmapMap.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // The list is static and shared, so it is cleared to stop it outliving this screen. A
        // screen rebuilt for a new configuration (the device turned) reads it again.
        if (isFinishing()) {
            mInfoList = null;
        }
        // Skipped when no download was started, because mapFilePath is then never set.
        if (!TextUtils.isEmpty(mapFilePath)) {
            File targetFile = new File(mapFilePath);
            if (targetFile.exists() && targetFile.isDirectory()) {
                // Only an empty folder can be deleted: the map files in it go first.
                for (File mapFile : targetFile.listFiles()) {
                    mapFile.delete();
                }
                targetFile.delete();
            }
        }
        super.onDestroy();
    }

    /**
     * A successful reply to the delete command removes the shown record and closes the loading
     * dialog opened by the confirmation. A failure code leaves that dialog up until its own
     * timeout.
     */
    @Override
    public void onResponse(int requestId, int result, String message) {
        super.onResponse(requestId, result, message);
        if (requestId == MqttCaller.CMD_DELETE_SWEEPING_INFO) {
            if (result == 0) {
                deleteBitmap();
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Only logs incoming MQTT messages and changes nothing on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MQTTMessage event) {
        Log.i(TAG, "getMqttMessage: ---->>>"+event.getMessage());
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. For example, 400 by 300 scaled
     * to 200 by 200 uses factors 0.5 and about 0.667. The last argument turns on filtering while
     * scaling.
     */
    public  Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
}
