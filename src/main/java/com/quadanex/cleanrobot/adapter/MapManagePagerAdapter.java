package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.ImageLoader;
import com.mivevo.bean.MemoryMap;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per saved map in the map manage dialog, showing the thumbnail the home screen saved
 * in the ImageLoader cache for this robot and map.
 */
public class MapManagePagerAdapter extends MapImagePagerAdapter {

    private final ImageLoader mImageLoader;
    private final ArrayList<MemoryMap> mList;

    public MapManagePagerAdapter(Context context, ArrayList<MemoryMap> list) {
        super(context);
        mImageLoader = new ImageLoader(context);
        mList = list;
    }

    public List<MemoryMap> getMList() {
        return mList;
    }

    public ArrayList<MemoryMap> getMemoryMaplist() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    protected Bitmap getMapBitmap(int position) {
        return mImageLoader.getMemoryBitmap(AppCache.devId, mList.get(position).getmMapId());
    }
}
