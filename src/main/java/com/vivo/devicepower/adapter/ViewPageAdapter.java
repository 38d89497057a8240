/*
 * Supplies ViewPager pages, each a RecyclerView showing the same device list through its own
 * LockScreenAdapter. The page count is mViewCount, which starts at 1 and changes only through
 * setViewCount; that setter does not notify the pager itself. Each page has vertical scrolling
 * disabled and is scrolled so page n starts at device n*3, matching PAGE_DEVICE_COUNT; page 2, for
 * example, starts at item 6. The page view is its own key object, so destroyItem removes it and
 * isViewFromObject compares by identity.
 */
package com.vivo.devicepower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.device.DevicePowerUtils;

import com.vivo.devicepower.model.Device;

import java.util.ArrayList;
import java.util.List;

public class ViewPageAdapter extends PagerAdapter {
    public static final int PAGE_DEVICE_COUNT = 3;
    private static final String TAG = "ViewPageAdapter";
    private LinearLayoutManager mLayoutManager;
    private LockScreenAdapter mLockScreenAdapter;
    private Context mContext;
    private List<Device> mDeviceList = new ArrayList();
    private RecyclerView mRecyclerView;
    private int mViewCount = 1;

    public ViewPageAdapter(List<Device> list, Context context) {
        this.mDeviceList = list;
        this.mContext = context;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.mViewCount;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        DevicePowerUtils.logDebugDevicePower(TAG, "instantiateItem -> " + position);
        // These fields are reassigned for every page created, so they hold only the most recently
        // instantiated page.
        this.mRecyclerView = new RecyclerView(this.mContext);
        this.mLayoutManager = new LinearLayoutManager(this.mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        this.mLockScreenAdapter = new LockScreenAdapter(this.mContext, this.mDeviceList);
        this.mRecyclerView.setAdapter(this.mLockScreenAdapter);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (position >= 0) {
            this.mRecyclerView.scrollToPosition(position * 3);
        }
        viewGroup.addView(this.mRecyclerView);
        return this.mRecyclerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        DevicePowerUtils.logDebugDevicePower(TAG, "isViewFromObject");
        return view == object;
    }

    public void setViewCount(int viewCount) {
        this.mViewCount = viewCount;
    }
}
