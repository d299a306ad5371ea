/*
 * Feeds a sectioned list of vehicle subtypes. Section sizes come from a list of SectionData, while
 * the items sit in one flat VechileType list laid out section after section. computItemId turns a
 * section and position pair into a flat index, and every item accessor and row binding goes
 * through it. Item rows show a rounded image, the series name and an arrow when sub-type data
 * exists. Header rows show the section name unless there is only one section.
 */
package com.elranex.carnet.violation.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elranex.carnet.R;
import com.elranex.carnet.violation.VechileSubTypeFragment;
import com.elranex.carnet.violation.data.VechileType;
import com.elranex.carnet.violation.utils.SectionedBaseAdapter;

import java.util.List;

public class VechileSubTypeAdapter extends SectionedBaseAdapter {
	private List<VechileType> mVechileTypeData;
	private Activity mActivity;
	private List<VechileSubTypeFragment.SectionData> mSectionDatas;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once per adapter. The same drawable is shown while loading, for an empty URI and on
	 * failure. Images are cached in memory and on disc, and their corners are rounded with radius
	 * 8.
	 */
	private DisplayImageOptions options;

	public VechileSubTypeAdapter(Activity atv, List<VechileSubTypeFragment.SectionData> sectionDatas,
			List<VechileType> datas) {
		this.mVechileTypeData = datas;
		this.mSectionDatas = sectionDatas;
		this.mActivity = atv;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_verchile_logo)
				.showImageForEmptyUri(R.drawable.ic_verchile_logo)
				.showImageOnFail(R.drawable.ic_verchile_logo).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}

	@Override
	public Object getItem(int section, int position) {
		return mVechileTypeData.get(computItemId(section, position));
	}

	@Override
	public long getItemId(int section, int position) {
		return computItemId(section, position);
	}

	@Override
	public int getSectionCount() {
		return mSectionDatas.size();
	}

	@Override
	public int getCountForSection(int section) {
		return mSectionDatas.get(section).count;
	}

	// maps a section-relative position to an index in the flat data list
	public int computItemId(int section, int position) {
		// Adds the counts of all earlier sections: with counts [3, 5], section 1 position 2 maps
		// to 3 + 2 = 5, while section 0 skips the loop. The counts must match the flat list's
		// layout, or the lookup reads the wrong item or runs past the end.
		if (section != 0) {
			int temp = 0;
			for (int i = 0; i < section; i++) {
				temp += mSectionDatas.get(i).count;
			}
			position += temp;
		}
		return position;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {

		VechileTypeHolder viewHolder;
		if (convertView == null) {
			viewHolder = new VechileTypeHolder();
			// Inflated with a null root, so the layout attributes on the XML root are not applied.
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.vechile_subtype_list_item, null);
			viewHolder.tvABC = (TextView) convertView
					.findViewById(R.id.textABC);
			viewHolder.ivImage = (ImageView) convertView
					.findViewById(R.id.vechile_type_img);
			viewHolder.tvTypeName = (TextView) convertView
					.findViewById(R.id.vechile_type_name);
			LinearLayout banner = (LinearLayout) convertView
					.findViewById(R.id.lineBanner);
			// Hidden once at inflation and never shown again, so recycled rows keep it hidden.
			banner.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VechileTypeHolder) convertView.getTag();
		}
		imageLoader.displayImage(mVechileTypeData
				.get(computItemId(section, position)).vechileTypeImgUrl,
				viewHolder.ivImage, options, null);
		viewHolder.tvTypeName
				.setText(mVechileTypeData.get(
						computItemId(section, position)).vechileTypeSeries);
		String subCitiesJson = mVechileTypeData
				.get(computItemId(section, position)).vechileSubTypes;
		// As in the city list, two characters or fewer counts as having no sub-types. The else
		// branch clears any arrow a recycled row may still carry.
		if (subCitiesJson != null && subCitiesJson.length() > 2) {
			viewHolder.tvTypeName
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							mActivity.getResources().getDrawable(
									R.drawable.arrow_more), null);
		} else {
			viewHolder.tvTypeName.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
		}
		viewHolder.tvABC.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(R.layout.header_item,
					null);
		} else {
			layout = (LinearLayout) convertView;
		}
		if (mSectionDatas.size() == 1) {
			((TextView) layout.findViewById(R.id.textItem))
					.setVisibility(View.GONE);
		} else {
			((TextView) layout.findViewById(R.id.textItem))
					.setText(mSectionDatas.get(section).name);
		}

		return layout;
	}

}
