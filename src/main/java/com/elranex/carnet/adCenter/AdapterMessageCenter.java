/*
 * Pager adapter that serves fragments straight from the list given at construction: page position
 * is the list index and the page count is the list size. The list is kept by reference, not
 * copied.
 */
package com.elranex.carnet.adCenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 消息中心的页面适配器：按列表顺序给出各页（0 推广，1 系统通知）
 */
public class AdapterMessageCenter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mList;

	public AdapterMessageCenter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
