/*
 * Adapts a list of provinces for a list view, reusing the city_list_item row. The row at
 * selectedPosition is drawn in orange with its divider bar. Any province with more than one city
 * shows an arrow. setSelectedPosition only stores the index, and getView reads it when each row is
 * drawn.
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
import com.elranex.carnet.shop4s.model.ModelProvince;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    List<ModelProvince> provinces;
    /**
     * -1 means nothing is selected, because no row position ever equals it.
     */
    private int selectedPosition = -1;
    
    public ProvinceAdapter(Context pContext,List<ModelProvince> pData){
        inflater = LayoutInflater.from(pContext);
        provinces = pData;
    }
    
    public void setSelectedPosition(int pos){
        selectedPosition = pos;
    }

    @Override
    public int getCount() {
        return provinces != null ? provinces.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return provinces != null ? provinces.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.city_list_item, parent,false);
        }
        TextView tvTitle = (TextView)convertView.findViewById(R.id.item_title);
        LinearLayout lineBar = (LinearLayout)convertView.findViewById(R.id.lineBar);
        ImageView more = (ImageView)convertView.findViewById(R.id.arrow_more);
        tvTitle.setText(provinces.get(position).getProvince());
        // Both branches set the text color and the bar visibility, so a recycled row never keeps
        // an earlier row's highlight.
        if(selectedPosition == position){
            tvTitle.setTextColor(0xFFF18507);
            // Example: a selected first row whose province has one city hides the bar. That same
            // row with two cities, or any other selected row, shows it.
            if(position == 0 && provinces.get(position).getCitys().size() <= 1){
                lineBar.setVisibility(View.GONE);
            }else{
                lineBar.setVisibility(View.VISIBLE);
            }
        }else{
            tvTitle.setTextColor(0xFF000000);
            lineBar.setVisibility(View.GONE);
        }
        // The arrow depends only on the city count and not on selection: two or more cities show
        // it, while zero or one hides it.
        if(provinces.get(position).getCitys().size() > 1){
            more.setVisibility(View.VISIBLE);
        }else{
            more.setVisibility(View.GONE);
        }
        return convertView;
    }

}
