/*
 * Shows one pager page per stored map, each holding a map view that draws the map and its cleaning
 * plan and lets the user tap rooms. Room selection is kept per page in mRoomSetList, indexed by
 * page position. setList builds these sets, each map view's room listener adds and removes room
 * ids in its page's set, and getRoomSelectList copies a page's set out. Map views are also kept in
 * mGlobalViewList under their map head id, which clearRoomList uses to push one page's selection
 * into that map's view and reset the others. setList has to run before pages are created, since
 * initMap reads the set for its position.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.utils.LogUtils;
import com.mivevo.bean.CleanPlanInfo;
import com.mivevo.bean.MapHeadInfo;
import com.mivevo.bean.MemoryMap;
import com.mivevo.common.RobotMapApi;
import com.mivevo.glview.GlobalView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanMapSelectPagerAdapter extends PagerAdapter {
    private static final String TAG = "PlanMapSelectAdapter";
    private List<MemoryMap> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private Set<Byte> mRoomSet;
    private List<Set<Byte>> mRoomSetList;
    private int mMapId;
    private int mPosition;
    /**
     * Keyed by map head id, so a page created again for the same map replaces the earlier view.
     */
    private Map<Integer, GlobalView> mGlobalViewList;
    RobotMapApi mRobotMapApi;

    public PlanMapSelectPagerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mRoomSet = new HashSet<>();
        mRoomSetList = new ArrayList<>();
        mGlobalViewList = new HashMap<>();
    }

    /**
     * Creates one empty set per map; only the map at position starts with a copy of its own stored
     * rooms, so rooms stored on other maps are not preselected. Any earlier selection is
     * discarded.
     */
    public void setList(int position, List<MemoryMap> mapSelectList) {
        mList = mapSelectList;
        mRoomSetList.clear();
        Set<Byte> selectedRooms;
        for (int i = 0; i < mapSelectList.size(); i++) {
            selectedRooms = new HashSet<>();
            Set<Byte> roomSet = null;
            if (i == position) {
                roomSet = mList.get(position).getmRoomSet();
            }
            Log.e(TAG, "initMap: 11 setList  ---- " + roomSet + " , " + position);
            if (roomSet != null) {
                for (Byte room : roomSet) {
                    selectedRooms.add(room);
                }
            }
            mRoomSetList.add(selectedRooms);
        }
        Log.i(TAG, "initMap setList: " + mRoomSetList);
    }

    public void setCurrentMapRoomSet(int currentItem, int mapId, List<Byte> room) {
        Log.e(TAG, "setCurrentMapRoomSet: " + room + " ,mapId " + mapId);
        // A null or empty room list leaves the stored set, map id and position as they were.
        if (room != null && room.size() >= 1) {
            mRoomSet.clear();
            for (int i = 0; i < room.size(); i++) {
                mRoomSet.add(room.get(i));
            }
            mMapId = mapId;
            mPosition = currentItem;
        }
    }

    /**
     * The view of page cur_pos's map gets that page's selection. Every other view has its
     * selection reset.
     */
    public void clearRoomList(int cur_pos) {
        // Returns before touching mList when setList has not built any sets yet.
        if (mRoomSetList.size() < 1) {
            return;
        }
        // cur_pos must be a valid index into mList. Example: views kept for map ids 5 and 9, with
        // cur_pos on map 9, give view 9 the set at cur_pos and reset view 5.
        mMapId = mList.get(cur_pos).getmMapId();
        Log.e(TAG, "clearRoomList: --- mRoomSetList " + mRoomSetList);
        Log.e(TAG, "clearRoomList: --------------position " + cur_pos + " ,mMapId  " + mMapId);
        for (int key : mGlobalViewList.keySet()) {
            Log.e(TAG, "clearRoomList: " + key);
            if (key == mMapId) {
                mGlobalViewList.get(key).setMapSelectRoom(mRoomSetList.get(cur_pos));
            } else {
                mGlobalViewList.get(key).resetSelectRoom();
            }
        }
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as its key, so identity is enough
        // to match them.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.d(TAG, "instantiateItem position : " + position);
        // A position outside the list or a null map entry yields null and adds no page.
        if (mList == null || mList.size() == 0 || position >= mList.size()) {
            LogUtils.e(TAG, "mList : " + mList);
            return null;
        }
        MemoryMap info = mList.get(position);
        if (info == null) {
            LogUtils.i(TAG, "info is null");
            return null;
        }
        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.plan_map_select_list_item, null);
        FrameLayout layout = view.findViewById(R.id.map_select_layout);
        initMap(layout, position, info.getMapHeadInfo(), info.getCleanPlanInfo());
        container.addView(view);
        return view;
    }


    private void initMap(FrameLayout layout, final int position, final MapHeadInfo info, final CleanPlanInfo planInfo) {
        // A null map header leaves the frame empty and registers no view for that page.
        mRobotMapApi = new RobotMapApi();
        if (info == null) {
            return;
        }
        final GlobalView mGlobalView = new GlobalView(mContext);

        if (layout.getChildCount() != 0) {
            layout.removeAllViews();
        }
        layout.addView(mGlobalView);
        mGlobalViewList.put(info.getMapHeadId(), mGlobalView);
        // The same set object the room listener edits, so the initial selection and later taps
        // share one set.
        final Set<Byte> roomSet = mRoomSetList.get(position);
        Log.e(TAG, "initMap: 333   ---- roomSet: " + roomSet);
        // The drawing setup runs on an io thread, then waits 2000 ms before emitting; the
        // background is cleared and the view repositioned on the main thread only after that wait.
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                mGlobalView.setCleanMode(28);
                mGlobalView.updateGlobalMap(info);
                mGlobalView.updateCleanPlan(planInfo);
                mGlobalView.setMapSelectRoom(roomSet);
                mGlobalView.requestRender();
                sleepCurrentThread(2000);
                emitter.onNext("");

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mGlobalView.setBackground(null);
                        mGlobalView.reLocation();
                    }
                });
        Log.e(TAG, "initMap: ------------------ " + roomSet);
        mGlobalView.setRoomListener(new GlobalView.RoomListener() {
            @Override
            public void setSelect(byte roomId, boolean select) {
                Log.e(TAG, "setSelect:  roomId " + roomId + " , select； " + select);

                // Edits the page's set in place, so getRoomSelectList and clearRoomList see each
                // tap at once.
                if (select) {
                    mRoomSetList.get(position).add(roomId);
                    Log.e(TAG, "setSelect: true " + roomSet);
                } else {
                    mRoomSetList.get(position).remove(roomId);
                }

            }


            @Override
            public void clickRoomRect(int[] rectPoint, byte roomId, int roomTypeId) {
            }

            @Override
            public void setModeStatus(int clickStatus) {

            }
        });
        Log.i(TAG, "initMap: mRoomSetList " + mRoomSetList);

    }


    /**
     * Returns null when no sets exist, otherwise a new list, so changing it leaves the stored
     * selection unchanged; its order follows HashSet iteration, not tap order, and position must
     * be a valid page index.
     */
    public ArrayList<Byte> getRoomSelectList(int position) {
        Log.e(TAG, "getRoomSelectList:11 ---  postion " + position + " ," + mRoomSetList);
        if (mRoomSetList.size() < 1) {
            return null;
        }
        ArrayList<Byte> list = new ArrayList<>();
        for (Byte b : mRoomSetList.get(position)) {
            list.add(b);
        }
        return list;
    }

    /**
     * An interrupt ends the wait early; it is printed and not passed on.
     */
    private void sleepCurrentThread(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so new
     * lists and selections get redrawn.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
