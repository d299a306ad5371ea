/*
 * Shows a flat list of cities parsed from the JSON array passed as the "cities" argument. When a
 * city is tapped, it is returned to the host SelectCityActivity as the "city" extra with
 * RESULT_OK, and that activity finishes. The list is created in onCreate and filled while the view
 * is built in onCreateView.
 */
package com.elranex.carnet.violation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.carnet.R;
import com.elranex.carnet.violation.adapter.CityAdapter;
import com.elranex.carnet.violation.data.City;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityFragment extends Fragment {
    private List<City> mCityData;
    private SelectCityActivity mParentActivity;
    private ListView mCityList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCityData = new ArrayList<City>();
        // The host activity must be a SelectCityActivity, or this cast throws.
        mParentActivity = (SelectCityActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.city_list, container, false);

        String jsonStr = getArguments().getString("cities");
        try {
            // Each element needs cid, name, apikey, a params object and needcap, and params is
            // kept as its JSON text. Because the catch sits outside the loop, a bad element stops
            // parsing there, and only the cities before it are shown.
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
        // The letter sidebar from the shared city_list layout is hidden in this screen.
        rootView.findViewById(R.id.sidrbar).setVisibility(View.GONE);
        mCityList = (ListView) rootView.findViewById(R.id.city_list);
        mCityList.setAdapter(new CityAdapter(mParentActivity,mCityData));
        mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// City must be Serializable for this cast to succeed. Position indexes mCityData
            	// in the order the JSON array listed the cities.
            	mParentActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("city", (Serializable)mCityData.get(position)));
				mParentActivity.finish();
            }
        });
        mParentActivity.setTitle(getString(R.string.query_city_list));
        return rootView;
    }
}
