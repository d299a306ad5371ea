/*
 * Lets the user pick a place from a city list stored as a JSON string resource. initCitys parses
 * the list into ModelCity objects and groups them by province into datas. It sorts provinces so
 * single-city ones come first, then by Chinese collation, and sorts each province's cities by
 * name. Tapping a province with several cities shows its cities in a second list next to a
 * separator. Tapping a city, or a single-city province, sets "province" and "city" extras as
 * RESULT_OK on the host activity and finishes it. The citys field carries the tapped province's
 * cities from the province listener to the city listener.
 */
package com.elranex.carnet.shop4s.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.quarero.carnet.common.util.UtilGson;
import com.elranex.carnet.R;
import com.elranex.carnet.shop4s.adapter.CityAdapter;
import com.elranex.carnet.shop4s.adapter.ProvinceAdapter;
import com.elranex.carnet.shop4s.model.ModelCity;
import com.elranex.carnet.shop4s.model.ModelProvince;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CitysFragment extends Fragment {
	private ListView mProvinceList;
	private ListView mSubCityList;
	private LinearLayout line;

	/**
	 * The host activity is cast in onCreate, so this fragment must be attached to a CitysActivity.
	 */
	private CitysActivity cityActivity;
	/**
	 * Filled once by initCitys. Its sorted order is the displayed order, and the province click
	 * listener indexes it by list position.
	 */
	List<ModelProvince> datas = new ArrayList<ModelProvince>();
	private CityAdapter cityAdapter;
	private ProvinceAdapter provinceAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityActivity = (CitysActivity) getActivity();
		initCitys();
		provinceAdapter = new ProvinceAdapter(getActivity(), datas);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set here, not in onCreate: a restored fragment is created before the host has its views.
		cityActivity.setTitle("省市列表");
		View rootView = inflater.inflate(R.layout.city_list, container, false);
		mProvinceList = (ListView) rootView.findViewById(R.id.city_list);
		rootView.findViewById(R.id.sidrbar).setVisibility(View.GONE);
		mSubCityList = (ListView) rootView.findViewById(R.id.sub_city_list);
		line = (LinearLayout) rootView.findViewById(R.id.line_sep);
		mProvinceList.setAdapter(provinceAdapter);
		mProvinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept in the field so the city listener created below always reads the cities of
				// the province tapped last.
				citys = datas.get(position).getCitys();
				// A province always has at least one city, because initCitys creates it while
				// adding its first city; so the else branch handles exactly the single-city case.
				if (citys.size() > 1) {
					provinceAdapter.setSelectedPosition(position);
					provinceAdapter.notifyDataSetChanged();
					cityAdapter = new CityAdapter(getActivity(),
							citys);
					mSubCityList.setAdapter(cityAdapter);
					mSubCityList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// This position refers to the city list and shadows the
									// province position of the outer listener.
									ModelCity city = citys.get(position);
									Intent ret = new Intent();
									ret.putExtra("province", city.getProvince());
									ret.putExtra("city", city.getCityName());
									cityActivity.setResult(Activity.RESULT_OK,
											ret);
									cityActivity.finish();
								}
							});
					mSubCityList.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);

				} else {
					ModelProvince province = datas.get(position);
					Intent ret = new Intent();
					ret.putExtra("province", province.getProvince());
					// For a single-city province the province name is sent as both extras.
					// Shop4sActivity detects that they are equal and shows the name once.
					ret.putExtra("city", province.getProvince());
					cityActivity.setResult(Activity.RESULT_OK, ret);
					cityActivity.finish();
				}
			}
		});
		// Both start hidden, so only the province list shows until a province with several cities
		// is tapped.
		mSubCityList.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		return rootView;
	}

	/**
	 * Groups cities by province name in input order. For example, A1 (province A), B1 (B), A2 (A)
	 * give datas [A:{A1,A2}, B:{B1}] before sorting. Each city does a linear getProvince search.
	 */
	private void initCitys() {
		List<ModelCity> citys = (List<ModelCity>) UtilGson.getInstance()
				.convertJsonStringToList(
						getString(R.string.shop4s_citys),
						new TypeToken<List<ModelCity>>() {
						}.getType());
		for (ModelCity p : citys) {
			ModelProvince province = getProvince(p.getProvince());
			List<ModelCity> cs;
			if (province == null) {
				province = new ModelProvince();
				province.setProvince(p.getProvince());
				cs = new ArrayList<ModelCity>();
				province.setCitys(cs);
				datas.add(province);
			} else {
				cs = province.getCitys();
			}
			cs.add(p);
		}
		// For example, a one-city province sorts above a three-city province whatever their names.
		// Provinces in the same group are ordered by Chinese collation of the province name.
		Collections.sort(datas, new Comparator<ModelProvince>() {
			Collator cmp = Collator.getInstance(Locale.CHINA);

			@Override
			public int compare(ModelProvince o1, ModelProvince o2) {
				if (o1.getCitys().size() == 1 && o2.getCitys().size() > 1) {
					return -1;
				} else if (o1.getCitys().size() > 1 && o2.getCitys().size() == 1) {
					return 1;
				} else {
					return cmp.compare(o1.getProvince(), o2.getProvince());
				}
			}
		});
		for (ModelProvince p : datas) {
			List<ModelCity> cs = p.getCitys();
			Collections.sort(cs, new Comparator<ModelCity>() {
				Collator cmp = Collator.getInstance(Locale.CHINA);

				@Override
				public int compare(ModelCity lhs, ModelCity rhs) {
					return cmp.compare(lhs.getCityName(), rhs.getCityName());
				}
			});
		}
	}

	/**
	 * Two names that collate as equal under the Chinese locale count as the same province. A null
	 * return tells initCitys to create a new entry.
	 */
	private ModelProvince getProvince(String pName) {
		if (datas != null) {
			Collator cmp = Collator.getInstance(Locale.CHINA);
			for (ModelProvince p : datas) {
				if (cmp.compare(p.getProvince(), pName) == 0) {
					return p;
				}
			}
		}
		return null;
	}
	/**
	 * Set by the province click listener and read by the city click listener.
	 */
	private List<ModelCity> citys ;
}
