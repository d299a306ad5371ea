/*
 * Custom view that draws one short horizontal line per ViewPager page as a centered row, the
 * current page orange and the rest light gray. It registers itself as the pager's page-change
 * listener and tracks the selected page from onPageSelected or setCurrentItem, redrawing with
 * invalidate. It forwards all three page callbacks to an optional outer listener.
 */
package com.elranex.carnet.adCenter.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告页指示器：每页一条横线，当前页的线高亮
 */
public class LinePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLineWidth;
	private final float mGapWidth;

	public LinePageIndicator(Context context) {
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are dp converted to pixels: at density 2 a line is 24px long, gaps are 8px and
		// strokes 4px.
		mLineWidth = 12 * density;
		mGapWidth = 4 * density;
		mPaintUnselected.setColor(Color.LTGRAY);
		mPaintUnselected.setStrokeWidth(2 * density);
		mPaintSelected.setColor(Color.rgb(0xF0, 0x83, 0x00));
		mPaintSelected.setStrokeWidth(2 * density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a pager with an adapter is attached.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// Width of the whole row: 3 pages at density 1 give 3*12 + 2*4 = 44px, and left offsets it
		// so the row is centered.
		float total = count * mLineWidth + (count - 1) * mGapWidth;
		float left = (getWidth() - total) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float x = left + i * (mLineWidth + mGapWidth);
			canvas.drawLine(x, y, x + mLineWidth, y, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// 每次换了适配器都会再调用，当前页从ViewPager重新读取
		mViewPager = view;
		// This replaces any listener already set on the pager, so other code must use
		// setOnPageChangeListener here to keep receiving page events.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must be called first; mViewPager is null until then.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
