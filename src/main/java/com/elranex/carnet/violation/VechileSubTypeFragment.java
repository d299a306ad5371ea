/*
 * Turns the sub-type JSON array passed in the fragment arguments into a flat list of VechileType
 * plus per-section counts, and shows them in a PinnedHeaderListView. An entry with a "sub" array
 * becomes a section named by its category_name, whose children analysisSub appends to the flat
 * list; an entry without one is added directly. The adapter maps a clicked (section, position)
 * pair back to a flat-list index with computItemId. Picking an item sets the chosen type and brand
 * as the result of SelectVechileTypeActivity and finishes it.
 */
package com.elranex.carnet.violation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elranex.carnet.R;
import com.elranex.carnet.violation.adapter.VechileSubTypeAdapter;
import com.elranex.carnet.violation.data.VechileType;
import com.elranex.carnet.violation.utils.PinnedHeaderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VechileSubTypeFragment extends Fragment {

	private SelectVechileTypeActivity mParentActivity;
	private PinnedHeaderListView mVechileTypeList;
	private List<SectionData> mSectionDatas;
	/**
	 * Items are appended in parse order; the adapter finds them only through the section counts in
	 * mSectionDatas.
	 */
	private List<VechileType> mVechileTypeData;
	private String mBrandName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mVechileTypeData = new ArrayList<VechileType>();

		// The host must be a SelectVechileTypeActivity, otherwise this cast throws
		// ClassCastException.
		mParentActivity = (SelectVechileTypeActivity) getActivity();
	}

	/**
	 * Appends each child to mVechileTypeData and returns how many were added; if the third of five
	 * children lacks "pic", the exception stops the loop and 2 is returned, with those two items
	 * kept.
	 */
	private int analysisSub(String subJson) {
		int subCount = 0;
		try {
			JSONArray list = new JSONArray(subJson);
			if (list != null && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.getJSONObject(i);
					VechileType vechileType = new VechileType(
							jo.getString("category_id"), mBrandName,
							jo.getString("category_name"),
							jo.getString("pic"), "");
					mVechileTypeData.add(vechileType);
					subCount++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return subCount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.vechile_type_list, container,
				false);

		String jsonStr = getArguments().getString("vechile_sub_types");
		mBrandName = getArguments().getString("vechile_brand_name");
		mSectionDatas = new ArrayList<SectionData>();
		Log.i("i", "++++++++++++++++:" + jsonStr);
		try {
			JSONArray list = new JSONArray(jsonStr);
			if (list != null && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.getJSONObject(i);

					if (jo.has("sub")) {
						mSectionDatas.add(new SectionData(analysisSub(jo
								.getString("sub")), jo
								.getString("category_name")));
					} else {
						VechileType vechileType = new VechileType(
								jo.getString("category_id"), mBrandName,
								jo.getString("category_name"),
								jo.getString("pic"), "");
						mVechileTypeData.add(vechileType);
					}
				}
				// When no entry had "sub", one section named "000" covers the whole array, e.g.
				// five plain entries give SectionData(5, "000").
				if (mSectionDatas.size() == 0) {
					mSectionDatas.add(new SectionData(list.length(), "000"));
				}
			}
		} catch (JSONException e) {
			// On a parse error the lists keep whatever was parsed before it, and the adapter is
			// still built from them.
			e.printStackTrace();
		}
		mVechileTypeList = (PinnedHeaderListView) rootView
				.findViewById(R.id.vechile_type_list);
		final VechileSubTypeAdapter adapter = new VechileSubTypeAdapter(
				mParentActivity, mSectionDatas, mVechileTypeData);
		mVechileTypeList.setAdapter(adapter);
		mVechileTypeList.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int index, final long id) {
				// Plain row clicks are left to the base listener; selection is handled by the
				// section and position overload below.
				super.onItemClick(parent, v, index, id);
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
				Intent data = new Intent();
				data.putExtra(
						"vechileType",
						(Serializable) mVechileTypeData.get(adapter
								.computItemId(section, position)));
				data.putExtra("brand", mBrandName);
				mParentActivity.setResult(Activity.RESULT_OK, data);
				mParentActivity.finish();
			}

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
			}
		});
		
		mParentActivity.setTitle(getString(R.string.query_vechile_subtype_list)) ;
		return rootView;
	}

	/**
	 * Orders by mSortLetters with "@" ahead of other letters and "#" after them; "B" against "#"
	 * returns -1, so "B" comes first.
	 */
	private class PinyinComparator implements Comparator<VechileType> {
		@Override
		public int compare(VechileType o1, VechileType o2) {
			if (o1.mSortLetters.equals("@") || o2.mSortLetters.equals("#")) {
				return -1;
			} else if (o1.mSortLetters.equals("#")
					|| o2.mSortLetters.equals("@")) {
				return 1;
			} else {
				return o1.mSortLetters.compareTo(o2.mSortLetters);
			}
		}
	}

	/**
	 * Pairs a section header name with the number of consecutive flat-list items that belong to
	 * that section.
	 */
	public static class SectionData {
		public int count;
		public String name;

		public SectionData(int c, String n) {
			count = c;
			name = n;
		}
	}
}
