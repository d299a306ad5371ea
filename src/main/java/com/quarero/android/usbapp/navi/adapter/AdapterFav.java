/*
 * Adapter for a list of favourite points; each row shows a 1-based number, a name and an address,
 * plus two buttons whose action depends on edit mode. Outside edit mode, btnPoi shows the point on
 * the map and btnNavi opens route planning to it. In edit mode, btnPoi opens an edit dialog
 * (search, rename, pick on map) and btnNavi deletes the favourite after confirmation. Rename and
 * delete write through PoiDao and then refresh the list. The context must be an ActivityMapMain,
 * because the click handlers cast it to reach the map state and fragments.
 */
package com.quarero.android.usbapp.navi.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.db.PoiDao;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.android.usbapp.navi.util.DialogCommon;
import com.quarero.android.usbapp.navi.view.MyDialog;
import com.quarero.carnet.common.adapter.AdapterBase;

import java.util.List;

public class AdapterFav extends AdapterBase {

	/**
	 * Read when rows are bound and clicked; it changes only through enableEditMode, which redraws
	 * the rows so their icons match.
	 */
	boolean isEdit = false;
	PoiDao mPoiDao;
	
	public AdapterFav(Context p_Context, List p_List) {
		super(p_Context, p_List);
		// Favourites store that rename and delete write to.
		mPoiDao = new PoiDao(p_Context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新创建条目视图
		if (true) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(GetContext()).inflate(R.layout.list_item_search_result, null);
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
			viewHolder.tvDis = (TextView) convertView.findViewById(R.id.tvDis);
			viewHolder.btnNavi = (ImageButton) convertView.findViewById(R.id.btnNavi);
			viewHolder.btnPoi = (ImageButton) convertView.findViewById(R.id.btnPoi);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
		// Items must be Poi objects, otherwise this cast throws.
		final Poi poi = (Poi) getItem(position);
		// Row labels are 1-based: position 0 shows "1.".
		viewHolder.tvNumber.setText(position + 1 + ".");
		viewHolder.tvName.setText(poi.getShowName());
		viewHolder.tvAddr.setText(poi.getAddr());
		// The distance field is hidden in favourite rows.
		viewHolder.tvDis.setVisibility(View.GONE);
		if (isEdit) {
			viewHolder.btnNavi.setBackgroundResource(R.drawable.btn_collect_delete_selector);
			viewHolder.btnPoi.setBackgroundResource(R.drawable.btn_collect_amend_selector);
		} else {
			viewHolder.btnNavi.setBackgroundResource(R.drawable.btn_search_navigation_selector);
			viewHolder.btnPoi.setBackgroundResource(R.drawable.btn_search_poi_selector);
		}
		viewHolder.btnPoi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit) {
					DialogCommon.showFavAddEditDialog(GetContext(), DialogCommon.FavAction.Edit, new DialogCommon.OnDialogFavListener() {

						@Override
						public void searchPoi(MyDialog dialog, View contentView) {
							// The search fragment is opened with the activity's current city, its
							// id and map point, and searchType 0.
							ActivityMapMain aMap=(ActivityMapMain) GetContext();
							Bundle bundle = new Bundle();
							bundle.putString("city", aMap.curCityName);
							bundle.putInt("cityid", aMap.curCityId);
							bundle.putInt("poi_x", aMap.mPoint.x);
							bundle.putInt("poi_y", aMap.mPoint.y);
							bundle.putInt("searchType", 0);
							aMap.mBusinessFargment.showFragment("tag_search", bundle, true);
						}

						@Override
						public void renamePoi(MyDialog dialog, View contentView) {
							DialogCommon.showEditTwoButtonDialog(GetContext(), "重命名", poi.getName(),
									new DialogCommon.OnEditDialogClickListener() {

										@Override
										public void confirmClick(MyDialog dialog, EditText v) {
											String newName = v.getText().toString();
											// An empty name keeps the dialog open and shows a
											// toast.
											if (!TextUtils.isEmpty(newName)) {
												dialog.dismiss();
												// The stored record is matched by its old name and
												// address; showName is then changed in memory, so
												// the row updates without a reload.
												mPoiDao.updatePoi(poi.getName(), newName, poi.getAddr());
												poi.setShowName(newName);
												notifyDataSetChanged();
											} else {
												Toast.makeText(GetContext(), "请输入名称", Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void cancelClick(MyDialog dialog, EditText v) {

										}
									});
						}

						@Override
						public void mapSelectPoi(MyDialog dialog, View contentView) {
							ActivityMapMain app=(ActivityMapMain) GetContext();
							app.selectMapPoi(poi.getName(), 3);
						}
					});
				} else {
					ActivityMapMain app=(ActivityMapMain) GetContext();
					app.showSinglePoi(poi);
				}
			}
		});

		viewHolder.btnNavi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isEdit) {
					DialogCommon.showTextTwoButtonDialog(GetContext(), "提示", "确认要删除收藏点?",
							new DialogCommon.OnTextDialogClickListener() {

								@Override
								public void confirmClick(MyDialog dialog, View v) {
									// Deleted by name and coordinates, so other favourites of
									// the same name stay, as they do in the list.
									mPoiDao.deletePoi(poi.getName(), poi.getLat(), poi.getLon());
									// Uses the position captured when the row was bound; after
									// removal the refresh renumbers the rows below, so deleting
									// row "2." makes the old "3." become "2.".
									GetList().remove(position);
									notifyDataSetChanged();
								}

								@Override
								public void cancelClick(MyDialog dialog, View v) {
								}
							});
				} else {
					ActivityMapMain aMap = (ActivityMapMain) GetContext();
					// Longitude becomes x and latitude y; both strings must parse as integers, or
					// parseInt throws NumberFormatException.
					Point p = new Point(Integer.parseInt(poi.getLon()), Integer.parseInt(poi.getLat()));
					Bundle bundle = new Bundle();
					// The route starts at the activity's current point and ends at this favourite.
					bundle.putParcelable("startPoi", aMap.mPoint);
					bundle.putString("destName", poi.getName());
					bundle.putParcelable("destPoi", p);
					aMap.mBusinessFargment.showFragment("tag_route", bundle, true);
				}
			}
		});
		return convertView;
	}

	/**
	 * Switches every row between view and edit buttons at once.
	 */
	public void enableEditMode(boolean p_IsEdit) {
		isEdit = p_IsEdit;
		notifyDataSetChanged();
	}

	/**
	 * Holds a row's views; stored as that row's tag.
	 */
	class ViewHolder {
		TextView tvNumber;
		TextView tvName;
		TextView tvAddr;
		TextView tvDis;
		ImageButton btnNavi;
		ImageButton btnPoi;
	}
}
