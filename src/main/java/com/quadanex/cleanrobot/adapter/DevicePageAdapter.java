package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.robotsdk.conn.rsp.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per robot in the device list: its image and name, and a delete button. The button
 * shows on the current robot's page (AppCache.did) while the pager is idle, and deletes that
 * robot through the listener.
 */
public class DevicePageAdapter extends PagerAdapter {

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    private final Context mContext;
    private final List<DeviceInfo> mList;
    private final List<View> mViewList = new ArrayList<>();
    private int mState = ViewPager.SCROLL_STATE_IDLE;
    private OnDeleteClickListener mOnDeleteClickListener;

    public DevicePageAdapter(Context context, List<DeviceInfo> list) {
        mContext = context;
        mList = list;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    /**
     * The pager's scroll state, ViewPager.SCROLL_STATE_*; notifyDataSetChanged shows it on the
     * pages' Delete.
     */
    public void setState(int state) {
        mState = state;
    }

    /**
     * Builds one page per robot now in the list. Set the adapter on the pager again afterwards.
     */
    public void updateViewList() {
        mViewList.clear();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < mList.size(); i++) {
            mViewList.add(inflater.inflate(R.layout.item_device_page, null));
        }
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // The list can change before updateViewList runs; a page past its end keeps what it showed.
        if (position < mList.size()) {
            DeviceInfo info = mList.get(position);
            ImageView image = view.findViewById(R.id.device_page_image);
            TextView name = view.findViewById(R.id.device_page_name);
            TextView delete = view.findViewById(R.id.device_page_delete);
            image.setImageResource(info.getImageRes());
            name.setText(info.getNickname());
            showDelete(view, position);
            delete.setOnClickListener(v -> {
                if (mOnDeleteClickListener != null) {
                    mOnDeleteClickListener.onDeleteClick();
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The pages stay (re-creating them mid-scroll leaves the pager off its page); only their
     * Delete follows the current robot and the scroll state. updateViewList and setAdapter build
     * new pages when the robots change.
     */
    @Override
    public void notifyDataSetChanged() {
        for (int i = 0; i < mViewList.size(); i++) {
            showDelete(mViewList.get(i), i);
        }
        super.notifyDataSetChanged();
    }

    private void showDelete(View page, int position) {
        boolean current = position < mList.size() && mList.get(position).getRobotId() == AppCache.did;
        page.findViewById(R.id.device_page_delete)
                .setVisibility(current && mState == ViewPager.SCROLL_STATE_IDLE ? View.VISIBLE : View.GONE);
    }
}
