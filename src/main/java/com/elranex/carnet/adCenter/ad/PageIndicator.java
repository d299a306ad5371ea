/*
 * Contract for a pager indicator that follows page changes, binds to a ViewPager (optionally at a
 * start position) and forwards page events to a further listener.
 */
package com.elranex.carnet.adCenter.ad;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view) ;

    public void setViewPager(ViewPager view, int initialPosition) ;

    public void notifyDataSetChanged() ;

    public void setCurrentItem(int item) ;

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) ;

}
