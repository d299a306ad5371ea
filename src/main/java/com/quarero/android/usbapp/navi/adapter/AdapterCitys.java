/*
 * Backs an expandable province/city list from a list of ModelProvince objects. Each province is a
 * group row and its cities are child rows, inflated from two separate layouts. The list passed in
 * is held by reference, so changes to it show once the list view is refreshed.
 */
package com.quarero.android.usbapp.navi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.model.ModelCity;
import com.quarero.android.usbapp.navi.model.ModelProvince;

import java.util.List;

/**
 * 省市列表：组为省份（直辖市没有子项），子项为城市
 */
public class AdapterCitys extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final List<ModelProvince> datas;

	public AdapterCitys(Context context, List<ModelProvince> datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ModelProvince p = datas.get(groupPosition);
		// Municipalities and provinces with a null city list report no children, so the list never
		// asks getChild for them. A municipality that has cities still shows as a leaf.
		return p.isSpecialAdmin() || p.getCitys() == null ? 0 : p.getCitys().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Indexes the city list directly, so childPosition must stay below getChildrenCount.
		return datas.get(groupPosition).getCitys().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves: group 2 always has id 2, whichever province sits
		// there.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when there is none to recycle. A recycled view just gets new
			// text.
			convertView = inflater.inflate(R.layout.navi_city_group, null);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(datas.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.navi_city_child, null);
		}
		ModelCity city = (ModelCity) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.tvName)).setText(city.getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
