/*
 * Flattens a two-level section/item structure into the single position index a ListView uses. Each
 * section takes one header position, followed by its items. Position math walks the sections from
 * 0, adding getCountForSection(i)+1 each time, until the position falls inside one. Subclasses
 * supply the per-section data and views. The final overrides turn a flat position into a (section,
 * index) pair and send headers and items to separate callbacks. Counts are recomputed on every
 * call, so the subclass's counts must not change between getCount and the view calls.
 */
package com.elranex.carnet.violation.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：每组先是一行组头，再是组内各项。组头和组内项是两种视图类型，互不复用。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		// Each section adds its items plus one header row. Sections of 2 and 0 items give 3 + 1 =
		// 4 positions, so an empty section still shows its header.
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		if (isSectionHeader(position)) {
			// Header rows have no data item, so null is returned without asking the subclass.
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		if (isSectionHeader(position)) {
			// -1 marks a header, which has no id of its own.
			return -1;
		}
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
		return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position),
				convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return: one for headers,
		// one for items.
		return 2;
	}

	public boolean isSectionHeader(int position) {
		// A header is recognised by its -1 in-section index. Positions past the end also get -1
		// and so count as headers.
		return getPositionInSectionForPosition(position) == -1;
	}

	/** 列表位置所在的组 */
	public int getSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		// Positions past the last row fall back to the last section. With no sections this returns
		// -1.
		return getSectionCount() - 1;
	}

	/** 列表位置在组内的序号，组头为 -1 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				// Example: sections of sizes 2 and 3 cover positions 0-2 and 3-6. Position 4 has
				// start 3, so 4-3-1 = 0, the first item of section 1. Position 3 gives -1, that
				// section's header.
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}
}
