/*
 * Binds a list of Violation records to rows showing the fine, points, date, address, description
 * and a running number. Rows are inflated once and recycled through the inner holder kept in each
 * view's tag. Binding reads only the record at the given position.
 */
package com.elranex.carnet.violation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.violation.data.Violation;

import java.util.List;

public class ViolationAdapter extends BaseAdapter {

	private Activity mActivity;

	private List<Violation> mDatas;

	public ViolationAdapter(Activity aty, List<Violation> datas) {
		this.mActivity = aty;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Violation getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderCity viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolderCity();
			// Inflated with a null root, so the layout attributes on the XML root are not applied.
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.query_result_item, null);
			viewHolder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.tvScore = (TextView) convertView
					.findViewById(R.id.tv_score);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tvLocation = (TextView) convertView
					.findViewById(R.id.tv_location);
			viewHolder.tvAction = (TextView) convertView
					.findViewById(R.id.tv_action);
			viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tv_no_s);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderCity) convertView.getTag();
		}
		Violation vl = mDatas.get(position);
		// The fine is shown with a trailing " ￥", so money 200 becomes "200 ￥".
		viewHolder.tvMoney.setText(vl.money + " ￥");
		viewHolder.tvScore.setText(String.valueOf(vl.point));
		viewHolder.tvTime.setText(vl.date);
		viewHolder.tvLocation.setText(vl.address);
		viewHolder.tvAction.setText(vl.detail);
		// Numbering is one-based, taken from the position: row 0 reads as the label followed by 1.
		viewHolder.tvNo.setText(mActivity.getString(R.string.violation_name)
				+ String.valueOf(position + 1));

		return convertView;
	}

	/**
	 * Holder for one violation row, filled once at inflation.
	 */
	class ViewHolderCity {

		TextView tvAction;

		TextView tvLocation;

		TextView tvTime;

		TextView tvScore;

		TextView tvMoney;

		TextView tvNo;

	}

}
