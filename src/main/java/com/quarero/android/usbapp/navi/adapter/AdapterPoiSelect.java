/*
 * Lists POIs for selection, one text row per Poi from the list held by AdapterBase, each prefixed
 * with its 1-based ordinal. Context comes from the base class through GetContext().
 */
package com.quarero.android.usbapp.navi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.carnet.common.adapter.AdapterBase;

import java.util.List;

public class AdapterPoiSelect extends AdapterBase {

    public AdapterPoiSelect(Context p_Context, List p_List) {
        super(p_Context, p_List);

    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(GetContext()).inflate(R.layout.list_item_poi_select, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every list item must be a Poi, or this cast throws.
        Poi p = (Poi) getItem(position);
        // The index is shown 1-based: the first POI named "A" appears as "1.A".
        viewHolder.tvName.setText((position + 1) + "." + p.getName());
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
    }
}
