/*
 * Binds a list of page views to a ViewPager through an inner adapter that adds and removes those
 * same View objects. The constructor sets the adapter and the page listener at once. The adapter
 * reads the list each time it is called, so after changing the list, call notifyDataSetChanged on
 * the adapter from getAdapter.
 */
package com.quarero.carnet.common.util;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerUtil {

    private ViewPager mViewPager;
    private List<View> mPageList;
    private MyPagerAdapter mAdapter;

    /**
     * 初始化ViewPager，及其他相关设置
     *
     * @param viewPager         viewPager控件
     * @param pageList          Page视图列表
     * @param pageChangeListenr Page滚动监听，可以为null
     */
    public ViewPagerUtil(ViewPager viewPager, List<View> pageList,
                         ViewPager.OnPageChangeListener pageChangeListenr) {
        mViewPager = viewPager;
        mPageList = pageList;
        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(pageChangeListenr);
    }

    public MyPagerAdapter getAdapter() {
        return mAdapter;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count follows the list's size at the moment it is asked for.
            return mPageList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its View itself, as instantiateItem returns it.
            return (arg0 == arg1);
        }

        /**
         * Inserts the page view at child index 0 and returns that view as the page's key.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mPageList.get(arg1), 0);
            return mPageList.get(arg1);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // Skips removal for a position past the end of a list that has shrunk.
            if (arg1 < mPageList.size()) {
                ((ViewPager) arg0).removeView(mPageList.get(arg1));
            }
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
        }

    }

}
