/*
 * Binds a VechileType list, grouped by sort letter, to rows showing a rounded image, the series
 * name, a letter header and a selection banner. getView asks getPositionForSection whether the
 * current row is the first of its letter, so the header appears once per group. The selection
 * index, set from outside, decides which single row shows the banner.
 */
package com.elranex.carnet.violation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elranex.carnet.R;
import com.elranex.carnet.violation.data.VechileType;

import java.util.List;

public class VechileTypeAdapter extends BaseAdapter {

	private List<VechileType> mVechileTypeData;
	private Activity mActivity;
	/**
	 * -1 matches no row, so no banner shows until setSelectedPosition is called.
	 */
	private int selectedPosition;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public VechileTypeAdapter(Activity atv, List<VechileType> datas) {
		this.mVechileTypeData = datas;
		this.selectedPosition = -1;
		this.mActivity = atv;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_verchile_logo)
				.showImageForEmptyUri(R.drawable.ic_verchile_logo)
				.showImageOnFail(R.drawable.ic_verchile_logo).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(8)).build();
	}

	@Override
	public int getCount() {
		return mVechileTypeData.size();
	}

	@Override
	public VechileType getItem(int position) {
		return mVechileTypeData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// first position whose sort letter starts with the given character, or -1
	public int getPositionForSection(int section) {
		// A linear scan from the top, so binding each row costs up to one pass over the list.
		// Every mSortLetters must be non-empty, or charAt(0) throws.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mVechileTypeData.get(i).mSortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			// Compared by character code after upper-casing, so section 66 matches a first letter
			// of 'B' or 'b'.
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Only stores the index. The banner moves when rows are rebound, such as after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VechileTypeHolder viewHolder;
		if (convertView == null) {
			viewHolder = new VechileTypeHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.vechile_type_list_item, parent, false);
			viewHolder.tvABC = (TextView) convertView
					.findViewById(R.id.textABC);
			viewHolder.ivImage = (ImageView) convertView
					.findViewById(R.id.vechile_type_img);
			viewHolder.tvTypeName = (TextView) convertView
					.findViewById(R.id.vechile_type_name);
			viewHolder.lineBanner = (LinearLayout) convertView
					.findViewById(R.id.lineBanner);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VechileTypeHolder) convertView.getTag();
		}

		imageLoader.displayImage(mVechileTypeData.get(position).vechileTypeImgUrl,
				viewHolder.ivImage, options, null);
		viewHolder.tvTypeName
				.setText(mVechileTypeData.get(position).vechileTypeSeries);
		viewHolder.tvABC.setText(mVechileTypeData.get(position).mSortLetters);
		String vechileSubTypes = mVechileTypeData.get(position).vechileSubTypes;
		String letter = mVechileTypeData.get(position).mSortLetters;
		// The raw first character's code is the section key, so "B" gives 66.
		int section = letter.charAt(0);
		// show the letter header only on the first item of its section
		if (position == getPositionForSection(section)) {
			viewHolder.tvABC.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvABC.setVisibility(View.GONE);
		}

		// Set on every bind so a recycled row does not keep the banner of the row it last showed.
		viewHolder.lineBanner
				.setVisibility(position == selectedPosition ? View.VISIBLE
						: View.GONE);

		return convertView;
	}


}
