/*
 * Lists search results, each a PoiFavoriteInfo, as numbered rows with a name, an address and a
 * distance, plus two buttons. The navigate button packs the current position and the destination
 * name and point into a Bundle. It then asks the host activity's mBusinessFargment to show the
 * route fragment. The map button turns the whole result list into Poi records and asks the host
 * activity to show them all, with the tapped row as the chosen one. Both buttons cast the
 * adapter's context to ActivityMapMain, so the adapter must be built with that activity.
 */
package com.quarero.android.usbapp.navi.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.poiquery.PoiFavoriteInfo;
import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.carnet.common.adapter.AdapterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表适配器
 */
public class AdapterSearchResult extends AdapterBase {

	public AdapterSearchResult(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (true) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(GetContext()).inflate(
					R.layout.list_item_search_result, null);
			viewHolder.tvNumber = (TextView) convertView
					.findViewById(R.id.tvNumber);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
			viewHolder.tvDis = (TextView) convertView.findViewById(R.id.tvDis);
			viewHolder.btnNavi = (ImageButton) convertView
					.findViewById(R.id.btnNavi);
			viewHolder.btnPoi = (ImageButton) convertView
					.findViewById(R.id.btnPoi);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PoiFavoriteInfo info = (PoiFavoriteInfo) getItem(position);
		// Numbers start at 1: position 0 shows "1.".
		viewHolder.tvNumber.setText((position + 1) + ".");
		viewHolder.tvName.setText(info.fav.name);
		// Divides the distance by 1000 and formats it with two decimals, so 1234 shows as
		// "1.23KM". The decimal mark follows the default locale.
		viewHolder.tvDis.setText(String.format("%.2f",
				info.distance / 1000f)
				+ "KM");
		viewHolder.tvAddr.setText(info.fav.address);
		viewHolder.btnNavi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Throws ClassCastException if the context is not ActivityMapMain.
				ActivityMapMain aMap = (ActivityMapMain) GetContext();
				Bundle bundle = new Bundle();
				// 当前定位经纬度
				bundle.putParcelable("startPoi", aMap.mPoint);
				bundle.putString("destName",
						info.fav.name);
				bundle.putParcelable("destPoi", info.fav.pos);
				// 显示规划路线页面
				aMap.mBusinessFargment.showFragment(
						"tag_route", bundle, true);
			}
		});
		viewHolder.btnPoi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is captured at bind time; the activity uses it as the index of the
				// tapped entry.
				goMapShowPoi(position);
			}
		});
		return convertView;
	}
	/**
	 * 将搜索热点在地图显示
	 * 
	 * @param showId
	 *            需要显示的POI点位置
	 */
	private void goMapShowPoi(int showId) {
		// Copies the adapter's list into a new list; nothing happens when the list is empty.
		List<PoiFavoriteInfo> datas = new ArrayList<PoiFavoriteInfo>();
		datas.addAll(GetList());
		if (GetList().size()!=0) {
			List<Poi> resultPoi = new ArrayList<Poi>();
			resultPoi.clear();
			for (int i = 0; i < datas.size(); i++) {
				PoiFavorite pf = datas.get(i).fav;
				Poi poi = new Poi();
				poi.setName(pf.name);
				poi.setAddr(pf.address);
				// Distance and coordinates are stored as strings, with pos.y as latitude and pos.x
				// as longitude.
				poi.setDis(String.valueOf(datas.get(i).distance));
				poi.setLat(String.valueOf(pf.pos.y));
				poi.setLon(String.valueOf(pf.pos.x));
				resultPoi.add(poi);
			}
			ActivityMapMain app = ((ActivityMapMain) GetContext());
			// Every entry is converted in order, so showId is still the tapped row's index in
			// resultPoi.
			app.showAllPoi(resultPoi, showId);
		}
	}
	class ViewHolder {
		TextView tvNumber;
		TextView tvName;
		TextView tvAddr;
		TextView tvDis;
		ImageButton btnNavi;
		ImageButton btnPoi;
	}
}
