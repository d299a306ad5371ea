/*
 * List adapter that renders advertisements as message rows with thumbnail, title and content,
 * colouring unread titles orange. Rows are recycled through a holder stored in the view tag. The
 * list is kept by reference, not copied, so changes to it show once the adapter is notified.
 */
package com.elranex.carnet.adCenter.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elranex.carnet.R;

import java.util.List;

public class AdAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<Advertise> mDatas;
	private Activity mActivity;
	private DisplayImageOptions options;

	public AdAdapter(Activity context, List<Advertise> data) {
		mDatas = data;
		mActivity = context;
		// The same default picture covers loading, empty and failed thumbnails; radius 0 gives
		// square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.extension_default_pic)
				.showImageForEmptyUri(R.drawable.extension_default_pic)
				.showImageOnFail(R.drawable.extension_default_pic)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Advertise getItem(int i) {
		return mDatas.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are just positions, not ad ids.
		return i;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public static class AdHolder {
		public ImageView mThumbnail;
		private TextView mTitle, mContent;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup vg) {
		AdHolder holder = null;
		// A recycled row already carries its holder in the tag, so only new rows are inflated.
		if (convertView == null) {
			holder = new AdHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.activity_msg_list_item, vg, false);
			holder.mThumbnail = (ImageView) convertView
					.findViewById(R.id.msg_thumbnail);
			holder.mTitle = (TextView) convertView.findViewById(R.id.msg_title);
			holder.mContent = (TextView) convertView.findViewById(R.id.msg_desc);
			convertView.setTag(holder);
		} else {
			holder = (AdHolder) convertView.getTag();
		}

		// The image is set on every bind, recycled or not, so a reused row does not keep another
		// ad's thumbnail.
		imageLoader.displayImage(mDatas.get(i).thumbnailUrl, holder.mThumbnail,
				options, null);

		// The colour is set in both branches because a recycled row may still be coloured for an
		// unread ad.
		holder.mTitle
				.setTextColor(mDatas.get(i).read == AdManager.UNREAD ? mActivity
						.getResources().getColor(R.color.common_orange)
						: mActivity.getResources().getColor(
								R.color.common_black));

		holder.mTitle.setText(mDatas.get(i).title);
		holder.mContent.setText(mDatas.get(i).content);

		return convertView;
	}

}
