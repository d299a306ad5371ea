/*
 * Grid adapter for the search page that shows each ModelSearchPoi from AdapterBase's list as one
 * cell with an image and a name.
 */
package com.quarero.android.usbapp.navi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.model.ModelSearchPoi;
import com.quarero.carnet.common.adapter.AdapterBase;

import java.util.List;

/**
 * 搜索主页面的GridView适配器类
 */
public class AdapterSearchPoi extends AdapterBase {

	public AdapterSearchPoi(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (true) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(GetContext()).inflate(
					R.layout.grid_item_poi_search, null);
			viewHolder.ivItem = (ImageView) convertView
					.findViewById(R.id.ivItem);
			viewHolder.tvItem = (TextView) convertView.findViewById(R.id.tvItem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Items must be ModelSearchPoi, or the cast throws. getImageId is passed straight to
		// setImageResource, so it must be a drawable resource id.
		ModelSearchPoi m = (ModelSearchPoi) getItem(position);
		viewHolder.ivItem.setImageResource(m.getImageId());
		viewHolder.tvItem.setText(m.getName());
		return convertView;
	}

	/**
	 * Holds the cell's image and label views, stored in the cell's tag.
	 */
	class ViewHolder {
		ImageView ivItem;
		TextView tvItem;
	}
}
