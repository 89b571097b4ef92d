package com.mivevo.crl200gd.map;

import com.mivevo.bean.MapInfo;
import com.mivevo.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the home screen's live map and shows it in a MapView: the cells of the grid (one
 * PositionInfo per cell, cell (x, y) at index y * pixelWidth + x), the real-time cells received
 * since the last whole map with their package ids, the dock position and the beautify choice.
 * Works without GL: MapView only draws what GridMap holds.
 */
public class MapApi {
    private static final String TAG = "Robot/MapApi";

    /**
     * Grid side when no map size is known, the 120 x 120 grid.
     */
    private static final int DEFAULT_SIZE = 120;

    /**
     * Set by the home screen once a whole map has arrived.
     */
    public boolean mReviceAllMap;

    private final MapView mMapView;
    private final GridMap mGridMap;
    private boolean mIsBeau;
    private boolean mStopUpdateMap;
    private boolean mIsReset;
    private MapInfo mMapInfo;
    private List<PositionInfo> mMapList;
    private final List<PositionInfo> mPointList = new ArrayList<>();
    private int mRobotIndex = -1;
    private int mChargeX = 60;
    private int mChargeY = 60;
    private AllMapListener mAllMapListener;

    public MapApi(MapView mapView, boolean isBeau) {
        mMapView = mapView;
        mGridMap = mapView.getGridMap();
        mIsBeau = isBeau;
        mMapView.setBeautify(isBeau);
    }

    public void setBackgroundNull() {
        mMapView.setBackground(null);
    }

    public void setAllMapListener(AllMapListener listener) {
        mAllMapListener = listener;
    }

    /**
     * Grid size for the cells that follow; also sets how GridMap turns cells into GL units.
     */
    public void setMapWidthAndHeight(MapInfo mapInfo) {
        mMapInfo = mapInfo;
        mGridMap.updateWidthAndHeight(mapInfo);
    }

    /**
     * Takes a whole map (every cell, in cell order, as MapProcessUtil.processMapData gives it):
     * it replaces the grid and the real-time cells kept so far, and is shown unless updates are
     * stopped. A list shorter than pixelWidth * pixelHeight (such as the single error cell of a
     * map that could not be read) is ignored.
     */
    public void updateMapData(List<PositionInfo> list) {
        if (list == null || !isWholeMap(list)) {
            return;
        }
        setWholeMap(list);
        mPointList.clear();
        showMap();
    }

    /**
     * Takes a whole map that is older than some real-time cells already received: the map
     * replaces the grid, then the kept real-time cells with a higher package id than the map's
     * are laid over it again and the older ones are dropped. A list that is not a whole map is
     * ignored.
     */
    public void updateMapDataCache(List<PositionInfo> list) {
        if (list == null || !isWholeMap(list)) {
            return;
        }
        long packId = list.get(0).packId;
        setWholeMap(list);
        Iterator<PositionInfo> iterator = mPointList.iterator();
        while (iterator.hasNext()) {
            PositionInfo point = iterator.next();
            if (point.packId <= packId) {
                iterator.remove();
            } else {
                mergePoint(point);
            }
        }
        LogUtils.i(TAG, "updateMapDataCache -> map packId " + packId + ", newer points " + mPointList.size());
        showMap();
    }

    /**
     * The real-time cells the robot kept (the "get_buffer_map" reply), added like real-time
     * cells. The home screen reads that reply itself: JSON
     * {"did":D,"control":"get_buffer_map","result":0,"mapdata":"[[packId,x,y,type,x,y,type,...],[packId],...]"},
     * where mapdata is a JSON string holding an array of packets, each an array of integers: the
     * package id, then x, y, type for each cell; a packet without cells is just [packId] and
     * becomes a placeholder cell (0, 0) of type 3. A result other than 0 makes the app pull the
     * whole map again.
     */
    public void setBufferList(List<PositionInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        addPoints(list);
        showMap();
    }

    /**
     * One map package, as a real-time map packet carries it: pack[0] the package id, then x, y,
     * type for each cell. With isAll the package holds the whole map (every cell, in cell order)
     * and replaces the grid; otherwise its cells are real-time cells: each overwrites its grid
     * cell and is kept with the package id. A package without cells is kept as a placeholder cell
     * (0, 0) of type 3, as the buffer map has it. The map is shown unless updates are stopped.
     */
    public void mapPackData(int[] pack, boolean isAll) {
        long packId = pack[0];
        List<PositionInfo> list = new ArrayList<>(pack.length / 3);
        for (int i = 1; i + 2 < pack.length; i += 3) {
            list.add(MapProcessUtil.newPoint(pack[i], pack[i + 1], pack[i + 2], packId));
        }
        if (isAll) {
            setWholeMap(list);
            mPointList.clear();
        } else {
            if (list.isEmpty()) {
                list.add(MapProcessUtil.newPoint(0, 0, 3, packId));
            }
            addPoints(list);
        }
        showMap();
    }

    /**
     * While stopped, new cells are kept but not drawn; resuming draws them.
     */
    public void setStopUpDateMap(boolean stop) {
        mStopUpdateMap = stop;
        if (!stop) {
            showMap();
        }
    }

    /**
     * Lowest package id among the real-time cells kept since the last whole map, 0 without any.
     */
    public long getPointMinPackageId() {
        long min = 0;
        for (PositionInfo point : mPointList) {
            if (min == 0 || point.packId < min) {
                min = point.packId;
            }
        }
        return min;
    }

    public List<PositionInfo> getAllMapList() {
        return mMapList;
    }

    public void updateBeautyMap(boolean isBeau) {
        mIsBeau = isBeau;
        mMapView.setBeautify(isBeau);
        showMap();
        mMapView.requestRender();
    }

    /**
     * Dock position in grid cells.
     */
    public void updateChargePos(int x, int y) {
        mChargeX = x;
        mChargeY = y;
        mGridMap.updateChargePos(x, y);
        mMapView.requestRender();
    }

    /**
     * The robot stands on its dock: puts the robot icon there.
     */
    public void checkPoseToChargeBase() {
        mGridMap.updateRobotPose(mGridMap.getGlPointX(mChargeX), mGridMap.getGlPointY(mChargeY));
        mMapView.requestRender();
    }

    public void clearRobotAndChargePos() {
        mGridMap.clearRobotPos();
        mGridMap.clearChargePos();
        mMapView.requestRender();
    }

    /**
     * Centres the view on the dock (chargeStatus 1 or 2) or on the cleaned cells.
     */
    public void resetLocation(int chargeStatus) {
        float[] area = mGridMap.getMapValidArea(chargeStatus);
        if (area != null) {
            mMapView.fitArea(area);
        }
    }

    /**
     * Clears the drawn map and hides the robot and dock icons until the map is shown again; the
     * kept cells stay.
     */
    public void resetMap() {
        mIsReset = true;
        mGridMap.resetMap();
        mMapView.setShowMap(false);
        mMapView.requestRender();
    }

    /**
     * True from resetMap until a map is shown again.
     */
    public boolean getIsReset() {
        return mIsReset;
    }

    /**
     * Starts a new map: drops the kept cells, then clears the drawn map.
     */
    public void resetMapData() {
        mMapList = null;
        mPointList.clear();
        mRobotIndex = -1;
        resetMap();
    }

    private void showMap() {
        if (mStopUpdateMap || mMapList == null) {
            return;
        }
        mIsReset = false;
        if (mIsBeau) {
            mGridMap.updateDataBitmap(mMapList);
        } else {
            // updateData adds to the points already drawn, so they are cleared first.
            mGridMap.resetMap();
            mGridMap.updateData(mMapList);
        }
        mMapView.setShowMap(true);
        mMapView.requestRender();
    }

    private int getGridWidth() {
        return mMapInfo != null ? mMapInfo.getPixelWidth() : DEFAULT_SIZE;
    }

    private int getGridHeight() {
        return mMapInfo != null ? mMapInfo.getPixelHeight() : DEFAULT_SIZE;
    }

    private boolean isWholeMap(List<PositionInfo> list) {
        return list.size() >= getGridWidth() * getGridHeight();
    }

    private void setWholeMap(List<PositionInfo> list) {
        mMapList = list;
        mRobotIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == 3) {
                mRobotIndex = i;
            }
        }
    }

    private void addPoints(List<PositionInfo> points) {
        int width = getGridWidth();
        int height = getGridHeight();
        if (mMapList == null || mMapList.size() != width * height) {
            mMapList = new ArrayList<>(width * height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    mMapList.add(MapProcessUtil.newPoint(x, y, 0, 0));
                }
            }
            mRobotIndex = -1;
        }
        for (PositionInfo point : points) {
            mPointList.add(point);
            mergePoint(point);
        }
        long max = 0;
        for (PositionInfo point : mPointList) {
            max = Math.max(max, point.packId);
        }
        if (mAllMapListener != null) {
            mAllMapListener.onGetMaxPointPKID(max);
        }
    }

    /**
     * Writes a real-time cell into the grid. The robot's previous cell becomes cover when a new
     * robot cell arrives.
     */
    private void mergePoint(PositionInfo point) {
        int x = point.getX();
        int y = point.getY();
        // A packet without cells comes as a placeholder (0, 0) of type 3 that only carries its
        // package id.
        if (x == 0 && y == 0 && point.getType() == 3) {
            return;
        }
        if (x < 0 || y < 0 || x >= getGridWidth() || y >= getGridHeight()) {
            return;
        }
        int index = y * getGridWidth() + x;
        if (point.getType() == 3) {
            if (mRobotIndex >= 0 && mMapList.get(mRobotIndex).getType() == 3) {
                mMapList.get(mRobotIndex).setType(1);
            }
            mRobotIndex = index;
        }
        PositionInfo cell = mMapList.get(index);
        cell.setType(point.getType());
        cell.packId = point.packId;
    }

    public interface AllMapListener {
        /**
         * Highest package id among the real-time cells kept since the last whole map.
         */
        void onGetMaxPointPKID(long pkId);
    }
}
