/*
 * Shows the vehicle types supplied by SelectVechileTypeActivity in a list with a letter side bar,
 * and opens a sub-type panel beside it when the tapped type carries nested sub-types. A type whose
 * vechileSubTypes string is longer than two characters is highlighted, the separator and a
 * PinnedHeaderListView appear, and that JSON is parsed into sections and a flat list as
 * VechileSubTypeFragment does. Any other type is returned at once. Picking a sub-type returns it
 * with the brand as the activity result and finishes the activity. hideSubtype and
 * getIsSubtypeExpanded let the host close the panel and check whether it is open.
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
import com.elranex.carnet.player.SideBar;
import com.elranex.carnet.violation.adapter.VechileSubTypeAdapter;
import com.elranex.carnet.violation.adapter.VechileTypeAdapter;
import com.elranex.carnet.violation.data.VechileType;
import com.elranex.carnet.violation.utils.PinnedHeaderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VechileTypeFragment extends Fragment {

	private SelectVechileTypeActivity mParentActivity;
	private ListView mVechileTypeList;
	private PinnedHeaderListView mSubVechileTypeList;
	/**
	 * Taken from the host in onCreate, so the host must have its types ready before this
	 * fragment's views are created.
	 */
	private List<VechileType> mVechileTypesData;

	private SideBar sideBar;
	/**
	 * Rebuilt for each expanded type, so entries from an earlier expansion are not carried over.
	 */
	private List<VechileType> mSubVechileTypeData;
	private List<VechileSubTypeFragment.SectionData> mSectionDatas;
	private String mBrandName;

	private LinearLayout line;
	private VechileTypeAdapter adapter;
	/**
	 * True only between expanding a type and the next hideSubtype call.
	 */
	private boolean isSubtypeExpanded;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mParentActivity = (SelectVechileTypeActivity) getActivity();
		mVechileTypesData = mParentActivity.getVechileTypes();
		isSubtypeExpanded = false;
	}

	public boolean getIsSubtypeExpanded() {
		return isSubtypeExpanded;
	}

	/**
	 * Requires onCreateView to have taken the non-empty branch, since line, adapter and
	 * mSubVechileTypeList are assigned only there; position -1 clears the highlight.
	 */
	public void hideSubtype() {
		line.setVisibility(View.GONE);
		adapter.setSelectedPosition(-1);
		adapter.notifyDataSetChanged();
		mSubVechileTypeList.setVisibility(View.GONE);
		isSubtypeExpanded = false;
	}

	/**
	 * Adds a gray centered label to the list's parent as the ListView's empty view; it becomes
	 * visible only while the list has no rows.
	 */
	private void setEmptView(String contentText) {
		TextView emptyView = new TextView(mParentActivity);

		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText(contentText);
		emptyView.setTextColor(Color.GRAY);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) mVechileTypeList.getParent()).addView(emptyView);
		mVechileTypeList.setEmptyView(emptyView);
	}

	/**
	 * Appends to mSubVechileTypeData and returns the count added, so the caller must create a
	 * fresh list first, as the click handler does before parsing.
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
					mSubVechileTypeData.add(vechileType);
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
		View rootView = inflater.inflate(R.layout.cartype_list, container,
				false);

		mVechileTypeList = (ListView) rootView.findViewById(R.id.city_list);

		mParentActivity.setTitle(getString(R.string.query_vechile_type_list));
		// With no types, only the empty label is set up; no adapter, side bar or sub-type list is
		// wired.
		if (mVechileTypesData == null || mVechileTypesData.size() == 0) {
			setEmptView(getString(R.string.vechile_type_nothing));
		} else {
			adapter = new VechileTypeAdapter(
					mParentActivity, mVechileTypesData);
			mVechileTypeList.setAdapter(adapter);
			mVechileTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View v,
						final int index, final long id) {
					
					mVechileTypeList.setSelection(index);
					
					// Only strings longer than two characters open the panel, so an empty JSON
					// array "[]" (length 2) returns the type directly.
					if (mVechileTypesData.get(index).vechileSubTypes.length() > 2) {
						
						adapter.setSelectedPosition(index);
						adapter.notifyDataSetChanged();
						line.setVisibility(View.VISIBLE);
						mSubVechileTypeList.setVisibility(View.VISIBLE);
						// New lists for each expansion keep sections and items from the previous
						// type out of the new panel.
						mSectionDatas = new ArrayList<VechileSubTypeFragment.SectionData>();
						mSubVechileTypeData = new ArrayList<VechileType>();
						
						String jsonStr = mVechileTypesData.get(index).vechileSubTypes;
						// Stored in the field so both analysisSub and the sub-item click handler
						// use the tapped type's series as the brand.
						mBrandName = mVechileTypesData.get(index).vechileTypeSeries;
						
						isSubtypeExpanded = true;
						
						// The handler reads the mSubVechileTypeData field at click time, so it
						// always uses the list of the latest expansion.
						mSubVechileTypeList.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view,int section, int position, long id) {
								
								Intent data = new Intent();
								// The lookup goes through the adapter currently attached, the one
								// built below for this expansion, so section and position map onto
								// this list.
								data.putExtra("vechileType",(Serializable) mSubVechileTypeData.get((((VechileSubTypeAdapter)mSubVechileTypeList.getAdapter())).computItemId(section, position)));
								data.putExtra("brand", mBrandName);
								mParentActivity.setResult(Activity.RESULT_OK, data);
								mParentActivity.finish();
								
							}

							@Override
							public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
							}
							
							@Override
							public void onItemClick(final AdapterView<?> parent, final View v,
									final int index, final long id) {
								super.onItemClick(parent, v, index, id);
							}
						});
						
						try {
							JSONArray list = new JSONArray(jsonStr);
							if (list != null && list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									JSONObject jo = list.getJSONObject(i);

									if (jo.has("sub")) {
										mSectionDatas.add(new VechileSubTypeFragment.SectionData(analysisSub(jo.getString("sub")),
														  jo.getString("category_name")));
									} else {
										VechileType vechileType = new VechileType(jo.getString("category_id"), 
																				  mVechileTypesData.get(index).vechileTypeSeries,
																				  jo.getString("category_name"),
																				  jo.getString("pic"), "");
										mSubVechileTypeData.add(vechileType);
									}
								}
								
								// As in VechileSubTypeFragment, a JSON array with no "sub" entries
								// becomes one section named "000" spanning the whole array.
								if (mSectionDatas.size() == 0) {
									mSectionDatas.add(new VechileSubTypeFragment.SectionData(list.length(), "000"));
								}
							}
							
							// This local adapter shadows the field; the field still refers to the
							// main type list's adapter, which hideSubtype uses.
							final VechileSubTypeAdapter adapter = new VechileSubTypeAdapter(mParentActivity,
  						                                                                   mSectionDatas,
  						                                                                   mSubVechileTypeData);
							mSubVechileTypeList.setAdapter(adapter);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else{
						// A type without sub-types is returned on its own, without the "brand"
						// extra that sub-type selections include.
						mParentActivity.setResult(Activity.RESULT_OK,new Intent().putExtra("vechileType",
                                (Serializable) mVechileTypesData.get(index)));
						mParentActivity.finish();
					}
				}
			});
			
			sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	
				@Override
				public void onTouchingLetterChanged(String s) {
	
					// Looks up the first row for the touched letter; -1 means no type starts with
					// it, so the list is not moved.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						mVechileTypeList.setSelection(position);
					}
	
				}
			});
			
			// Assigned after the click listener is installed, but clicks arrive only after
			// onCreateView returns, so these fields are set by then.
			mSubVechileTypeList = (PinnedHeaderListView) rootView.findViewById(R.id.sub_city_list);
			mSubVechileTypeList.setVisibility(View.GONE);
			line = (LinearLayout) rootView.findViewById(R.id.line_sep);
			line.setVisibility(View.GONE);
		}
		return rootView;
	}
}
