/*
 * Runs a keyword place search through PoiQuery.getInstance() and shows the current page of results
 * in a pull-to-refresh list. onCreate reads the city, keyword and reference point from its
 * arguments and sets up the query: online or offline mode, distance sort, city, and this fragment
 * as the callback. onActivityCreated hides the keyboard, wires the listeners and starts the first
 * search. Results and errors come back through onPoiQuery. A result event copies the current page
 * into datas and updates the pull labels, and pulling the list up or down loads the next or
 * previous page through the same callback. Tapping a result or the map button turns the page into
 * Poi objects and hands them to the host activity.
 */
package com.quarero.android.usbapp.navi.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.poiquery.PoiFavoriteInfo;
import com.ellaza.poiquery.PoiQuery;
import com.ellaza.poiquery.PoiQuery.EventHandler;
import com.ellaza.poiquery.PoiQueryInitParams;
import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.adapter.AdapterSearchResult;
import com.quarero.android.usbapp.navi.config.MapbarConfig;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.android.usbapp.navi.view.pullrefresh.PullToRefreshBase;
import com.quarero.android.usbapp.navi.view.pullrefresh.PullToRefreshListView;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;

import java.util.ArrayList;
import java.util.List;

public class FgSearchResult extends Fragment implements EventHandler,OnTouchListener,OnClickListener {
    /**
     * Obtained from PoiQuery.getInstance(); setCallback on it directs its events to this fragment.
     */
    private PoiQuery mPoiQuery;
    /**
     * A new dialog is created for each search. onPoiQuery dismisses it for every tag except 1.
     */
    private ProgressDialog mDialog;
    String key;
    String mCityName;
    TextView tvSearchKey;
    ImageButton btnBack,btnMap;
    /**
     * One-based page number, set from getCurrentPageIndex()+1 once results arrive and 0 before
     * that. The refresh listener and the labels depend on it.
     */
    int curPage;
    /**
     * Reference point passed to queryByKeyword, set from poi_x and poi_y.
     */
    public Point mPoint=new Point(0, 0);
    /**
     * Holds only the current page of results. It is the list the adapter shows, so it is cleared
     * and refilled in place.
     */
    List<PoiFavoriteInfo> datas=new ArrayList<PoiFavoriteInfo>();
    AdapterSearchResult mAdapterSearchResult;
    PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    int curCityId;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curCityId=getArguments().getInt("cityid");
        mCityName=getArguments().getString("city");
        key=getArguments().getString("key");
        int x=getArguments().getInt("poi_x");
        int y=getArguments().getInt("poi_y");
        mPoint.set(x, y);
        // The query is configured here, before the view exists; the search itself waits for
        // onActivityCreated, when the listeners are set up.
        initPoiQuery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_result_list_fragment, null);
        tvSearchKey=(TextView)v.findViewById(R.id.tvSearchKey);
        mPullToRefreshListView=(PullToRefreshListView)v.findViewById(R.id.pull_refresh_list);
        mListView=mPullToRefreshListView.getRefreshableView();
        btnBack=(ImageButton)v.findViewById(R.id.btnBack);
        btnMap=(ImageButton)v.findViewById(R.id.btnMap);
        mAdapterSearchResult=new AdapterSearchResult(getActivity(), datas);
        mListView.setAdapter(mAdapterSearchResult);
        tvSearchKey.setText(key);
        v.setOnTouchListener(this);
        return v;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's own token, so hiding the keyboard works when no view holds focus (e.g. a
        // search started from the category grid).
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
        initListener();
        // Runs after initListener, so the list and pull handlers are wired before results can
        // arrive.
        search(key);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    private void initListener() {
        btnBack.setOnClickListener(this);
        btnMap.setOnClickListener(this);
        mPullToRefreshListView.setRefreshingLabel("加载中...");
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(int mode) {
                // 1: pulled from the header, 2: pulled from the footer
                if(mode==1){
                    // On page 1 there is nothing above, so the refresh is ended at once. Otherwise
                    // the page change is reported through onPoiQuery, and refereshResult ends the
                    // refresh.
                    if (curPage==1) {
                        mPullToRefreshListView.onRefreshComplete();
                    }else{
                        mPoiQuery.loadPreviousPage(null);
                    }
                }else if(mode==2){
                    // With no next page the footer refresh ends at once, in the same way as the
                    // header case on page 1.
                    if (!mPoiQuery.hasNextPage()) {
                        mPullToRefreshListView.onRefreshComplete();
                    }else{
                        mPoiQuery.loadNextPage(null);
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is passed unchanged as the index of the marker to show in goMapShowPoi.
                goMapShowPoi(position);
            }
        });
    }

    private void initPoiQuery() {
        PoiQueryInitParams initParams = new PoiQueryInitParams();
        try {
            mPoiQuery = PoiQuery.getInstance();
            // Mode 0 when MapbarConfig.online is set, 1 otherwise.
            mPoiQuery.setMode(MapbarConfig.online ? 0 : 1);	
            mPoiQuery.sortByDistance();
            // The city id scopes the query, so changing city requires this call again; refreshData
            // repeats it.
            mPoiQuery.setWmrId(curCityId);
            mPoiQuery.setCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void search(String keyword) {
        showProgressDialog("搜索中...");
        Log.e("carnet", "x : "+mPoint.x+" y : "+mPoint.y);
        // Only starts the query; results and errors are reported through onPoiQuery, which also
        // dismisses the dialog.
        mPoiQuery.queryByKeyword(keyword, mPoint, null);
    }
    
    private void showProgressDialog(String text) {

        mDialog = new ProgressDialog(getActivity());
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(text);
        mDialog.setIndeterminate(false);
        // Cancelable, so the user can dismiss the spinner without the query being cancelled here.
        mDialog.setCancelable(true);
        mDialog.show();
    }
    
    /**
     * Reuses this fragment for a new search. The city is applied to the query before search runs,
     * so the new query uses the new city.
     */
    public void refreshData(Bundle b) {
        curCityId=b.getInt("cityid");
        mPoiQuery.setWmrId(curCityId);
        mCityName=b.getString("city");
        int x=b.getInt("poi_x");
        int y=b.getInt("poi_y");
        mPoint.set(x, y);
        key=b.getString("key");
        tvSearchKey.setText(key);
        search(key);
    }
    /*
     * 刷新显示
     */
    private void refereshResult() {
        // With zero results datas is left unchanged, but the refresh is still ended below so a
        // pending pull does not stay active.
        if (mPoiQuery.getResultNumber()!=0) {
            datas.clear();
            // Both indexes are inclusive; for example, first 10 and last 19 add the 10 results of
            // the second page.
            int statPos=mPoiQuery.getCurrentPageFirstResultIndex();
            int endPos=mPoiQuery.getCurrentPageLastResultIndex();
            for(int i=statPos;i<=endPos;i++){
                datas.add(mPoiQuery.getResultAsPoiFavoriteInfo(i));
            }
            mAdapterSearchResult.notifyDataSetChanged();
            curPage=mPoiQuery.getCurrentPageIndex()+1;
            String pullHeader;
            String releaseHeader;
            String pullFooter;
            String releaseFooter;
            // Example: on page 2 with a next page, the header reads "下拉加载第1页" and the footer
            // "上拉加载第3页"; on the last page the footer says it is already the last page.
            if (curPage==1) {
                pullHeader="当前已是第一页";
                releaseHeader="当前已是第一页";
                if (mPoiQuery.hasNextPage()) {
                    pullFooter="上拉加载第"+(curPage+1)+"页";
                    releaseFooter="松开加载第"+(curPage+1)+"页";
                }else{
                    pullFooter="当前已是最后一页";
                    releaseFooter="当前已是最后一页";
                }
            }else{
                pullHeader="下拉加载第"+(curPage-1)+"页";
                releaseHeader="松开加载第"+(curPage-1)+"页";
                if (mPoiQuery.hasNextPage()) {
                    pullFooter="上拉加载第"+(curPage+1)+"页";
                    releaseFooter="松开加载第"+(curPage+1)+"页";
                }else{
                    pullFooter="当前已是最后一页";
                    releaseFooter="当前已是最后一页";
                }
            }
            mPullToRefreshListView.setPullHeader(pullHeader);
            mPullToRefreshListView.setHeaderReleaseLabel(releaseHeader);
            mPullToRefreshListView.setPullFooter(pullFooter);
            mPullToRefreshListView.setFooterReleaseLabel(releaseFooter);
        }
        mPullToRefreshListView.onRefreshComplete();
    }
    
    /**
     * Tag 1 is ignored and leaves the dialog showing. Tags 2 and 5 dismiss it and toast a message
     * chosen by err. Tag 3 only dismisses. Tag 4 shows the results. Any other tag dismisses.
     */
    public void onPoiQuery(int tag, int err, Object data) {
        try {
            String message = null;
            switch (tag) {
            case 1: {
                break;
            }
            case 2: {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                switch (err) {
                // err 0 also produces a toast ("无错误"), and err values above 5 leave message null,
                // so no toast is shown.
                case 0:
                    message = "无错误";
                    break;
                case 1:
                    message = "取消搜索操作";
                    break;
                case 2:
                    message = "无搜索结果";
                    break;
                case 3:
                    message = "没有本地离线数据";
                    break;
                case 4:
                    message = "不支持的功能操作";
                    break;
                case 5:
                    message = "请连接网络";
                    // A network error is also recorded as an E_NETWORK exception event before the
                    // toast.
                    MobileActionMonitor instance = MobileActionMonitor
                            .getInstance(getActivity());
                    instance.recordActionMonitor(
                            MobileActionEvent.EXCEPTION, "E_NETWORK",
                            "网络错误");
                    break;
                }
                if (message != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3: {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            }
            case 4: {
                int resultCount = mPoiQuery.getResultNumber();
                // refereshResult reads the page bounds from the query, so it must run after the
                // query has reported this event.
                refereshResult();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            }
            case 5: {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                switch (err) {
                case 0:
                    message = "无错误";
                    break;
                case 1:
                    message = "取消搜索操作";
                    break;
                case 2:
                    message = "无搜索结果";
                    break;
                case 3:
                    message = "没有本地离线数据";
                    break;
                case 4:
                    message = "不支持的功能操作";
                    break;
                case 5:
                    message = "请连接网络";
                    MobileActionMonitor instance = MobileActionMonitor
                            .getInstance(getActivity());
                    instance.recordActionMonitor(
                            MobileActionEvent.EXCEPTION, "E_NETWORK",
                            "网络错误");
                    break;
                }
                if (message != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                if(mDialog!=null){
                    mDialog.dismiss();
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            ActivityMapMain aMap=(ActivityMapMain)getActivity();
            // If the host still holds result data, this fragment is only hidden by its tag, so the
            // host keeps it. Otherwise it is popped from the back stack.
            if (aMap.resultDatas.size()>0) {
                aMap.mBusinessFargment.hideFragment("tag_search_resut_list");
            }else{
                getActivity().getSupportFragmentManager().popBackStack();
            }
            break;
        case R.id.btnMap:
            // Shows the whole current page on the map with the first entry selected.
            goMapShowPoi(0);
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Converts every entry on the current page, not just the tapped one, and showId picks one of
     * them. With an empty page nothing happens.
     */
    private void goMapShowPoi(int showId) {
        if(datas.size()!=0){
            List<Poi> resultPoi = new ArrayList<Poi>();
            resultPoi.clear();
            for (int i = 0; i < datas.size(); i++) {
                PoiFavorite pf = datas.get(i).fav;
                Poi poi = new Poi();
                poi.setName(pf.name);
                poi.setShowName(pf.name);
                poi.setAddr(pf.address);
                poi.setDis(String.valueOf(datas.get(i).distance));
                // Latitude comes from pos.y and longitude from pos.x; both are stored as strings,
                // as is the distance.
                poi.setLat(String.valueOf(pf.pos.y));
                poi.setLon(String.valueOf(pf.pos.x));
                resultPoi.add(poi);
            }
            ActivityMapMain app=(ActivityMapMain)getActivity();
            app.showAllPoi(resultPoi,showId);
        }
    }
}
