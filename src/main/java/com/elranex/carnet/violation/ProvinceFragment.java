/*
 * Lists the provinces supplied by the host SelectCityActivity and lets the user pick either a
 * province or one of its sub-cities. Tapping a province whose pSubCities JSON text is longer than
 * two characters highlights it, parses that text into mCityData, and shows a second list next to
 * the first with a separator. Tapping a sub-city, or a province without sub-cities, puts the
 * chosen City in the result as "city" with RESULT_OK and finishes the host. The host can call
 * getIsSubtypeExpanded and hideSubtype to collapse the second list. With no provinces, an
 * empty-state text takes the list's place.
 */
package com.elranex.carnet.violation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.violation.adapter.CityAdapter;
import com.elranex.carnet.violation.data.City;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceFragment extends Fragment {

    private SelectCityActivity mParentActivity;
    private List<City> mLocationData;
    private List<City> mCityData;
    private ListView mProvinceList;
    private ListView mSubCityList;
    private CityAdapter provAdapter;
    private LinearLayout line;
    /**
     * True only while the sub-city list is showing. It is set on expansion and cleared by
     * hideSubtype.
     */
    private boolean isSubtypeExpanded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParentActivity = (SelectCityActivity) getActivity();
        // Read once here, so the list shows the host's provinces as they were when the fragment
        // was created. The host must be a SelectCityActivity.
        mLocationData = mParentActivity.getProvinces();
        isSubtypeExpanded = false;
    }

    private void setEmptView(String str) {
        TextView view = new TextView(mParentActivity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setText(str);
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        view.setGravity(Gravity.CENTER);
        // Starts hidden, and the ListView shows it and hides itself while it has no adapter or an
        // empty one.
        view.setVisibility(View.GONE);
        ((ViewGroup) mProvinceList.getParent()).addView(view);
        mProvinceList.setEmptyView(view);
    }

    public boolean getIsSubtypeExpanded() {
        return isSubtypeExpanded;
    }

    /**
     * Needs onCreateView to have run with at least one province, since provAdapter is only created
     * in that case. The title set on expansion is left unchanged.
     */
    public void hideSubtype() {
        line.setVisibility(View.GONE);
        // -1 clears the province highlight.
        provAdapter.setSelectedPosition(-1);
        provAdapter.notifyDataSetChanged();
        mSubCityList.setVisibility(View.GONE);
        isSubtypeExpanded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.city_list, container, false);
        mProvinceList = (ListView) rootView.findViewById(R.id.city_list);
        rootView.findViewById(R.id.sidrbar).setVisibility(View.GONE);
        mParentActivity.setTitle(getString(R.string.query_province_list));
        mSubCityList = (ListView) rootView.findViewById(R.id.sub_city_list);
        line = (LinearLayout) rootView.findViewById(R.id.line_sep);
        if (mLocationData != null && mLocationData.size() != 0) {
            provAdapter = new CityAdapter(mParentActivity, mLocationData);
            mProvinceList.setAdapter(provAdapter);

            mProvinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // The length test tells an empty array from a filled one. "[]" has length 2,
                    // so that province is returned directly, while "[{...}]" expands.
                    if (mLocationData.get(position).pSubCities.length() > 2) {
                        isSubtypeExpanded = true;
                        provAdapter.setSelectedPosition(position);
                        provAdapter.notifyDataSetChanged();

                        // A fresh list is made on each tap, so the sub-city click handler below
                        // always reads the cities of the last expanded province.
                        mCityData = new ArrayList<>();
                        String jsonStr = mLocationData.get(position).pSubCities;
                        try {
                            // Each entry needs the same keys as a top-level city. A bad entry ends
                            // parsing and keeps only the entries before it.
                            JSONArray list = new JSONArray(jsonStr);
                            if (list != null && list.length() > 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject jo = list.getJSONObject(i);
                                    City p = new City(jo.getString("cid"),
                                            jo.getString("name"),
                                            jo.getString("apikey"),
                                            jo.getJSONObject("params").toString(),
                                            jo.getString("needcap"));
                                    mCityData.add(p);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mSubCityList.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);

                        mSubCityList.setAdapter(new CityAdapter(mParentActivity, mCityData));
                        mSubCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                mParentActivity.setResult(Activity.RESULT_OK,
                                        new Intent().putExtra("city", (Serializable) mCityData.get(position)));
                                mParentActivity.finish();
                            }
                        });
                        mParentActivity.setTitle(getString(R.string.query_city_list));
                    } else {
                        mParentActivity.setResult(Activity.RESULT_OK,
                                new Intent().putExtra("city", (Serializable) mLocationData.get(position)));
                        mParentActivity.finish();
                    }
                }
            });
            // The sub-city list and separator stay hidden until a province with sub-cities is
            // tapped.
            mSubCityList.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            // Reached when the host returned null or an empty province list.
            setEmptView(getString(R.string.province_nothing));
        }

        return rootView;
    }
}
