/*
 * Shows a two-level list of provinces and their cities read from the WorldManager region
 * hierarchy, and passes the chosen name and id to the fragment tagged "tag_search" before popping
 * the back stack. onCreateView binds AdapterCitys to the shared datas list while it is still
 * empty. onActivityCreated then fills that same list through initData and notifies the adapter.
 * Provinces flagged specialAdmin get no city list and are chosen by tapping the group row; the
 * others expand so a city can be chosen. onDestroy cleans up the WorldManager that initData
 * initialised.
 */
package com.quarero.android.usbapp.navi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.ellaza.mapdal.WmrObject;
import com.ellaza.mapdal.WorldManager;
import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.adapter.AdapterCitys;
import com.quarero.android.usbapp.navi.model.ModelCity;
import com.quarero.android.usbapp.navi.model.ModelProvince;
import com.quarero.carnet.common.util.CarNetLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: FgCitys
 * @Description: 省市地址
 *
 */
public class FgCitys extends Fragment implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Assigned and initialised in initData, released in onDestroy.
	 */
	WorldManager wm;
	// view
	ImageButton btnBack;
	ExpandableListView exlvCity;
	// adapter
	AdapterCitys mAdapterCitys;
	/**
	 * Backing list shared with AdapterCitys; initData appends to this same object, so the adapter
	 * created earlier sees the rows once notified.
	 */
	List<ModelProvince> datas = new ArrayList<ModelProvince>();

	/**
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.citys_fragment, null);
		// onTouch returns true, so touches on this root layout are consumed here instead of being
		// passed on.
		view.setOnTouchListener(this);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		exlvCity = (ExpandableListView) view.findViewById(R.id.exlvCity);
		btnBack.setOnClickListener(this);
		// load data
		mAdapterCitys = new AdapterCitys(getActivity(), datas);
		exlvCity.setAdapter(mAdapterCitys);
		// listener
		exlvCity.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 不带子组的group直接请求数据
				ModelProvince m = datas.get(groupPosition);
				// initData loads no cities for these provinces, so the group row itself is the
				// selection.
				if (m.isSpecialAdmin()) {
					String cityName = m.getName();
					int cityId = m.getId();
					changeCity(cityName, cityId);
				}
				// Returning false leaves normal group handling in place, so ordinary provinces
				// still expand and collapse.
				return false;
			}
		});
		exlvCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Both positions index straight into datas and the province's city list, in the
				// order initData added them.
				ModelCity m = datas.get(groupPosition).getCitys().get(childPosition);
				String cityName = m.getName();
				int cityId = m.getId();
				changeCity(cityName, cityId);
				return false;
			}
		});
		return view;
	}

	/**
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the WorldManager set up by initData.
		wm.cleanup();
		Log.e("carnet", "citys onDestroy");
	}

	/**
	 * @Title: changeCity
	 * @Description: 切换城市
	 * @param cityName
	 * @param cityId
	 * @return: void
	 */
	private void changeCity(String cityName, int cityId) {
		ActivityMapMain aMap = (ActivityMapMain) getActivity();
		// The search fragment is found by tag through the activity's fragmentManager field and
		// receives the choice before the top back-stack entry is popped.
		FgSearch fragment = (FgSearch) aMap.fragmentManager.findFragmentByTag("tag_search");
		fragment.changeCity(cityName, cityId);
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rows are loaded only here, after onCreateView has attached the adapter, so
		// notifyDataSetChanged is needed for them to appear.
		initData();
		mAdapterCitys.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			getActivity().getSupportFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * @Title: initData
	 * @Description: 读取省份及其下属城市
	 * @return: void
	 */
	private void initData() {
		wm = WorldManager.getInstance();
		wm.init();
		// The direct children of this root id become the provinces.
		int rootId = wm.getRoot();
		CarNetLog.i("rootId : " + rootId);
		WmrObject woRoot = new WmrObject(rootId);
		WmrObject[] wmrObjects = woRoot.getChildren();

		// Each child becomes one ModelProvince; for example, three children where one is
		// specialAdmin give three groups, and only two of them have city lists.
		for (int i = 0; i < wmrObjects.length; i++) {
			ModelProvince p = new ModelProvince();
			p.setId(wmrObjects[i].getId());
			p.setName(wmrObjects[i].chsName);
			p.setSpecialAdmin(wmrObjects[i].specialAdmin);
			// Only non-special provinces query their children; special ones keep no city list.
			if (!wmrObjects[i].specialAdmin) {
				p.setCitys(getCitysByProvinceId(wmrObjects[i].getId()));
			}
			datas.add(p);
		}
	}

	/**
	 * @Title: getCitysByProvinceId
	 * @Description: 获取省份下的城市
	 * @param id
	 * @return: List<ModelCity>
	 */
	private List<ModelCity> getCitysByProvinceId(int id) {
		List<ModelCity> citys = new ArrayList<ModelCity>();
		// Only the direct children of the province id are read as cities; deeper levels are not
		// loaded.
		WmrObject woRoot = new WmrObject(id);
		WmrObject[] wmrObjects = woRoot.getChildren();
		for (int i = 0; i < wmrObjects.length; i++) {
			ModelCity city = new ModelCity();
			city.setId(wmrObjects[i].getId());
			city.setName(wmrObjects[i].chsName);
			citys.add(city);
		}
		return citys;
	}

}
