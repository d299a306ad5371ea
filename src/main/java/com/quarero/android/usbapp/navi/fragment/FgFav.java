/*
 * Lists favourite POIs read from PoiDao. Tapping a row shows that POI on the map through
 * ActivityMapMain. The list can be switched into and out of an edit mode. datas is filled in
 * onCreate before any view exists, and onActivityCreated wraps that same list in AdapterFav. The
 * add button opens a dialog whose callbacks either open the search fragment, seeded with the
 * activity's current city and map point, or start selection on the map. addPoiFav reloads the
 * favourites from the database and refreshes the adapter, so it depends on onActivityCreated
 * having created that adapter.
 */
package com.quarero.android.usbapp.navi.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.adapter.AdapterFav;
import com.quarero.android.usbapp.navi.db.PoiDao;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.android.usbapp.navi.util.DialogCommon;
import com.quarero.android.usbapp.navi.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class FgFav extends Fragment implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Dismissed when a btnCancel click reaches onClick.
	 */
	AlertDialog dialog;
	// view
	LinearLayout linlayEdit;
	ImageButton btnBack, btnAddFav, btnEditFav;
	TextView btnEditComplete;
	ListView lvFav;
	// adapter
	AdapterFav mAdapterFav;
	/**
	 * Shared with AdapterFav; initData refills it in place rather than replacing it, so the
	 * adapter keeps seeing the current rows.
	 */
	List<Poi> datas = new ArrayList<Poi>();
	// dao
	PoiDao mPoiDao;

	/**
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initData because initData reads from it.
		mPoiDao = new PoiDao(getActivity());
		initData();
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fav_fragmet, null);
		// onTouch returns true, so touches on this root layout are consumed here.
		view.setOnTouchListener(this);
		linlayEdit = (LinearLayout) view.findViewById(R.id.linlayEdit);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnAddFav = (ImageButton) view.findViewById(R.id.btnAddFav);
		btnEditFav = (ImageButton) view.findViewById(R.id.btnEditFav);
		btnEditComplete = (TextView) view.findViewById(R.id.btnEditComplete);
		lvFav = (ListView) view.findViewById(R.id.lvFav);
		// The ListView shows this view in place of rows while datas is empty.
		TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		// 设置空布局
		lvFav.setEmptyView(tvEmpty);

		// listener
		btnBack.setOnClickListener(this);
		btnAddFav.setOnClickListener(this);
		btnEditFav.setOnClickListener(this);
		btnEditComplete.setOnClickListener(this);

		// 点击收藏点在地图上显示
		lvFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ActivityMapMain app = (ActivityMapMain) getActivity();
				// arg2 is the clicked row position, which indexes datas in the adapter's order.
				app.showSinglePoi(datas.get(arg2));
			}
		});
		return view;
	}

	/**
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapterFav = new AdapterFav(getActivity(), datas);
		lvFav.setAdapter(mAdapterFav);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.btnAddFav:// 添加收藏点
			// The search and map-select callbacks act on the activity; the rename callback does
			// nothing here.
			DialogCommon.showFavAddEditDialog(getActivity(), DialogCommon.FavAction.Add, new DialogCommon.OnDialogFavListener() {
				@Override
				public void searchPoi(MyDialog dialog, View view) {
					ActivityMapMain aMap = (ActivityMapMain) getActivity();
					// show search frag
 					Bundle bundle = new Bundle();
					// The search fragment receives the activity's current city name, city id and
					// map point coordinates, along with searchType 0.
					bundle.putString("city", aMap.curCityName);
					bundle.putInt("cityid", aMap.curCityId);
					bundle.putInt("poi_x", aMap.mPoint.x);
					bundle.putInt("poi_y", aMap.mPoint.y);
					bundle.putInt("searchType", 0);
					aMap.mBusinessFargment.showFragment("tag_search", bundle, true);
				}

				@Override
				public void renamePoi(MyDialog dialog, View view) {
				}

				@Override
				public void mapSelectPoi(MyDialog dialog, View view) {
					((ActivityMapMain) getActivity()).selectMapPoi("", 3);
				}
			});
			break;
		case R.id.btnEditFav:// 编辑收藏点
			// Entering edit mode hides the add/edit bar and shows the done button; the
			// btnEditComplete case reverses all three steps.
			mAdapterFav.enableEditMode(true);
			linlayEdit.setVisibility(View.GONE);
			btnEditComplete.setVisibility(View.VISIBLE);
			break;
		case R.id.btnEditComplete:// 编辑收藏点完成
			mAdapterFav.enableEditMode(false);
			linlayEdit.setVisibility(View.VISIBLE);
			btnEditComplete.setVisibility(View.GONE);
			break;
		case R.id.viewSearch:// 搜索
			break;
		case R.id.viewMapSelect:// 地图选点
			break;
		case R.id.btnCancel:// 取消
			dialog.dismiss();

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return true;
	}

	/**
	 * @Title: initData
	 * @Description: 重新读取收藏点
	 * @return: void
	 */
	private void initData() {
		// Clearing first keeps a reload from duplicating rows already in the list.
		datas.clear();
		datas.addAll(mPoiDao.getFavPoi(null));
	}

	public void addPoiFav() {
		// Rereads the favourites from the database and refreshes the list; mAdapterFav must
		// already exist, so this only works after onActivityCreated.
		initData();
		mAdapterFav.notifyDataSetChanged();
	}
}
