/*
 * Adapts a list of ModelCity items for a list view, showing each city's name in the city_list_item
 * row with its divider bar and arrow hidden. The list is held by reference, so later changes to it
 * appear once the view redraws. A null list yields zero rows.
 */
package com.elranex.carnet.shop4s.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.shop4s.model.ModelCity;

import java.util.List;

public class CityAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    List<ModelCity> citys;
    private int selectedPosition;
    
    public CityAdapter(Context pContext,List<ModelCity> pDatas){
        inflater = LayoutInflater.from(pContext);
        citys = pDatas;
    }
    
    public void setSelectedPosition(int pos){
        selectedPosition = pos;
    }

    @Override
    public int getCount() {
        return citys != null ? citys.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return citys != null ? citys.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the city.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the bar and the arrow are hidden on every call rather than
        // trusting the inflated layout.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.city_list_item, parent,false);
        }
        TextView tvTitle = (TextView)convertView.findViewById(R.id.item_title);
        LinearLayout lineBar = (LinearLayout)convertView.findViewById(R.id.lineBar);
        ImageView more = (ImageView)convertView.findViewById(R.id.arrow_more);
        tvTitle.setText(citys.get(position).getCityName());
        lineBar.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        return convertView;
    }

}
