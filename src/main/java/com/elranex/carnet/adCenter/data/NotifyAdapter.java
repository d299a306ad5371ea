/*
 * List adapter for system notifications that shows each title and display time, with unread rows
 * in orange. Rows are recycled through a holder kept in the view tag.
 */
package com.elranex.carnet.adCenter.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.carnet.R;

import java.util.List;

public class NotifyAdapter extends BaseAdapter {

	private Context mContext;
	private List<SystemNotification> data;

	public NotifyAdapter(Context context, List<SystemNotification> data) {
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from each notification's stored id rather than its position, so they stay
		// stable if the list is reordered.
		return data.get(position).id;
	}

	/**
	 * Holds a row's child views, looked up once per inflated row.
	 */
	public static class AdHolder {
		public ImageView mThumbnail;
		private TextView mTitle, mTime;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup vg) {
		AdHolder holder = null;
		if (convertView == null) {
			holder = new AdHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_notify_list_item, vg, false);
			holder.mThumbnail = (ImageView) convertView
					.findViewById(R.id.msg_thumbnail);
			holder.mTitle = (TextView) convertView.findViewById(R.id.msg_title);
			holder.mTime = (TextView) convertView.findViewById(R.id.msg_time);
			convertView.setTag(holder);
		} else {
			holder = (AdHolder) convertView.getTag();
		}

		// Read rows get a grey title and a black time, while unread rows are orange in both.
		// Setting both branches stops recycled rows from keeping old colours.
		holder.mTitle.setTextColor(data.get(i).read == AdManager.UNREAD ? mContext
				.getResources().getColor(R.color.common_orange) : mContext
				.getResources().getColor(R.color.common_gray));
		holder.mTime.setTextColor(data.get(i).read == AdManager.UNREAD ? mContext
				.getResources().getColor(R.color.common_orange) : mContext
				.getResources().getColor(R.color.common_black));
		holder.mTitle.setText(data.get(i).title);
		// displayTime is a String, so setText shows the text itself rather than resolving a
		// resource id.
		holder.mTime.setText(data.get(i).displayTime);

		return convertView;
	}

}
