package com.quadanex.cleanrobot.ui.home;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.networkmqtt.bean.MQTTMessage;
import com.quadanex.robotsdk.conn.listener.OnBinaryDataListener;
import com.quadanex.robotsdk.conn.network.BinaryBean;
import com.quadanex.robotsdk.conn.network.BinaryDataType;
import com.mivevo.bean.MemoryMap;
import com.mivevo.common.RobotMapApi;
import com.mivevo.crl200gd.map.MapApi;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.ButtonUtil;
import com.mivevo.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Base of the home screen: holds the live map (mMapApi, made by the subclass), draws the robot's
 * real-time map packets into it, and keeps the "memoryMap" cache that the map-manage dialog reads.
 * <p>
 * Real-time map packet (binary MQTT payload on the map-sync topic): little-endian int32s
 * {@code packId, x1, y1, type1, x2, y2, type2, ...}, the same layout as one entry of a
 * get_buffer_map "mapdata" array. packIds rise by one per packet.
 * <p>
 * Memory maps (the answer to getAllMemoryMap) arrive on the push channel as a completed
 * PACK_TYPE_MAP_DATA_PLAN_ALL transfer for the current device, in the map library's 4016 format.
 * The robot's current one (status map_head_id) is drawn with its rooms in the hidden map layout
 * (home_map_hide), which the room selection shows; the subclass, a GlobalView.RoomListener,
 * hears of the rooms picked on it.
 */
public abstract class HomeBaseActivity extends BaseActivity implements OnBinaryDataListener {

    protected MapApi mMapApi;

    /**
     * packId of the last real-time map packet; 0 when there is none to weigh against a full map.
     */
    protected long lastPackageId;

    private long mRealPointCount;
    private long mBreakMinPkId;
    private long mBreakPointCount;

    private RobotMapApi mMemoryMapApi;

    @Override
    protected void onResume() {
        super.onResume();
        RobotApplication.getMasterRequest().setOnBinaryDataListener(this);
    }

    /**
     * Draws one real-time map packet. A gap in the packIds means packets were lost: it is counted
     * and the full map is asked for again (handler message 9, obj false).
     */
    protected void parseMapData(MQTTMessage mqttMessage, int chargeStatus, String productName, WeakHandler handler) {
        byte[] bytes = mqttMessage.getBinaryData();
        if (bytes == null || bytes.length < 4) {
            return;
        }
        IntBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        int[] pack = new int[buffer.remaining()];
        buffer.get(pack);
        long packId = pack[0];
        LogUtils.i("Robot/HomeBaseActivity", productName + " real-time map packageId: " + packId + ", points: " + (pack.length - 1) / 3);
        setPackageIdLog("real-time map packageId-->" + packId);

        if (lastPackageId != 0 && packId > lastPackageId + 1) {
            if (mBreakMinPkId == 0 || lastPackageId + 1 < mBreakMinPkId) {
                mBreakMinPkId = lastPackageId + 1;
            }
            mBreakPointCount += packId - lastPackageId - 1;
            showBreakPointView(mBreakMinPkId, mBreakPointCount);
            if (!ButtonUtil.getInstance().isFastOneSecondClick(1 << 20)) {
                handler.sendMessage(handler.obtainMessage(9, false));
            }
        }
        lastPackageId = packId;
        mRealPointCount += (pack.length - 1) / 3;
        showRealPointCountView(mRealPointCount);

        // As with the full map, nothing is drawn while the robot is on its dock.
        if (chargeStatus == 0) {
            mMapApi.mapPackData(pack, false);
        }
    }

    /**
     * Debug log hook; the subclass shows the line in its log panel.
     */
    protected void setPackageIdLog(String packageIdLog) {
        LogUtils.i("Robot/HomeBaseActivity", packageIdLog);
    }

    /**
     * Hook: number of real-time map points received so far.
     */
    protected void showRealPointCountView(long realPointCount) {
    }

    /**
     * Hook: smallest lost packId and the number of lost real-time map packets.
     */
    protected void showBreakPointView(long breakMinPkId, long breakPointCount) {
    }

    /**
     * Hook: the robot's memory maps arrived and are in the "memoryMap" cache.
     */
    protected void onMemoryMaps(ArrayList<MemoryMap> memoryMapList) {
    }

    @Override
    public void onBinaryData(BinaryBean binaryBean) {
        if (binaryBean.getDeviceID() != AppCache.did) {
            return;
        }
        BinaryDataType[] binaryDataTypes = binaryBean.getBinaryDataTypes();
        if (binaryDataTypes[0] == BinaryDataType.PACK_TYPE_MAP_DATA_PLAN_ALL
                && binaryDataTypes[1] == BinaryDataType.PACK_DATA_TRANSMISSION_COMPLETED) {
            if (mMemoryMapApi == null) {
                mMemoryMapApi = new RobotMapApi();
                mMemoryMapApi.setMapListener(memoryMapList -> {
                    LogUtils.i("Robot/HomeBaseActivity", "memory maps: " + memoryMapList.size());
                    SerializUtil.serializ(memoryMapList, mContext, "memoryMap");
                    dismissLoadingDialog();
                    onMemoryMaps(memoryMapList);
                });
                // The stored map is drawn with its rooms in the hidden map layout, which the room
                // selection shows; the rooms picked on it go to the screen.
                mMemoryMapApi.setRoomListener((GlobalView.RoomListener) this);
                mMemoryMapApi.initMapView(this, findViewById(R.id.home_map_hide));
            }
            // Every map goes to the cache; only the robot's current one is drawn for the rooms.
            byte[] data = binaryBean.getBinaryData();
            boolean current = data.length >= 4 && String.valueOf(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt())
                    .equals(RobotStatus.getInstance().map_head_id);
            mMemoryMapApi.parseMapData(4016, data, current ? 1 : 0);
            if (current) {
                mMemoryMapApi.reLocation();
            }
        }
    }
}
