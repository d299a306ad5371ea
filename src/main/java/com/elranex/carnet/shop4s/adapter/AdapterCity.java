/*
 * Feeds an ExpandableListView with provinces as groups and their cities as children, and row draws
 * both from one shared item layout. A province with zero or one city reports no children, so it
 * shows no arrow and only its group row can be picked. A province with several cities expands into
 * one row per city. Ids are plain positions and hasStableIds returns false, so ids are not kept
 * across changes to the list.
 */
package com.elranex.carnet.shop4s.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.shop4s.model.ModelProvince;

import java.util.List;

/**
 * 省份(分组)及其城市(子项)的可展开列表。传入的列表原样保留，分组和子项的位置直接对应其中的下标。
 */
public class AdapterCity extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    List<ModelProvince> provinces;

    public AdapterCity(Context pContext, List<ModelProvince> pDatas) {
        inflater = LayoutInflater.from(pContext);
        provinces = pDatas;
    }

    @Override
    public int getGroupCount() {
        // A null list gives an empty view instead of failing.
        return provinces != null ? provinces.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 只有一个城市的省份整体选中，不显示子项
        List<?> citys = provinces.get(groupPosition).getCitys();
        // For example, a province with one city returns 0 and one with three cities returns 3.
        return citys == null || citys.size() <= 1 ? 0 : citys.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinces.get(groupPosition).getCitys().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within a group: the first children of two different groups both get id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = row(convertView, parent, provinces.get(groupPosition).getProvince());
        ImageView more = (ImageView) convertView.findViewById(R.id.arrow_more);
        // Hidden when getChildrenCount is 0, which matches the provinces that do not expand.
        more.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        convertView = row(convertView, parent,
                provinces.get(groupPosition).getCitys().get(childPosition).getCityName());
        convertView.findViewById(R.id.arrow_more).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Inflates only when there is no recycled view, then sets the title and hides lineBar every
     * time. A recycled row may have come from a group or from a child.
     */
    private View row(View convertView, ViewGroup parent, String title) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_title)).setText(title);
        ((LinearLayout) convertView.findViewById(R.id.lineBar)).setVisibility(View.GONE);
        return convertView;
    }
}
