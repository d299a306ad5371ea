/*
 * Binds a caller-owned list of City records to list rows, showing each name, an arrow when
 * sub-city data is present, and a highlight on one selected row. Rows are inflated once, then
 * recycled through a CityViewHolder kept in the view's tag. getView reads the selection index on
 * every bind.
 */
package com.elranex.carnet.violation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.violation.data.City;

import java.util.List;

public class CityAdapter extends BaseAdapter {

	private List<City> mCityData;
	private Activity mActivity;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;
	private LinearLayout lineBar;

	public CityAdapter(Activity atv, List<City> datas) {
		this.mCityData = datas;
		this.mActivity = atv;
		this.selectedPosition = -1;
	}

	/**
	 * Only stores the index. Rows change when the list next redraws them, such as after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return mCityData.size();
	}

	@Override
	public City getItem(int position) {
		return mCityData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1.inflate layout
		// 2.find view
		// 3.check if convertview can be reused
		// 4.set value
		CityViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CityViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.city_list_item, parent, false);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.lineBar = (LinearLayout) convertView
					.findViewById(R.id.lineBar);
			viewHolder.more = (ImageView) convertView
					.findViewById(R.id.arrow_more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CityViewHolder) convertView.getTag();
		}

		viewHolder.tvTitle.setText(mCityData.get(position).pName);

		String subCitiesJson = mCityData.get(position).pSubCities;
		// A value of two characters or fewer, such as "[]", counts as having no sub-cities and
		// hides the arrow.
		if (subCitiesJson != null && subCitiesJson.length() > 2) {
			viewHolder.more.setVisibility(ViewGroup.VISIBLE);

		} else {
			viewHolder.more.setVisibility(ViewGroup.GONE);
		}

		// Both branches set a color because a recycled row keeps the color from its last binding.
		if (position == selectedPosition) {
			viewHolder.tvTitle.setTextColor(0xfff18507);
		} else {
			viewHolder.tvTitle.setTextColor(0xff000000);
		}

		viewHolder.lineBar
				.setVisibility(position == selectedPosition ? View.VISIBLE
						: View.GONE);

		return convertView;
	}

}
