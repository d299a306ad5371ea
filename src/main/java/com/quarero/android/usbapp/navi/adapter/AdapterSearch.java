/*
 * Binds a list of ModelSearch groups to an ExpandableListView, where each group holds a list of
 * Poi children. A group row shows the parent name and a right-hand button whose job depends on
 * position. At group 0 the button expands or collapses that group through the held list view. At
 * any other position it asks for confirmation, then deletes the stored POIs through PoiDao and
 * removes group 1 from the list before refreshing. A child row shows a POI name and an icon chosen
 * by its type.
 */
package com.quarero.android.usbapp.navi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.db.PoiDao;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.android.usbapp.navi.model.ModelSearch;
import com.quarero.android.usbapp.navi.util.DialogCommon;
import com.quarero.android.usbapp.navi.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询列表数据关联类
 */
public class AdapterSearch extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The constructor replaces this with the caller's list, so the caller and the adapter share
	 * one list and see each other's removals.
	 */
	List<ModelSearch> datas = new ArrayList<ModelSearch>();
	/**
	 * Held so that a group's button can expand or collapse group 0 itself.
	 */
	private ExpandableListView mExlv;

	public AdapterSearch(Context pContext, List<ModelSearch> pDatas,
			ExpandableListView exlv) {
		this.context = pContext;
		this.datas = pDatas;
		mExlv = exlv;
		inflater = LayoutInflater.from(pContext);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Both positions must be in range, or List.get throws.
		return datas.get(groupPosition).getChildPoi().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the child's position within its group, so the same ids repeat in every group.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row; the lookups below run on every bind because
		// child rows keep no holder.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_item_search_child,
					null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tvName);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		Poi city = (Poi) getChild(groupPosition, childPosition);
		textView.setText(city.getShowName());
		// Type 0 hides the icon but keeps its space, 1 shows the search icon and 2 the map icon.
		// Any other value leaves the icon as the recycled row had it.
		int type = city.getType();
		switch (type) {
		case 0:
			// 不显示图标
			ivIcon.setVisibility(View.INVISIBLE);
			break;
		case 1:
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(R.drawable.icon_search);
			break;
		case 2:
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(R.drawable.map);
			break;
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return datas.get(groupPosition).getChildPoi().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		// Holder pattern: a new row stores its views in its tag so that a recycled row skips
		// findViewById.
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.list_item_search_parent,
					null);
			groupHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			groupHolder.btnItemRight = (ImageButton) convertView
					.findViewById(R.id.btnItemRight);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		ModelSearch group = (ModelSearch) getGroup(groupPosition);
		groupHolder.tvName.setText(group.getParentName());
		// Group 0 shows an up arrow while expanded and a down arrow while collapsed, and group 1
		// gets the delete background. Groups beyond 1 keep whatever background the recycled row
		// had.
		if (groupPosition == 0) {
			if (isExpanded) {
				groupHolder.btnItemRight
						.setBackgroundResource(R.drawable.btn_search_up_selector);
			} else {
				groupHolder.btnItemRight
						.setBackgroundResource(R.drawable.btn_search_down_selector);
			}
		} else if (groupPosition == 1) {
			groupHolder.btnItemRight
					.setBackgroundResource(R.drawable.btn_search_delete_selector);
		}
		// A fresh listener is set on each bind and captures this bind's groupPosition and
		// isExpanded.
		groupHolder.btnItemRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (groupPosition == 0) {
					if (isExpanded) {
						mExlv.collapseGroup(0);
					} else {
						mExlv.expandGroup(0);
					}
				} else {
					// Any position other than 0 opens the delete confirmation, and its handler
					// always acts on index 1.
					DialogCommon
							.showTextTwoButtonDialog(
									context,
									"提示",
									"确定要删除历史记录吗?",
									new DialogCommon.OnTextDialogClickListener() {

										@Override
										public void confirmClick(
												MyDialog dialog, View contentView) {
											// Deletes the stored POIs first, then clears and
											// removes group 1 from the shared list and refreshes
											// the view. If fewer than two groups exist, get(1)
											// throws.
											PoiDao dao = new PoiDao(context);
											dao.deleteListPoi();
											datas.get(1).getChildPoi().clear();
											datas.remove(1);
											notifyDataSetChanged();
										}

										@Override
										public void cancelClick(MyDialog dialog,
												View contentView) {
										}
									});
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the name text and right-hand button of a group row.
	 */
	class GroupHolder {
		TextView tvName;
		ImageButton btnItemRight;
	}
}
