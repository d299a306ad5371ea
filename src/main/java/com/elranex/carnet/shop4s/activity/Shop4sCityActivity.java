/*
 * Shows a two-level pick list of provinces and their cities, built from a JSON string resource,
 * and hands the choice back to the caller as "province" and "city" extras with RESULT_OK. bindData
 * first runs initCitys to group and sort the parsed cities into datas, then gives that same list
 * to AdapterCity. Both click listeners index into datas by group and child position, so its order
 * must match what the list shows. Picking a child, or tapping a group that holds exactly one city,
 * ends the activity with a result; the back button ends it without calling setResult.
 */
package com.elranex.carnet.shop4s.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quarero.carnet.common.activity.ActivityBase;
import com.quarero.carnet.common.util.UtilGson;
import com.elranex.carnet.R;
import com.elranex.carnet.shop4s.adapter.AdapterCity;
import com.elranex.carnet.shop4s.model.ModelCity;
import com.elranex.carnet.shop4s.model.ModelProvince;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Shop4sCityActivity extends ActivityBase implements View.OnClickListener{
    TextView tvTitle;
    ImageView btnBack;
    ExpandableListView exlvCity;
    /**
     * Provinces in display order, each holding its cities; the adapter and the click listeners
     * read this one list by reference.
     */
    List<ModelProvince> datas = new ArrayList<ModelProvince>();
    AdapterCity mAdapterCity;
    
    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop4s_city);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btnBack = (ImageView)findViewById(R.id.btnBack);
        exlvCity = (ExpandableListView)findViewById(R.id.exlvCity);
        
        tvTitle.setText("城市列表");
    }

    @Override
    protected void initListeners() {
        btnBack.setOnClickListener(this);
        exlvCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                Intent ret = new Intent();
                ret.putExtra("province", datas.get(groupPosition).getProvince());
                // The group index picks the province and the child index picks the city within
                // that province's sorted list.
                ret.putExtra("city", datas.get(groupPosition).getCitys().get(childPosition).getCityName());
                setResult(RESULT_OK,ret);
                Shop4sCityActivity.this.finish();
                return true;
            }
        });
        exlvCity.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // False lets the list expand or collapse the group as usual; true is returned only
                // on the single-city path, which consumes the tap.
                boolean ret = false;
                ModelProvince province = datas.get(groupPosition);
                // a province with a single city is selected directly
                if(province.getCitys().size() == 1){
                    Intent ic = new Intent();
                    ic.putExtra("province", province.getProvince());
                    ic.putExtra("city", province.getProvince());
                    setResult(RESULT_OK,ic);
                    finish();
                    ret = true;
                }
                return ret;
            }
        });
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void bindData() {
        initCitys();
        mAdapterCity = new AdapterCity(this, datas);
        exlvCity.setAdapter(mAdapterCity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            default:
                break;
        }

    }
    
    private void initCitys(){
        // Parses the whole resource as one flat list of cities, each of which names its province.
        List<ModelCity> citys = (List<ModelCity>)UtilGson.getInstance().convertJsonStringToList(getString(R.string.shop4s_citys),new TypeToken<List<ModelCity>>(){}.getType());
        for(ModelCity p :citys){
            // Groups cities with a linear search over datas, so n cities and p provinces cost
            // about n·p collator comparisons. The first city seen for a province creates its
            // group, which keeps first-appearance order until the sort below.
            ModelProvince province = getProvince(p.getProvince());
            List<ModelCity> cs = null;
            if(province == null){
                province = new ModelProvince();
                province.setProvince(p.getProvince());
                cs = new ArrayList<ModelCity>();
                province.setCitys(cs);
                datas.add(province);
            }else{
                cs = province.getCitys();
            }
            cs.add(p);
        }
        // single-city provinces first, then by Chinese collation
        Collections.sort(datas, new Comparator<ModelProvince>() {
            Collator cmp = Collator.getInstance(Locale.CHINA);
            @Override
            public int compare(ModelProvince o1, ModelProvince o2) {
                // Example: A with one city and B with three gives -1, so A goes first. B against A
                // matches neither branch, so ret stays 1 and B goes after A. Two single-city or
                // two multi-city provinces fall through to the collator.
                int ret = 1;
                if(o1.getCitys().size() == 1 && o2.getCitys().size() > 1){
                    ret = -1;
                }else if(!(o1.getCitys().size() > 1 && o2.getCitys().size() == 1)){
                    ret = cmp.compare(o1.getProvince(), o2.getProvince());
                }
                return ret;
            }
        });
        
        for(ModelProvince p :datas){
            List<ModelCity> cs = p.getCitys();
            // Each province's cities are sorted in place by name with the same Chinese collation,
            // so the adapter sees that order.
            Collections.sort(cs, new Comparator<ModelCity>() {
                Collator cmp = Collator.getInstance(Locale.CHINA);
                
                @Override
                public int compare(ModelCity lhs, ModelCity rhs) {
                    return cmp.compare(lhs.getCityName(), rhs.getCityName());
                }
            });
        }
    }
    
    /**
     * Returns the group whose name the CHINA collator rates equal to pName, or null if there is
     * none yet; equality comes from the collator, not String.equals.
     */
    private ModelProvince getProvince(String pName){
        if(datas != null){
            Collator cmp = Collator.getInstance(Locale.CHINA);
            for(ModelProvince mp :datas){
                if(cmp.compare(mp.getProvince(), pName) == 0){
                    return mp;
                }
            }
        }
        return null;
    }
    
    /**
     * Same collator-based lookup as getProvince, over one province's cities; returns null for a
     * null list or when no name matches.
     */
    private ModelCity getCity(List<ModelCity> pCitys,String pName){
        if(pCitys != null){
            Collator cmp = Collator.getInstance(Locale.CHINA);
            for(ModelCity mp :pCitys){
                if(cmp.compare(mp.getCityName(), pName) == 0){
                    return mp;
                }
            }
        }
        return null;
    }
}
