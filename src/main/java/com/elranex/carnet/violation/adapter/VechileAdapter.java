/*
 * Binds a list of Vechile records to rows showing the plate number, a loaded type image, violation
 * count, fine and score, and the queried location. The three violation figures come from one
 * dash-separated string and are inserted into string resources rendered as HTML. Rows are recycled
 * through the inner holder stored in each view's tag.
 */
package com.elranex.carnet.violation.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.carnet.R;
import com.elranex.carnet.violation.data.Vechile;

import java.util.List;

public class VechileAdapter extends BaseAdapter {

	private Activity mActivity;

	private List<Vechile> mDatas;

	public VechileAdapter(Activity aty, List<Vechile> datas) {
		this.mDatas = datas;
		this.mActivity = aty;
	}

	/**
	 * Replaces the list reference instead of copying the list, then notifies so the list rebinds
	 * its visible rows.
	 */
	public void updateDataSet(List<Vechile> datas) {
		this.mDatas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Vechile getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderVechile viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolderVechile();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.vechile_list_item, parent, false);
			viewHolder.ivLogo = (ImageView) convertView
					.findViewById(R.id.vechile_logo);
			viewHolder.tvCarNo = (TextView) convertView
					.findViewById(R.id.vechile_no);
			viewHolder.tvViolation = (TextView) convertView
					.findViewById(R.id.vechile_violations);

			viewHolder.tvViolationMoney = (TextView) convertView
					.findViewById(R.id.vechile_violations_money);

			viewHolder.tvViolationScore = (TextView) convertView
					.findViewById(R.id.vechile_violations_score);

			viewHolder.tvViolationLoc = (TextView) convertView
					.findViewById(R.id.vechile_violations_loc);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderVechile) convertView.getTag();
		}
		Vechile v = mDatas.get(position);
		viewHolder.tvCarNo.setText(v.vechileNo);
		// Uses the shared ImageLoader with its default display options, unlike the type adapters,
		// which pass their own.
		ImageLoader.getInstance().displayImage(v.vechileTypeImg,
				viewHolder.ivLogo);
		// format: count-money-score
		String[] vvv = v.vechileViolation.split("-");
		// The string must split into at least three parts: "3-200-6" yields count 3, money 200 and
		// score 6. Fewer parts throw ArrayIndexOutOfBoundsException.
		viewHolder.tvViolation.setText(Html.fromHtml(mActivity.getString(
				R.string.violation_count_desc, vvv[0])));
		viewHolder.tvViolationMoney.setText(Html.fromHtml(mActivity.getString(
				R.string.violation_money_desc, vvv[1])));
		viewHolder.tvViolationScore.setText(Html.fromHtml(mActivity.getString(
				R.string.violation_score_desc, vvv[2])));

		viewHolder.tvViolationLoc.setText(mActivity.getString(
				R.string.query_loc, v.vechileLocation));
		return convertView;
	}

	/**
	 * Row holder cached in each view's tag. Its fields are filled once, when the row is inflated.
	 */
	class ViewHolderVechile {

		ImageView ivLogo;

		TextView tvCarNo;

		TextView tvViolation;

		TextView tvViolationMoney;

		TextView tvViolationScore;

		TextView tvViolationLoc;

	}

}
