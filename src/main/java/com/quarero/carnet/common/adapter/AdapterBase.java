package com.quarero.carnet.common.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter基类：持有上下文和数据列表
 */
public abstract class AdapterBase extends BaseAdapter {

	private Context mContext;
	private List mList;

	public AdapterBase(Context context, List list) {
		mContext = context;
		mList = list;
	}

	public Context GetContext() {
		return mContext;
	}

	public List GetList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
