/*
 * A ListView that works with a SectionedBaseAdapter. After the rows are drawn, it paints the
 * header of the section holding the first visible row over the top of the list, and pushes that
 * header up as the next section's header arrives. Its nested OnItemClickListener turns the flat
 * row position into a section and a position within it, and sends header rows to onSectionClick.
 * The pinned header view is cached together with its section and reset by setAdapter.
 */
package com.elranex.carnet.violation.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 配合 SectionedBaseAdapter 的列表：当前所在组的组头固定画在顶部，点击分为组头点击和组内项点击。
 */
public class PinnedHeaderListView extends ListView {

	private View mPinnedHeader;
	private int mPinnedSection = -1;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Dropped so that a header view built for a previous adapter is never reused with the new
		// one.
		mPinnedHeader = null;
		mPinnedSection = -1;
		super.setAdapter(adapter);
	}

	public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Runs after super so the header sits above the rows. Nothing is pinned for other adapters
		// or for an empty list.
		if (!(getAdapter() instanceof SectionedBaseAdapter) || getAdapter().getCount() == 0 || getChildCount() == 0) {
			return;
		}
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = adapter.getSectionForPosition(first);
		// The header is rebuilt only when the section changes, and the cached view is passed back
		// for reuse.
		if (section != mPinnedSection || mPinnedHeader == null) {
			mPinnedHeader = adapter.getSectionHeaderView(section, mPinnedHeader, this);
			mPinnedSection = section;
		}
		// The width is set exactly to the list's inner width and the height is left unspecified,
		// so the header takes its natural height.
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mPinnedHeader.measure(widthSpec, heightSpec);
		mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), mPinnedHeader.getMeasuredHeight());

		// 下一组的组头顶上来时，把固定的组头往上推
		int offset = 0;
		View second = getChildAt(1);
		if (second != null && adapter.isSectionHeader(first + 1) && second.getTop() < mPinnedHeader.getMeasuredHeight()) {
			// Negative when the next header overlaps: a pinned height of 40 and a next-header top
			// of 25 give -15, drawing the pinned header 15 pixels higher.
			offset = second.getTop() - mPinnedHeader.getMeasuredHeight();
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}

	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			SectionedBaseAdapter adapter = (SectionedBaseAdapter) adapterView.getAdapter();
			int section = adapter.getSectionForPosition(rawPosition);
			int position = adapter.getPositionInSectionForPosition(rawPosition);
			// -1 marks a section header row rather than an item.
			if (position == -1) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, position, id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}
}
