package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.quadanex.cleanrobot.R;

/**
 * Pages that each show one map image, or empty_map while a page has none. Pages are made again
 * on notifyDataSetChanged, so images that arrived since show up.
 */
public abstract class MapImagePagerAdapter extends PagerAdapter {

    private final Context mContext;

    protected MapImagePagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * The map image of a page, or null.
     */
    protected abstract Bitmap getMapBitmap(int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(mContext);
        Bitmap bitmap = getMapBitmap(position);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.empty_map);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
