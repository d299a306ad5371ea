/*
 * Manages the map activity's fragment panels inside the R.id.content container through the
 * supplied FragmentManager, with each panel identified by one of the TAG_ constants.
 * showFragment(tag, args, isAddToBackStack) either creates the panel on first use through
 * getFragmentByTag and adds it under its tag, or shows the existing one and passes new args to
 * refreshFragmentData. The other methods look fragments up by the same tag to hide, show, remove
 * or query them. Each operation begins its own transaction and stores it in mTransaction, so no
 * transaction is carried from one call to the next.
 */
package com.quarero.android.usbapp.navi.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.fragment.FgCitys;
import com.quarero.android.usbapp.navi.fragment.FgFav;
import com.quarero.android.usbapp.navi.fragment.FgOfflineDataManager;
import com.quarero.android.usbapp.navi.fragment.FgRoute;
import com.quarero.android.usbapp.navi.fragment.FgSearch;
import com.quarero.android.usbapp.navi.fragment.FgSearchResult;
import com.quarero.android.usbapp.navi.fragment.FgTool;

public class BusinessFargment {

	/**
	 * These tags serve as FragmentManager tags and back-stack entry names, and they select the
	 * class that getFragmentByTag creates.
	 */
	public final static String TAG_SEARCH = "tag_search";
	public final static String TAG_SEARCH_RESUT_LIST = "tag_search_resut_list";
	public final static String TAG_ROUTE = "tag_route";
	public final static String TAG_TOOL = "tag_tool";
	public final static String TAG_FAV = "tag_fav";
	public final static String TAG_OFFLINE = "tag_offline";
	public final static String TAG_CITYS = "tag_citys";

	ActivityMapMain mActivityMapMain;
	/**
	 * Every method that changes fragments overwrites this field, so it holds only the most recent
	 * transaction.
	 */
	FragmentTransaction mTransaction;
	FragmentManager mFragmentManager;

	public BusinessFargment(ActivityMapMain mapMain,
			FragmentManager fragmentManager) {
		this.mActivityMapMain = mapMain;
		this.mFragmentManager = fragmentManager;
	}

	/**
	 * @param tag
	 *            Fragment tag
	 * @param isAddToBackStack
	 *            true addToBackStack
	 */
	public void showFragment(String tag, Bundle args, boolean isAddToBackStack) {
		ActivityMapMain.isBackTop = false;
		mTransaction = mFragmentManager.beginTransaction();
		mTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
		// A fragment already added under this tag is shown again rather than added twice, which
		// keeps one instance per tag.
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = getFragmentByTag(tag, args);
			mTransaction.add(R.id.content, fragment, tag);
			if (isAddToBackStack) {
				// The back-stack entry is named by the tag, so onPopBack undoes this add.
				mTransaction.addToBackStack(tag);
			}
			// This path uses commit, while the other methods here use commitAllowingStateLoss, so
			// it throws if it is called after the activity has saved its state.
			mTransaction.commit();
		} else {
			mTransaction.show(fragment).commit();
			// Only a reused fragment is refreshed here, because a new one already received args
			// through setArguments. Null args leave the shown fragment's data unchanged.
			if (args != null) {
				refreshFragmentData(tag, fragment, args);
			}
		}
	}

	public void onPopBack() {
		// This pops the latest back-stack entry, and entries exist only for fragments added with
		// isAddToBackStack true.
		mFragmentManager.popBackStack();
	}

	public void removeFragment(String tag) {
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			mTransaction = mFragmentManager.beginTransaction();
			mTransaction.remove(fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * 移除所有添加了的Fragment
	 */
	public void removeAllFragment() {
		// Covers five of the seven tags, so the offline and city fragments stay attached.
		String[] tags = { TAG_SEARCH, TAG_SEARCH_RESUT_LIST, TAG_ROUTE,
				TAG_TOOL, TAG_FAV };
		for (int i = 0; i < tags.length; i++) {
			removeFragment(tags[i]);
		}
	}

	public void hideFragment(String tag) {
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			hideFragment(fragment);
		}
	}

	public void hideFragment(Fragment fragment) {
		mTransaction = mFragmentManager.beginTransaction();
		mTransaction.hide(fragment).commitAllowingStateLoss();
	}

	public void showFragment(String tag) {
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			showFragment(fragment);
		}
	}

	public void showFragment(Fragment fragment) {
		mTransaction = mFragmentManager.beginTransaction();
		mTransaction.show(fragment).commitAllowingStateLoss();
	}

	public boolean isHideFragment(String tag) {
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		// A tag with no fragment reports false, the same result as a visible fragment.
		return fragment != null ? fragment.isHidden() : false;
	}

	/**
	 * 通过tag获取Fragment
	 */
	private Fragment getFragmentByTag(String tag, Bundle args) {
		// Each known tag maps to one new fragment class, and args, possibly null, becomes that
		// fragment's arguments bundle.
		Fragment fragment = null;
		if (tag.equals(TAG_SEARCH)) {
			fragment = new FgSearch();
		} else if (tag.equals(TAG_SEARCH_RESUT_LIST)) {
			fragment = new FgSearchResult();
		} else if (tag.equals(TAG_ROUTE)) {
			fragment = new FgRoute();
		} else if (tag.equals(TAG_TOOL)) {
			fragment = new FgTool();
		} else if (tag.equals(TAG_FAV)) {
			fragment = new FgFav();
		} else if (tag.equals(TAG_OFFLINE)) {
			fragment = new FgOfflineDataManager();
		} else if (tag.equals(TAG_CITYS)) {
			fragment = new FgCitys();
		}
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 刷新Fragment数据
	 */
	private void refreshFragmentData(String tag, Fragment fragment, Bundle args) {
		// Only route, search and search-result fragments take new args, and each cast relies on
		// the fragment having been created by getFragmentByTag with the matching class. Any other
		// tag ignores the bundle.
		if (tag.equals(TAG_ROUTE)) {
			((FgRoute) fragment).refreshData(args);
		} else if (tag.equals(TAG_SEARCH)) {
			((FgSearch) fragment).refreshData(args);
		} else if (tag.equals(TAG_SEARCH_RESUT_LIST)) {
			((FgSearchResult) fragment).refreshData(args);
		}
	}
}
