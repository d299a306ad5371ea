/*
 * Shows the search entry screen over the map host, which must be ActivityMapMain because every
 * host call casts to it. It takes a city, a search type and a reference point from its arguments
 * and lists favorite places and search history in an expandable list. A keyword comes from the
 * search field, a history entry or, when searchType is 1, a category tile. Each keyword goes to
 * goSearchResult, which asks the host to show the result list with that keyword and the current
 * city and point. refreshData lets the host reuse the fragment with new values, and onDestroy
 * restores the map state.
 */
package com.quarero.android.usbapp.navi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ellaza.mapdal.WorldManager;
import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.adapter.AdapterSearch;
import com.quarero.android.usbapp.navi.adapter.AdapterSearchPoi;
import com.quarero.android.usbapp.navi.db.PoiDao;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.android.usbapp.navi.model.ModelSearch;
import com.quarero.android.usbapp.navi.model.ModelSearchPoi;
import com.quarero.android.usbapp.navi.view.LineGridView;
import com.quarero.carnet.common.util.CarNetLog;

import java.util.ArrayList;
import java.util.List;

public class FgSearch extends Fragment implements OnTouchListener, OnClickListener
{
    ImageButton     btnBack;
    TextView        btnCityChoose;
    EditText        etSearch;
    TextView        tvSearch;
    ExpandableListView exlvHistory;
    AdapterSearch     mAdapterSearch;
    /**
     * Group list shared with mAdapterSearch. Group 0 is favorites and is always added. Group 1 is
     * history and exists only when history is non-empty, so code that reads index 1 must check the
     * size first.
     */
    List<ModelSearch> datas = new ArrayList<ModelSearch>();
    String curCityName;
    int curCityId;
    View     view;
    WorldManager mWorldManager;

    @Override
    public void onResume() {
        super.onResume();
        // initData only appends, so without this clear every resume would add the groups again.
        datas.clear();
        initData();
        mAdapterSearch.notifyDataSetChanged();
        // The history group is expanded only when it exists and has entries; expandGroup(1) on a
        // one-group list would point at no group.
        if (datas.size() > 1) {
            if (datas.get(1).getChildPoi().size() > 0) {
                exlvHistory.expandGroup(1);
            }
        }
    }
    
    /**
     * Only 0 and 1 are acted on. With 1 the category grid is shown and onDestroy sets the zoom
     * level instead of restarting location.
     */
    int searchType=0;
    
    /**
     * Reference point that is not used here; it is forwarded in the bundle so the result fragment
     * can use it as the query position.
     */
    int poi_x=0;
    int poi_y=0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a missing int key reads as 0 and a missing city as
        // null.
        curCityId = getArguments().getInt("cityid");
        curCityName = getArguments().getString("city");
        searchType=getArguments().getInt("searchType");
        poi_x=getArguments().getInt("poi_x");
        poi_y=getArguments().getInt("poi_y");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        view= inflater.inflate(R.layout.search_fragment, null);
        exlvHistory = (ExpandableListView) view.findViewById(R.id.exlvHistory);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnCityChoose = (TextView) view.findViewById(R.id.btnCityChoose);
        tvSearch = (TextView) view.findViewById(R.id.tvSearch);
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the IME search action, so the key is consumed only then
                // and other editor actions keep their default handling.
                boolean flag=false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flag=true;
                    String key=etSearch.getText().toString();
                    // An empty field only shows a toast; nothing is searched or stored in history.
                    if(TextUtils.isEmpty(key)){
                        Toast.makeText(getActivity(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                    }else{
                        goSearchResult(key);
                        // The keyword is saved to history after navigation starts; the history
                        // list is rebuilt from PoiDao on the next onResume.
                        PoiDao mPoiDao = new PoiDao(getActivity());
                        mPoiDao.insertHistory(key);
                    }
                }
                return flag;
            }
        });
        btnBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        btnCityChoose.setOnClickListener(this);
        exlvHistory.setOnChildClickListener(new OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group 0 (favorites) always opens the place on the map. In the history group,
                // type 1 reruns the keyword as a search and type 2 opens the stored place; any
                // other type does nothing.
                if (groupPosition == 0) {
                    ActivityMapMain app=(ActivityMapMain)getActivity();
                    app.showSinglePoi(datas.get(groupPosition).getChildPoi().get(childPosition));
                }else {
                    Poi poi=datas.get(groupPosition).getChildPoi().get(childPosition);
                    if (poi.getType()==1) {
                        String key=poi.getName();
                        goSearchResult(key);
                    }else if (poi.getType()==2){
                        ActivityMapMain app=(ActivityMapMain)getActivity();
                        app.showSinglePoi(poi);
                    }
                }
                // Returning false leaves the click not consumed, so the list's default handling
                // still runs.
                return false;
            }
        });
        // The adapter gets the same datas instance, which is why onResume refills it in place and
        // does not replace it.
        mAdapterSearch = new AdapterSearch(getActivity(), datas, exlvHistory);
        exlvHistory.setAdapter(mAdapterSearch);
        view.setOnTouchListener(this);
        if (searchType==1) {
            initShowSearchPoi();
        }
        return view;
    }

    /**
     * Consumes every touch that reaches the root view, so touches do not fall through to whatever
     * is drawn behind this layout.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views exist. The focus calls put the cursor in the
        // search field at once.
        btnCityChoose.setText(curCityName);
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();
        etSearch.requestFocusFromTouch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityMapMain aMap=(ActivityMapMain)getActivity();
        // Type 0 restarts location updates and recentres the renderer on the host's mPoint; type 1
        // only resets the zoom level to 2.
        if (searchType==0) {
            aMap.mBusinessLocation.startLocation();
            aMap.mRenderer.setWorldCenter(aMap.mPoint);	
        }else {
            aMap.mRenderer.setZoomLevel(2);
            CarNetLog.i("FgSearch onDestroy ");
        }
        
    }

    /**
     * Reads the same keys as onCreate for a fragment that is shown again. It needs the view to
     * exist, because it updates btnCityChoose and may fill the category grid.
     */
    public void refreshData(Bundle b) {
        curCityId = b.getInt("cityid");
        curCityName = b.getString("city");
        searchType=b.getInt("searchType");
        poi_x=b.getInt("poi_x");
        poi_y=b.getInt("poi_y");
        if (searchType==1) {
            initShowSearchPoi();
        }
        btnCityChoose.setText(curCityName);
    }

    /**
     * Changes only the city sent with later searches and its label; the lists shown are not
     * reloaded.
     */
    public void changeCity(String city, int cityId) {
        curCityId = cityId;
        curCityName = city;
        btnCityChoose.setText(curCityName);
    }

    private void initData() {
        PoiDao mPoiDao = new PoiDao(getActivity());
        List<Poi> list_fav = mPoiDao.selectPoi(0);//注：type==0是我的收藏
        ModelSearch mms1 = new ModelSearch();
        mms1.setChildPoi(list_fav);
        mms1.setParentName("收藏地点");
        datas.add(mms1);

        // A null or empty history adds no group, so datas then holds one group.
        List<Poi> list_r = mPoiDao.getListPoi();
        if (list_r != null && list_r.size() > 0) {
            ModelSearch mms2 = new ModelSearch();
            mms2.setChildPoi(list_r);
            mms2.setParentName("历史记录");
            datas.add(mms2);
        }
    }

    private void initShowSearchPoi() {
        // Three parallel arrays indexed by grid position: icon, visible label and the keyword
        // actually searched. Labels and keywords can differ; for example, position 5 shows
        // "ATM/银行" but searches "银行".
        int[] imageIds = { R.drawable.poi_parking, R.drawable.poi_gas, R.drawable.poi_carservice, R.drawable.poi_food,
                R.drawable.poi_hotel, R.drawable.poi_bank, R.drawable.poi_market, R.drawable.poi_house };
        String[] keys = { "停车场", "加油站", "汽车服务", "餐饮美食", "宾馆住宿", "ATM/银行", "商场超市", "小区地名" };

        String[] searchKeys = { "停车场", "加油站", "汽车服务", "餐饮美食", "宾馆住宿", "银行", "超市", "小区" };

        // This local list shadows the datas field; the grid has its own list, separate from the
        // history groups.
        List<ModelSearchPoi> datas = new ArrayList<ModelSearchPoi>();
        for (int i = 0; i < imageIds.length; i++) {
            ModelSearchPoi mm = new ModelSearchPoi(imageIds[i], keys[i]);
            datas.add(mm);
        }
        AdapterSearchPoi mAdapterSearchPoi = new AdapterSearchPoi(getActivity(), datas);
        LineGridView gvPoiSearch = (LineGridView) view.findViewById(R.id.gvPoiSearch);
        // Only this method makes the grid visible, and it runs only when searchType is 1.
        gvPoiSearch.setVisibility(View.VISIBLE);
        gvPoiSearch.setAdapter(mAdapterSearchPoi);
        gvPoiSearch.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                goSearchResult(searchKeys[position]);
            }
        });

    }

    /**
     * The bundle keys match what FgSearchResult reads in onCreate and refreshData. The host shows
     * that fragment under the tag "tag_search_resut_list".
     */
    private void goSearchResult(String key) {
        ActivityMapMain aMap=(ActivityMapMain)getActivity();
        Bundle data=new Bundle();
        data.putInt("poi_x", poi_x);
        data.putInt("poi_y", poi_y);
        data.putString("key", key);
        data.putString("city", curCityName);
        data.putInt("cityid", curCityId);
        aMap.mBusinessFargment.showFragment("tag_search_resut_list",data, true);
    }

    public void onClick(View v) {
        ActivityMapMain aMap=(ActivityMapMain)getActivity();
        switch (v.getId()) {
        case R.id.btnBack:
            aMap.onBackPressed();
            break;
        case R.id.btnCityChoose:
            // Opens the city list with no arguments.
            aMap.mBusinessFargment.showFragment("tag_citys", null, true);
            break;
        // Same path as the IME search action: an empty key gives a toast, otherwise search, then
        // save to history.
        case R.id.tvSearch:
            String key=etSearch.getText().toString();
            if(TextUtils.isEmpty(key)){
                Toast.makeText(getActivity(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
            }else{
                goSearchResult(key);
                PoiDao mPoiDao = new PoiDao(getActivity());
                mPoiDao.insertHistory(key);
            }
            break;
         default:
             break;
        }
    }
}
