/*
 * Main map screen of the navigation app. It builds the map view, starts location, reverse
 * geocoding and a navigation session, and switches the on-screen panels between browsing, search
 * results, picking a point on the map, and guidance. onCreate sets up views, listeners, data and
 * navigation in that order, but the map renderers only exist once mHandler receives the map-ready
 * message. Location fixes, zoom, heading, POI taps and weather results all arrive as messages on
 * mHandler. Reverse-geocoding and navigation results come back through the two engine callbacks.
 * mBackFrom and mReverseCompleteAction record which panel and which pending lookup are active, and
 * onBackPressed and the callbacks branch on them.
 */
package com.quarero.android.usbapp.navi.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.addons.BMMapView;
import com.ellaza.addons.BackgroundMapshot;
import com.ellaza.map.Annotation;
import com.ellaza.map.CalloutStyle;
import com.ellaza.map.IconOverlay;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.Vector2D;
import com.ellaza.mapdal.Auth;
import com.ellaza.mapdal.DataInfo;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.navi.CameraSystem;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.NaviSessionParams;
import com.ellaza.navi.NaviSpeaker;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteCollection;
import com.ellaza.navi.RouteDescriptionItem;
import com.ellaza.navi.RouterErrorInfo;
import com.ellaza.poiquery.PoiQuery;
import com.ellaza.poiquery.PoiQueryInitParams;
import com.ellaza.poiquery.ReverseGeocoder;
import com.ellaza.poiquery.ReverseGeocoderDetail;
import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.business.BusinessFargment;
import com.quarero.android.usbapp.navi.business.BusinessLocation;
import com.quarero.android.usbapp.navi.business.BusinessMapMain;
import com.quarero.android.usbapp.navi.business.BusinessNavi;
import com.quarero.android.usbapp.navi.config.MapbarConfig;
import com.quarero.android.usbapp.navi.config.NaviSetting;
import com.quarero.android.usbapp.navi.db.PoiDao;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.android.usbapp.navi.fragment.FgFav;
import com.quarero.android.usbapp.navi.fragment.FgRoute;
import com.quarero.android.usbapp.navi.fragment.FgSearch;
import com.quarero.android.usbapp.navi.model.ModelHud;
import com.quarero.android.usbapp.navi.service.OfflineMapService;
import com.quarero.android.usbapp.navi.util.DialogCommon;
import com.quarero.carnet.common.util.NetworkUtil;
import com.quarero.android.usbapp.navi.view.CarNetMapView;
import com.quarero.android.usbapp.navi.view.MyDialog;
import com.quarero.android.usbapp.navi.view.WrapHeightViewPager;
import com.quarero.android.usbapp.navi.weather.HttpWeather;
import com.quarero.android.usbapp.navi.weather.ModelWeather;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.quarero.carnet.common.util.ViewPagerUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, reverse geocoder handler, snapshot listener and navigation
 * session handler, so all of those callbacks land on this one instance and share its fields.
 */
public class ActivityMapMain extends FragmentActivity implements View.OnClickListener, ReverseGeocoder.EventHandler ,BMMapView.BackgroundScreenshotListener,NaviSession.EventHandler{

	/**
	 * Target of HANDLER_SHOT_IMG messages, which put the received bitmap into it.
	 */
	ImageView ivShot;
	/**
	 * A single geocoder is reused for every lookup. Which handler runs for a result is decided by
	 * mReverseCompleteAction at the moment the answer arrives, not when the request was made.
	 */
	private ReverseGeocoder mReverse;

	/**
	 * Assigned only when HANDLER_MAPVIEW_OK is handled. Every method that draws, recenters or
	 * zooms the map goes through it.
	 */
	public MapRenderer mRenderer;
	/**
	 * Second renderer from the same map view, obtained together with mRenderer. Its heading is
	 * reset whenever the main heading is reset.
	 */
	private MapRenderer mSmallRenderer;
	ImageView ibCompass;
	ImageButton ibMapDelete,btnBackResultlist;

	/**
	 * Custom map view that owns the car position, route drawing and zoom, and reports zoom, taps
	 * and center changes back through mHandler.
	 */
	public CarNetMapView mapView;
	RelativeLayout rellayBottom,rellayTop,rellayControl,rellayTopOther;
	View poiBottomView, otherPoiView, poiSelectView, naviPauseView, mapShowResultView;
	/**
	 * Values stored in mBackFrom; each show or start method sets the one for the panel it opens,
	 * and onBackPressed picks its branch from them. The literal cases 1 and 2 there equal
	 * backFromRoute and backFromSearch.
	 */
	public static final int backFromRoute = 1;
	public static final int backFromNavi = 4;
	public static final int backFromSearch = 2;
	public static final int backFromFav = 3;
	public static final int backFromMapSelectPoi = 5;
	public static final int backFromSinglePoi = 6;
	public static final int backFromRouteFail = 7;
	public static final int backFromNearbySearch = 8;
	public static final int backToExit = 10;
    int action;
	/**
	 * 转向信息控件
	 */
	RelativeLayout rellayTurn;
	/**
	 * 转向图标
	 */
	ImageView ivTurn;

	/**
	 * 返回键来自哪个界面
	 */
	public int mBackFrom;
	/**
	 * 返回栈为空时按返回键置为true
	 */
	public static boolean isBackTop = true;

	/**
	 * 逆向地理
	 */
	public static final int ReverseNone = 0;
	/**
	 * Values for mReverseCompleteAction. Each is set just before mReverse.start and decides, in
	 * onReverseGeoRequest, what the returned address is used for.
	 */
	public static final int ReverseActionPoi = 1;
	public static final int ReverseActionShot = 2;
	public static final int ReverseActionRouteStart = 3;
	public static final int ReverseActionRouteDest = 4;
	public static final int ReverseActionFavSelect = 5;
	public static final int ReverseActionCurCity = 6;
	/**
	 * 逆向地理执行后的操作
	 */
	int mReverseCompleteAction;

	/**
	 * Route endpoints passed to startNavi. mStartPoi also becomes the car and map position when
	 * guidance begins.
	 */
	Point mStartPoi, mDestPoi;

	LayoutInflater mLayoutInflater;

	TextView tvScale;
	TextView tvSearch;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	ConnectBroadcastReceiver mConnectBroadcastReceiver;

	public FragmentManager fragmentManager;
	FragmentTransaction transaction;
	/**
	 * Shows and hides the tagged fragments that overlay the map: tag_search, tag_fav, tag_tool,
	 * tag_route and tag_search_resut_list.
	 */
	public BusinessFargment mBusinessFargment;
	public BusinessMapMain mBusinessMapMain;
	public BusinessLocation mBusinessLocation;

	View viewWeather;

	ImageButton btnTool;

	WrapHeightViewPager vpPoi;
	ViewPagerUtil mViewPagerUtil;
	/**
	 * POIs shown as pages in the bottom pager. The shared collect-button handler reads from this
	 * list at showCallOutId.
	 */
	List<Poi> curBottomPois = new ArrayList<>();
	/**
	 * Current search results. showResultPoi builds one annotation per entry, and the list size
	 * decides whether back after a nearby search returns to the result view.
	 */
	public List<Poi> resultDatas = new ArrayList<>();
	/**
	 * Annotations for resultDatas, in the same order. An index into this list is therefore also an
	 * index into resultDatas and into the pager pages.
	 */
	List<Annotation> anDatas = new ArrayList<>();
	PoiDao mPoiDao;
	ImageButton ibPosition, ibCondition, ibLessen, ibEnlarge, btnBack,
			btnResultlist;

	ImageButton btnNaviQuit;
	TextView tvResumeNavi, tvTopPoiName;
	/**
	 * 导航相关界面控件
	 */
	View naviPlateView;
	/**
	 * 距离下一路口的距离
	 */
	TextView tvRoadDis;
	/**
	 * 下一条路的名字
	 */
	TextView tvNextRoad;
	/**
	 * 当前所在路的名字
	 */
	TextView tvCurPosition;
	/**
	 * 剩余距离
	 */
	TextView tvLastDis;

	ImageButton btnNaviStop;

	/**
	 * bottomView相关控件
	 */
	TextView tvMapPoiName, tvMapPoiAddr;

	Button btnConfirm;

	/**
	 * Area that onBackPressed and the delete button fit the map back to, whenever it is non-null.
	 */
	Rect oldRect;

	/**
	 * City id looked up from the reverse-geocoded province and city name. It is passed to the
	 * search fragment together with curCityName.
	 */
	public int curCityId;

	/**
	 * 当前定位城市
	 */
	public String curCityName = "";
	/**
	 * 当前定位城市所属省份
	 */
	public String curProvince = "";

	/**
	 * Name of the favourite being re-picked on the map. When non-empty, the old entry is deleted
	 * before the new point is saved.
	 */
	String mapSelectFavPoiName = "";


	/**
	 * Acquired in onResume and released in onPause, so the wake lock is held only while the
	 * activity is in the foreground.
	 */
	PowerManager.WakeLock mWakeLock;

	/**
	 * 底部弹出视图上一次点击的气泡点
	 */
	int showCallOutId;
	/**
	 * Becomes true once the first current-city reverse geocode succeeds. Until then each location
	 * fix recenters the map and queries again. Search, return-to-position and callout buttons are
	 * also refused until then.
	 */
	public boolean isLocation = false;
	/**
	 * Current position in the map's integer coordinates. locationInfo stores degrees times 100000
	 * here, so longitude 116.39741 becomes 11639741.
	 */
	public Point mPoint = new Point(0, 0);

	/**
	 * Simulation speeds: maximum 5.0, minimum 2.5 (half the maximum), step 2.0. A simulated
	 * guidance run starts at the minimum.
	 */
	private final float SPEED_LIMIT_MAX = 5.0f;
	private final float SPEED_LIMIT_MIN = SPEED_LIMIT_MAX / 2;
	private final float SPEED_CHANGE_STEP = 2.0f;

	private NaviSetting mNaviSetting = null;

	/**
	 * Singleton session, configured in initNavi and cleaned up in onDestroy.
	 */
	private NaviSession mNaviSession;

	/**
	 * Set by startNavi. A value of 0 makes startNavi(RouteBase) run a simulation; any other value
	 * lets position updates overwrite mPoint.
	 */
	int naviType = -1;

	/**
	 * Set when a route calculation completes. mRouteType then picks which of its routes is taken.
	 */
	private RouteCollection mRouteCollection = null;

	private int mRouteType = 0;

	private int mAvoidType = 0;

	private boolean isTmc = false;

	/**
	 * Says what the next map tap fills. HANDLER_POI_SELECT maps 1, 2 and 3 to route start, route
	 * destination and favourite lookups.
	 */
	int mPositionSelect = ReverseNone;

	/**
	 * 判断是否处于导航状态
	 */
	private boolean isNaving = false;

	/**
	 * 当前所在的路名
	 */
	public String curPostitionRoadName;
	/**
	 * 路线详细的item
	 */
	private ArrayList<RouteDescriptionItem> mRouteDetailItems = null;


	private ProgressDialog mProgressDialog;

	/**
	 * 当前方向
	 */
	float curCompassHeading = 0;

	/**
	 * Compared with 2 in setSmallCarPosition to decide whether the small map follows the car.
	 */
	private byte mapShotType = 0;

	/**
	 * When true, the receiver restarts this activity once a phone call goes idle.
	 */
	public boolean isTrafficShot = false;
	/**
	 * 标志用户是否点击了home键
	 */
	public boolean isHomeBack = false;

	/**
	 * locationInfo clears this flag whenever it finds it set.
	 */
	public boolean isReceveTriffic = false;

	/**
	 * 0 初始 1 onResume 2 onPause 3 onDestroy
	 */
	int curActivtyStatus = 0;

	/**
	 * Car icon for the small map, created on HANDLER_MAPVIEW_OK. removeSmallCar and
	 * setSmallCarPosition do nothing while it is null.
	 */
	private IconOverlay mSmallCarIcon = null;

	/**
	 * 控制HUD更新
	 */
	long sendHudCount = 0;

	/**
	 * True once the user has moved the map away from the car, or a single POI is shown. While
	 * true, position updates outside guidance move the car marker without recentering. The
	 * position button clears it.
	 */
	private boolean isCarMove = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("carnet", "onCreate...");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here, but held only between onResume and onPause.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navi_main);
		mLayoutInflater = LayoutInflater.from(this);

		// Listens for system-dialog close (home key, lock) and for phone state, so the activity
		// can track home presses and calls.
		mConnectBroadcastReceiver = new ConnectBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		filter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(mConnectBroadcastReceiver, filter);
		// The order matters. initListener needs the views from initView, and initNavi reads
		// mBusinessMapMain, which initData creates.
		initView();
		initListener();
		initData();
		initNavi();
		// Initializes the world manager only if no earlier instance has done so; onDestroy cleans
		// it up.
		if (!WorldManager.getInstance().isInited()) {
			WorldManager.getInstance().init();
		}
		// With a network, only the GPS prompt check runs. Without one, a toast and an error event
		// are recorded and the GPS check is skipped.
		boolean isConnected = NetworkUtil.isNetworkAvailable(this);
		if (isConnected) {
			//GPS 没有打开，给一个提示
			openGps();
		} else{
			Toast.makeText(this, "网络不可用,请打开网络", Toast.LENGTH_SHORT).show();

			MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.EXCEPTION, "E_NETWORK", "网络错误");
		}


	}


	/**
	 * Shows one POI as an annotation with its callout open. It centers both the map and the car
	 * marker on the POI and replaces the top bar with the result header, with the list button
	 * hidden. Back then takes the backFromSinglePoi branch.
	 */
	public void showSinglePoi(Poi poi) {
		mBackFrom = backFromSinglePoi;
		mBusinessFargment.hideFragment("tag_fav");
		mBusinessFargment.hideFragment("tag_tool");
		mBusinessFargment.hideFragment("tag_search");
		rellayTop.setVisibility(View.GONE);
		Vector2D pivot = new Vector2D(0.5f, 1.0f);
		Point pt = new Point();
		// Longitude and latitude are kept as strings of integer map coordinates. Integer.valueOf
		// throws NumberFormatException on anything else, such as a decimal value.
		pt.set(Integer.valueOf(poi.getLon()), Integer.valueOf(poi.getLat()));
		Annotation an = new Annotation(2, pt,
				1200, pivot);// 设置兴趣点图标
		CalloutStyle calloutStyle = an.getCalloutStyle();
		calloutStyle.anchor.set(0.5f, 0.0f);

		calloutStyle.leftIcon = 101;

		calloutStyle.rightIcon = 102;
		an.setCalloutStyle(calloutStyle);
		an.setTitle(poi.getName());
		mRenderer.addAnnotation(an);
		an.showCallout(true);
		mRenderer.setWorldCenter(an.getPosition());
		mapView.setCarPosition(an.getPosition());
		rellayTopOther.removeAllViews();
		// The header is inflated once and reused. cleanBootmView nulls it, so the next call
		// inflates a fresh one.
		if (mapShowResultView == null) {
			mapShowResultView = mLayoutInflater.inflate(
					R.layout.mapshow_result_view, null);
			btnResultlist = (ImageButton) mapShowResultView
					.findViewById(R.id.btnResultlist);
			btnBackResultlist = (ImageButton) mapShowResultView
					.findViewById(R.id.btnBackResultlist);
			tvTopPoiName = (TextView) mapShowResultView
					.findViewById(R.id.tvTopPoiName);
		}
		tvTopPoiName.setText(poi.getName());
		btnResultlist.setVisibility(View.GONE);
		btnBackResultlist.setOnClickListener(this);
		rellayTopOther.addView(mapShowResultView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Set last so that later position updates do not pull the view away from the POI.
		isCarMove = true;
	}

	/**
	 * Shows a result list with the entry at index id selected. id must be a valid index into pois,
	 * because showResultPoi and showPoiBottom index the annotations with it.
	 */
	public void showAllPoi(List<Poi> pois, int id) {
		mBackFrom = backFromSearch;
		resultDatas.clear();
		resultDatas.addAll(pois);
		showCallOutId = id;
		rellayTop.setVisibility(View.GONE);
		ibMapDelete.setVisibility(View.VISIBLE);
		showResultPoi();
	}

	//设置起始地、目的地并开始算路
	public void startNavi(Point startPoi, Point destPoi,int naviType,int mRouteType,int mAvoidType) {
		mBackFrom = backFromRoute;
		this.mStartPoi = startPoi;
		this.mDestPoi = destPoi;
		this.naviType = naviType;
		this.mRouteType = mRouteType;
		this.mAvoidType = mAvoidType;
		// Clears the result panels and resultDatas first, so no result header or pages remain
		// behind the guidance view.
		cleanBootmView();
		rellayTop.setVisibility(View.GONE);
		ibMapDelete.setVisibility(View.INVISIBLE);
		mBusinessFargment.hideFragment("tag_route");
		mBusinessFargment.hideFragment("tag_search_resut_list");
		mBusinessFargment.hideFragment("tag_search");
		mBusinessFargment.hideFragment("tag_fav");
		mBusinessFargment.hideFragment("tag_tool");
		// Route calculation finishes asynchronously; the session reports back through
		// onNaviSessionEvent.
		setRoute();
	}



	/**
	 * Enters map point picking. It stores postionSelect and the favourite name, clears existing
	 * results and annotations, and shows the header with a fixed title. The next tap on the map is
	 * then reverse geocoded for the stored purpose.
	 */
	public void selectMapPoi(String mapPoiFavName, final int postionSelect) {
		mBackFrom = backFromMapSelectPoi;
		rellayTop.setVisibility(View.GONE);
		this.mapSelectFavPoiName = mapPoiFavName;
		this.mPositionSelect = postionSelect;
		cleanBootmView();
		ibMapDelete.setVisibility(View.INVISIBLE);
		// HANDLER_POI_SELECT treats a tap as a pick only when anDatas is empty, so the annotations
		// must be gone first.
		removeAnDatas();
		anDatas.clear();
		mBusinessFargment.hideFragment("tag_fav");
		mBusinessFargment.hideFragment("tag_tool");
		mBusinessFargment.hideFragment("tag_route");
		mBusinessFargment.hideFragment("tag_search_resut_list");
		mBusinessFargment.hideFragment("tag_search");
		rellayTopOther.removeAllViews();
		if (mapShowResultView == null) {
			mapShowResultView = mLayoutInflater.inflate(
					R.layout.mapshow_result_view, null);
			btnResultlist = (ImageButton) mapShowResultView
					.findViewById(R.id.btnResultlist);
			btnBackResultlist = (ImageButton) mapShowResultView
					.findViewById(R.id.btnBackResultlist);
			tvTopPoiName = (TextView) mapShowResultView
					.findViewById(R.id.tvTopPoiName);
		}
		tvTopPoiName.setText("地图选点");
		btnResultlist.setVisibility(View.GONE);
		btnBackResultlist.setOnClickListener(this);
		rellayTopOther.addView(mapShowResultView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void initView() {
		ivShot = (ImageView) this.findViewById(R.id.ivShot);
		rellayTop = (RelativeLayout) this.findViewById(R.id.rellayTop);
		rellayBottom = (RelativeLayout) this.findViewById(R.id.rellayBottom);
		rellayControl = (RelativeLayout) this.findViewById(R.id.rellayControl);
		rellayTopOther = (RelativeLayout) this
				.findViewById(R.id.rellayTopOther);
		mapView = (CarNetMapView) this.findViewById(R.id.mapView);
		// 地图缩放时， 会改变缩放比例，设置一个handler 实时更新比例尺
		mapView.setZoomHandler(mHandler);

		btnBack = (ImageButton) this.findViewById(R.id.btnBack);// 回退
		btnTool = (ImageButton) this.findViewById(R.id.btnTool);
		tvScale = (TextView) this.findViewById(R.id.tvScale);
		tvSearch = (TextView) this.findViewById(R.id.tvSearch);
		ibCompass = (ImageView) this.findViewById(R.id.ibCompass);
		ibPosition = (ImageButton) this.findViewById(R.id.ibPosition);
		ibCondition = (ImageButton) this.findViewById(R.id.ibCondition);
		ibLessen = (ImageButton) this.findViewById(R.id.ibLessen);
		ibEnlarge = (ImageButton) this.findViewById(R.id.ibEnlarge);
		ibMapDelete = (ImageButton) this.findViewById(R.id.ibMapDelete);
		/**
		 * 导航相关视图
		 */
		naviPlateView = this.findViewById(R.id.viewNaviPlate);
		// Turn-panel views are looked up inside the navigation plate, not in the activity root.
		rellayTurn = (RelativeLayout) naviPlateView.findViewById(R.id.rellayTurn);
		ivTurn = (ImageView) naviPlateView.findViewById(R.id.ivTurn);

		tvRoadDis = (TextView) naviPlateView.findViewById(R.id.tvRoadDis);
		tvNextRoad = (TextView) naviPlateView.findViewById(R.id.tvNextRoad);
		tvLastDis = (TextView) naviPlateView.findViewById(R.id.tvLastDis);
		tvCurPosition = (TextView) naviPlateView.findViewById(R.id.tvCurPosition);
		btnNaviStop = (ImageButton) naviPlateView.findViewById(R.id.btnNaviStop);
		initDynamicView();
	}

	/**
	 * The pause view is inflated once and reused; showNaviPause and resumeNavi add and remove this
	 * same instance.
	 */
	private void initDynamicView() {
		/**
		 * 初始化暂停导航View
		 */
		naviPauseView = mLayoutInflater.inflate(R.layout.navi_pause_view, null);
		btnNaviQuit = (ImageButton) naviPauseView
				.findViewById(R.id.btnNaviQuit);
		tvResumeNavi = (TextView) naviPauseView
				.findViewById(R.id.tvResumeNavi);

	}

	/**
	 * Must run after initView and initDynamicView, because it dereferences the views they set.
	 */
	public void initListener() {
		btnBack.setOnClickListener(this);
		btnTool.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		ibPosition.setOnClickListener(this);
		ibCondition.setOnClickListener(this);
		ibLessen.setOnClickListener(this);
		ibEnlarge.setOnClickListener(this);
		ibCompass.setOnClickListener(this);
		tvResumeNavi.setOnClickListener(this);
		btnNaviQuit.setOnClickListener(this);
		ibMapDelete.setOnClickListener(this);
		mapView.setBackgroundSnapshotListener(this);
		btnNaviStop.setOnClickListener(this);
	}

	/**
	 * Creates the database and fragment helpers, resets and re-initializes the native environment,
	 * and initializes POI query and reverse geocoding. Location then starts 200 ms later on
	 * mHandler. Any exception is only printed, which can leave later fields null.
	 */
	private void initData() {
		try {
			mPoiDao = new PoiDao(this);
			fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();
			mBusinessLocation = BusinessLocation.getInstance(this);
			mBusinessMapMain = new BusinessMapMain(this, mHandler);
			mBusinessFargment = new BusinessFargment(this, fragmentManager);

			// A native environment left over from an earlier instance is cleaned first, so
			// initNativeEnvironment starts from scratch.
			if (NativeEnv.isInited()) {
				NativeEnv.cleanup();
			}
			mBusinessMapMain.initNativeEnvironment();

			PoiQueryInitParams param = new PoiQueryInitParams();
			PoiQuery.getInstance().init(param);

			mReverse = new ReverseGeocoder(this);
			//控制在线和离线
			mReverse.setMode(MapbarConfig.online ? 0 : 1);

			// Only a warning; initialization carries on either way.
			if (!mapView.isOpenNet() && !mapView.isOpenGps()) {
				Toast.makeText(this, "请连接网络或打开GPS", Toast.LENGTH_SHORT).show();
			}
			// mHandler becomes the location handler, so fixes arrive as HANDLER_LOCATION messages
			// once location has started.
			this.mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//开始定位
					try {
						mBusinessLocation.setHandler(mHandler);
						mBusinessLocation.init();
						mBusinessLocation.startLocation();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 200);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示地图选点的bottomview
	 */
	private void showMapPoiSelect(final ReverseGeocoderDetail result) {
		// The bottom view is inflated and attached once; later calls only refresh its texts. The
		// confirm listener is replaced on every call, so it captures the newest result, and it
		// reads mReverseCompleteAction at click time.
		if (poiSelectView == null) {
			poiSelectView = mLayoutInflater.inflate(
					R.layout.map_poi_select_bottom, null);
			tvMapPoiName = (TextView) poiSelectView.findViewById(R.id.tvName);
			tvMapPoiAddr = (TextView) poiSelectView.findViewById(R.id.tvAddr);
			btnConfirm = (Button) poiSelectView.findViewById(R.id.btnConfirm);
			rellayBottom.addView(poiSelectView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		tvMapPoiName.setText(result.poiName);
		tvMapPoiAddr.setText(result.poiAddress);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (mReverseCompleteAction) {
				case ReverseActionRouteStart:
					Poi poiStart = new Poi();
					poiStart.setName(result.poiName);
					poiStart.setAddr(result.poiAddress);
					// Map points hold y as latitude and x as longitude; both are stored as
					// strings.
					poiStart.setLat(String.valueOf(result.pos.y));
					poiStart.setLon(String.valueOf(result.pos.x));
					// Re-shows the search, result list and route fragments before filling in the
					// route fragment found under tag_route.
					mBusinessFargment.showFragment("tag_search");
					mBusinessFargment.showFragment("tag_search_resut_list");
					mBusinessFargment.showFragment("tag_route");
					FgRoute fragment = (FgRoute) fragmentManager.findFragmentByTag("tag_route");
					fragment.setStartPoi(poiStart);
					break;
				case ReverseActionRouteDest:
					Poi poiDest = new Poi();
					poiDest.setName(result.poiName);
					poiDest.setAddr(result.poiAddress);
					poiDest.setLat(String.valueOf(result.pos.y));
					poiDest.setLon(String.valueOf(result.pos.x));
					mBusinessFargment.showFragment("tag_search");
					mBusinessFargment.showFragment("tag_search_resut_list");
					mBusinessFargment.showFragment("tag_route");
					FgRoute fgRoute = (FgRoute) fragmentManager.findFragmentByTag("tag_route");
					fgRoute.setDestPoi(poiDest);
					break;
				case ReverseActionFavSelect:
					Log.e("carnet", result.pos.x + "|" + result.pos.y);
					String poiFavName = result.poiName;
					String poiFavAddr = result.poiAddress;
					// An empty name or address is replaced by a fixed placeholder before saving.
					if(TextUtils.isEmpty(poiFavName)){
						poiFavName = "无名路";
					}
					if(TextUtils.isEmpty(poiFavAddr)){
						poiFavAddr = "无名路";
					}
					Poi poi = new Poi();
					poi.setName(poiFavName);
					poi.setShowName(poiFavName);
					poi.setAddr(poiFavAddr);
					poi.setLat(String.valueOf(result.pos.y));
					poi.setLon(String.valueOf(result.pos.x));
					poi.setType(0);
					// The favourite being moved goes first, so a new place of the same name is
					// not skipped by insertFav or deleted with it.
					if (!TextUtils.isEmpty(mapSelectFavPoiName)) {
						mPoiDao.deletePoi(mapSelectFavPoiName);
					}
					mPoiDao.insertFav(poi);
					// After saving, the panels are cleared and the favourite fragments restored.
					// The map then returns to mPoint at zoom 2.
					cleanBootmView();
					poiSelectView = null;
					rellayTop.setVisibility(View.VISIBLE);
					mBusinessFargment.showFragment("tag_fav");
					mBusinessFargment.showFragment("tag_tool");
					FgFav fgFav = (FgFav) fragmentManager
							.findFragmentByTag("tag_fav");
					fgFav.addPoiFav();
					mRenderer.setWorldCenter(mPoint);
					mapView.setCarPosition(mPoint);
					mRenderer.setZoomLevel((float) 2);
					break;
				default:
					break;
				}
				// Both selections are reset after any click, so a second click on confirm hits the
				// default case and does nothing.
				mPositionSelect = ReverseNone;
				mReverseCompleteAction = ReverseNone;
			}

		});
	}

	/**
	 * 导航暂停后的界面
	 */
	private void showNaviPause() {
		// addView throws if the view already has a parent, so it is removed first. This lets a
		// repeated pause re-add the same view.
		rellayBottom.removeView(naviPauseView);
		rellayBottom.addView(naviPauseView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示周边poi信息(用于右上角工具搜索)
	 *
	 * @param result
	 *
	 */
	private void showOtherPoiInfo(final ReverseGeocoderDetail result) {
		// Shows the reverse-geocoded point as a single bottom card. It hides the result pager but
		// keeps it, and changes the header title only when a result header exists.
		if (otherPoiView == null) {
			otherPoiView = mLayoutInflater.inflate(
					R.layout.list_item_poi_bottom, null);
			rellayBottom.addView(otherPoiView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if (poiBottomView != null) {
			poiBottomView.setVisibility(View.INVISIBLE);
		}
		if (mapShowResultView != null) {
			tvTopPoiName.setText(result.poiName);
			btnResultlist.setVisibility(View.GONE);
		}
		otherPoiView.setVisibility(View.VISIBLE);
		TextView tvPoiName = (TextView) otherPoiView
				.findViewById(R.id.tvPoiName);
		TextView tvAddr = (TextView) otherPoiView.findViewById(R.id.tvAddr);
		TextView tvDis = (TextView) otherPoiView.findViewById(R.id.tvDis);
		tvDis.setVisibility(View.GONE);
		ImageButton btnCollect = (ImageButton) otherPoiView.findViewById(R.id.btnCollect);
		tvPoiName.setText(result.poiName);
		tvAddr.setText(result.poiAddress);
		String lat = String.valueOf(result.pos.y);
		String lon = String.valueOf(result.pos.x);
		// The initial collect state comes from the database, matched by name and coordinates.
		changeFavButton(result.poiName, lat, lon, btnCollect);
		btnCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag set by changeFavButton holds the current state. Each click flips it and
				// inserts or deletes the point accordingly.
				String tag = v.getTag().toString();
				Poi poi = new Poi();
				String poiFavName = result.poiName;
				String poiFavAddr = result.poiAddress;
				if (TextUtils.isEmpty(poiFavName)) {
					poiFavName = "无名路";
				}
				if (TextUtils.isEmpty(poiFavAddr)) {
					poiFavAddr = "无名路";
				}
				poi.setLat(String.valueOf(result.pos.y));
				poi.setLon(String.valueOf(result.pos.x));
				poi.setName(poiFavName);
				poi.setShowName(poiFavName);
				poi.setAddr(poiFavAddr);
				poi.setDis(String.valueOf(result.distance));
				poi.setType(0);
				// Removing a favourite matches on the name and coordinates, as the saved state
				// is checked.
				if ("collect".equals(tag)) {
					v.setTag("uncollect");
					mPoiDao.deletePoi(poi.getName(), poi.getLat(), poi.getLon());
					v.setBackgroundResource(R.drawable.btn_poi_collect_selector);
				} else {
					v.setTag("collect");
					poi.setType(0);
					mPoiDao.insert(poi);
					v.setBackgroundResource(R.drawable.poi_collect_fav);
				}
			}
		});

	}

	/**
	 * 显示poi列表（多条数据）
	 *
	 * @param pois
	 */
	private void showPoiBottom(List<Poi> pois) {
		// Builds one pager page per POI and keeps showCallOutId, the pager position and the
		// highlighted annotation in step. It relies on anDatas already holding the annotations in
		// the same order, as showResultPoi creates them.
		if (poiBottomView == null) {
			poiBottomView = mLayoutInflater.inflate(R.layout.poi_bottom_view, null);
			vpPoi = (WrapHeightViewPager) poiBottomView.findViewById(R.id.vpPoi);
			rellayBottom.addView(poiBottomView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// The header is created here with both buttons wired, but only if no header exists yet.
		if (mapShowResultView == null) {
			mapShowResultView = mLayoutInflater.inflate(
					R.layout.mapshow_result_view, null);
			btnResultlist = (ImageButton) mapShowResultView
					.findViewById(R.id.btnResultlist);
			btnBackResultlist = (ImageButton) mapShowResultView
					.findViewById(R.id.btnBackResultlist);
			tvTopPoiName = (TextView) mapShowResultView
					.findViewById(R.id.tvTopPoiName);
			btnResultlist.setOnClickListener(this);
			btnBackResultlist.setOnClickListener(this);
			rellayTopOther.addView(mapShowResultView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		curBottomPois.clear();
		curBottomPois.addAll(pois);
		List<View> views = new ArrayList<>();
		for (int i = 0; i < curBottomPois.size(); i++) {
			Poi poi = curBottomPois.get(i);
			View view = mLayoutInflater.inflate(R.layout.list_item_poi_bottom,
					null);
			TextView tvPoiName = (TextView) view.findViewById(R.id.tvPoiName);
			TextView tvAddr = (TextView) view.findViewById(R.id.tvAddr);
			TextView tvDis = (TextView) view.findViewById(R.id.tvDis);
			ImageButton btnCollect = (ImageButton) view
					.findViewById(R.id.btnCollect);
			tvPoiName.setText((i + 1) + "." + poi.getName());
			tvAddr.setText(poi.getAddr());
			// getDis holds a distance in metres as text; it is divided by 1000 and printed with
			// two decimals, so 1534 gives 1.53km. A non-numeric value throws
			// NumberFormatException.
			tvDis.setText(String.format("%.2f",
					Float.parseFloat(poi.getDis()) / 1000)
					+ "km");
			// Every page's button goes to the activity's onClick, which acts on the POI at
			// showCallOutId, the page the pager has selected.
			btnCollect.setOnClickListener(this);
			changeFavButton(poi.getName(), poi.getLat(), poi.getLon(),
					btnCollect);
			views.add(view);
		}

		CarNetLog.i("showCallOutId : " + showCallOutId);

		// Needs an annotation at showCallOutId, so anDatas must already be filled.
		tvTopPoiName.setText(anDatas.get(showCallOutId).getTitle());

		mViewPagerUtil = new ViewPagerUtil(vpPoi, views,
				new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int index) {

						// Turning a page restores the old annotation's icon and closes its
						// callout. It then highlights the annotation at the new page index and
						// recenters the map on it.
						Vector2D pivot = new Vector2D(0.5f, 1.0f);
						Annotation an = anDatas.get(showCallOutId);
						an.setIcon(1202, pivot);
						an.showCallout(false);

						showCallOutId = index;
						CarNetLog.i("onPageSelected showCallOutId : " + showCallOutId);
						Annotation anCenter = anDatas.get(showCallOutId);
						anCenter.setIcon(1201, pivot);
						anCenter.showCallout(true);
						mRenderer.setWorldCenter(anCenter.getPosition());
						tvTopPoiName.setText(anCenter.getTitle());
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		// Opens the pager on the stored index, so the visible page matches the highlighted
		// annotation.
		vpPoi.setCurrentItem(showCallOutId);
	}


	/**
	 * 修改收藏按钮的背景
	 *
	 * @param poiName
	 * @param btnCollect
	 */
	private void changeFavButton(String poiName, String lat, String lon,
			ImageButton btnCollect) {
		// The tag doubles as state: "collect" when the POI is saved, "uncollect" otherwise. The
		// click handlers branch on it.
		boolean isCollect = mPoiDao.isCollect(poiName, lat, lon);
		if (isCollect) {
			btnCollect.setTag("collect");
			btnCollect.setBackgroundResource(R.drawable.poi_collect_fav);
		} else {
			btnCollect.setTag("uncollect");
			btnCollect.setBackgroundResource(R.drawable.btn_poi_collect_selector);
		}

	}

	/**
	 * 初始化导航
	 */
	private void initNavi() {
		// Configures the navigation session and starts it, with this activity as both context and
		// event handler.
		mNaviSetting = NaviSetting.getInstance();
		NaviSessionParams params = new NaviSessionParams();
		//设置模块
		params.modules = 63;
		params.expandViewHeight = 512;
		params.expandViewWidth = 512;
		params.expandViewSmallFontSize = 22;
		params.expandViewBigFontSize = 30;
		params.useNaviCoreGPS = true;
		params.autoTakeRoute = true;
		params.autoReroute = true;
		params.allowManualStartMode = true;
		mNaviSession = NaviSession.getInstance();
		// An exception from init is only printed; the remaining setup still runs on the same
		// session instance.
		try {

			int dataModule;
			if (mBusinessMapMain.isNwd()) {
				dataModule = 1;
			} else {
				dataModule = 3;
			}
			mNaviSession.init(this, this, params,null , dataModule);
		}catch (Exception e){
			e.printStackTrace();
		}

		mNaviSession.setRouteUrlBase("http://wireless.ellaza.com/navicore/route/getline.jsp");  //设置算路url基址
		mNaviSession.setNaviMode(2);

		mNaviSetting.setRouteDirectionsFlag(0);
		mNaviSetting.setRouteMethod(1);
		// Route and POI query modes follow MapbarConfig.online, in the same way as the reverse
		// geocoder mode in initData.
		mNaviSetting.setPoiQueryMode(MapbarConfig.online ? 0 : 1);
		mNaviSession.enableDestinationOrientation(true);
	}

	@Override
	public void onBackPressed() {
		// With an empty fragment back stack, back only sets isBackTop, so the activity is not
		// closed. Otherwise the branch depends on mBackFrom.
		int count = this.getSupportFragmentManager().getBackStackEntryCount();
		CarNetLog.i("mBackFrom : " + mBackFrom + "  count : " + count);
		if (count == 0) {
			isBackTop = true;
		} else {
			switch (mBackFrom) {
			// Back during guidance does not stop it. mBackFrom becomes backFromNavi, and a running
			// simulation or navigation is paused behind the pause view. A second back goes through
			// the backFromNavi branch and stops it. If neither was running, control continues to
			// the fit step below.
			case 1:
				mReverseCompleteAction = ReverseNone;
				mBackFrom = backFromNavi;
				naviPlateView.setVisibility(View.GONE);
				ibCompass.setVisibility(View.VISIBLE);
				if (mNaviSession.isInSimulation()) {
					if (!mNaviSession.isSimulationPaused()) {
						mNaviSession.pauseSimulation();
						showNaviPause();
						rellayControl.setVisibility(View.VISIBLE);
						return;
					}
				}
				if (isNaving) {
					mNaviSession.pauseNavi();
					isNaving = false;
					showNaviPause();
					rellayControl.setVisibility(View.VISIBLE);
					return;
				}
				break;
			// Leaving search results: annotations and panels are removed, and the search, list,
			// tool and favourite fragments are shown again.
			case 2:
				mBackFrom = 0;
				removeAnDatas();
				cleanBootmView();
				mBusinessFargment.showFragment("tag_search");
				mBusinessFargment.showFragment("tag_search_resut_list");
				mBusinessFargment.showFragment("tag_tool");
				mBusinessFargment.showFragment("tag_fav");
				rellayTop.setVisibility(View.VISIBLE);
				ibMapDelete.setVisibility(View.INVISIBLE);
				break;
			case backFromNavi:
			// A route failure also ends here, because onNaviSessionEvent sets backFromRouteFail
			// and then calls onBackPressed.
			case backFromRouteFail:
				mBackFrom = 0;
				stopNavi();
				removeAnDatas();
				cleanBootmView();
				mBusinessFargment.showFragment("tag_search");
				mBusinessFargment.showFragment("tag_search_resut_list");
				mBusinessFargment.showFragment("tag_route");
				mBusinessFargment.showFragment("tag_fav");
				mBusinessFargment.showFragment("tag_tool");
				rellayTop.setVisibility(View.VISIBLE);
				ibMapDelete.setVisibility(View.INVISIBLE);
				break;
			case backFromSinglePoi:
				mBackFrom = 0;
				mBusinessFargment.showFragment("tag_search");
				mBusinessFargment.showFragment("tag_fav");
				mBusinessFargment.showFragment("tag_tool");
				rellayTop.setVisibility(View.VISIBLE);
				rellayTopOther.removeAllViews();
				break;
			// After a nearby search opened from a callout, the back target returns to the result
			// view while results are still present.
			case backFromNearbySearch:
				/**
				 * 周边搜索点击收藏的地点，从fgSearch会收藏按钮，进行隐藏
				 */
				mBusinessFargment.hideFragment("tag_search");
				if (resultDatas.size() > 0) {
					mBackFrom = backFromSearch;
				} else {
					mBackFrom = 0;
				}
				break;
			// Cancels map point picking. Favourite picks (mPositionSelect 3) return to the
			// favourite panel; route picks return to the route panels.
			case backFromMapSelectPoi:
				mReverseCompleteAction = ReverseNone;
				mBackFrom = 0;
				rellayTop.setVisibility(View.VISIBLE);
				cleanBootmView();
				poiSelectView = null;
				if (mPositionSelect == 3) {
					mBusinessFargment.showFragment("tag_fav");
					mBusinessFargment.showFragment("tag_tool");
				} else {
					mBusinessFargment.showFragment("tag_search");
					mBusinessFargment.showFragment("tag_search_resut_list");
					mBusinessFargment.showFragment("tag_route");
				}
				rellayTop.setVisibility(View.VISIBLE);
				mPositionSelect = ReverseNone;
				break;
			case backToExit:
				this.finish();
				break;
			default:
				// With no special panel active, the fragment back stack is popped normally.
				this.getSupportFragmentManager().popBackStack();
				break;
			}
			// When the last fragment entry is being left, the map is fitted back to oldRect.
			if (count == 1 && mRenderer != null
					&& oldRect != null) {
				mRenderer.fitWorldArea(oldRect);
			}
		}

	}

	/**
	 * Removes every annotation from the renderer and empties the list; mRenderer must already be
	 * set.
	 */
	private void removeAnDatas() {
		for (int i = 0; i < anDatas.size(); i++) {
			Annotation annotation = anDatas.get(i);
			mRenderer.removeAnnotation(annotation);
		}
		anDatas.clear();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Orientation changes are only logged; no layout work happens here.
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e("carnet", "ORIENTATION_LANDSCAPE");
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.e("carnet", "ORIENTATION_PORTRAIT");
        }
	}

	protected void onResume() {
		super.onResume();
		// Paired with the release in onPause.
		mWakeLock.acquire();
		// Coming back to the foreground clears the home-key flag that the receiver sets.
		isHomeBack = false;
		curActivtyStatus = 1;
		if(mapView!=null){
			mapView.onResume();
		}
		Log.e("carnet", "mian onResume");
	}

	protected void onPause() {
		super.onPause();
		mWakeLock.release();
		curActivtyStatus = 2;
		Log.e("carnet","mian onPause");
		if (mapView != null) {
			mapView.onPause();
		}
	}

	protected void onStop() {
		super.onStop();
		Log.e("carnet", "mian onStop");
	}

	protected void onDestroy() {
		super.onDestroy();
        curActivtyStatus = 3;
		Log.e("carnet", "main onDestroy...");
		unregisterReceiver(mConnectBroadcastReceiver);
        if(mapView!=null){
            mapView.onDestroy();
        }
        // The map view is destroyed and cleared first, then the session, POI query, location and
        // world manager. The renderer obtained earlier is cleared next, and the native environment
        // is cleaned last.
        mapView = null;
        if(mNaviSession!=null) {
            mNaviSession.cleanup();
        }
        PoiQuery.getInstance().cleanup();
        mBusinessLocation.stopLocation();
        WorldManager.getInstance().cleanup();
        mRenderer.clearAll();
        NativeEnv.cleanup();
		Intent itOfflineMap=new Intent(this, OfflineMapService.class);
		stopService(itOfflineMap);
		MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.NAVI_OUT);
	}

	/**
	 * Returns the first selected annotation in anDatas, or null when none is selected or the list
	 * is empty.
	 */
	private Annotation getCurAnnotation() {
		for (int i = 0; i < anDatas.size(); i++) {
			Annotation annotation = anDatas.get(i);
			if (annotation.isSelected()) {
				return annotation;
			}
		}
		return null;
	}

	/**
	 * Converts a fix to map coordinates and centers the map and car there at zoom 2. Until
	 * isLocation is true, each call also starts a current-city reverse geocode. A null location is
	 * ignored.
	 */
	public void locationInfo(Location location) {
		if (location != null) {
			try {
				// Multiplies degrees by 100000 and truncates toward zero, so latitude 39.90872
				// becomes 3990872.
				int x = (int) (location.getLongitude() * 1e5);
				int y = (int) (location.getLatitude() * 1e5);
				mPoint.set(x, y);
				mRenderer.setWorldCenter(mPoint);
				mapView.setCarPosition(mPoint);
				mRenderer.setZoomLevel((float) 2);
				if (!isLocation) {
					mReverseCompleteAction = ReverseActionCurCity;
					mReverse.start(mPoint);

				}
				if (isReceveTriffic) {
					isReceveTriffic = false;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. Clicks from the activity, the pause view, the navigation
		// plate, the result header and the bottom pages all arrive here.
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.ibCompass) {
			// Resets both renderers and the car orientation to heading 0.
			mSmallRenderer.setHeading(0);
			mRenderer.setHeading(0);
			mapView.setCarOriented(0);
		} else if (id == R.id.btnCollect) {// 底部弹出的多个poi进行收藏
			String tag = v.getTag().toString();
			Poi poi = curBottomPois.get(showCallOutId);
			if ("collect".equals(tag)) {
				v.setTag("uncollect");
				mPoiDao.deletePoi(poi.getName(), poi.getLat(), poi.getLon());
				v.setBackgroundResource(R.drawable.btn_poi_collect_selector);
			} else {
				v.setTag("collect");
				poi.setType(0);
				// The placeholder name and address are written into the list entry itself before
				// it is saved.
				String poiName = poi.getName();
				String poiAddr = poi.getAddr();
				if(TextUtils.isEmpty(poiName)){
					poiName = "无名路";
				}
				if(TextUtils.isEmpty(poiAddr)){
					poiAddr = "无名路";
				}
				poi.setName(poiName);
				poi.setAddr(poiAddr);
				poi.setShowName(poiName);
				mPoiDao.insert(poi);
				v.setBackgroundResource(R.drawable.poi_collect_fav);
			}
			// Open search and favourite fragments are refreshed so they show the new collect
			// state.
			FgSearch fgSearch = (FgSearch) fragmentManager
					.findFragmentByTag("tag_search");
			if (fgSearch != null) {
				fgSearch.onResume();
			}

			FgFav fgFav = (FgFav) fragmentManager
					.findFragmentByTag("tag_fav");
			if (fgFav != null) {
				fgFav.addPoiFav();
			}

		} else if (id == R.id.ibMapDelete) {// 删除搜索结果
			// Clears results, annotations and every back stack entry, then fits the map to oldRect
			// when one is set.
			mBackFrom = 0;
			rellayTop.setVisibility(View.VISIBLE);
			cleanBootmView();
			ibMapDelete.setVisibility(View.INVISIBLE);
			removeAnDatas();
			cleanBackStack();
			if (mRenderer != null
					&& oldRect != null) {
				mRenderer.fitWorldArea(oldRect);
			}
		} else if (id == R.id.btnTool) {
			mBusinessFargment.showFragment("tag_tool", null, true);
		} else if (id == R.id.tvSearch) {
			// In online mode, search waits for the city lookup. Offline it opens at once, possibly
			// with an empty city name and id 0.
			if (!isLocation && MapbarConfig.online) {
				Toast.makeText(this, "正在定位，请稍候...", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("city", curCityName);
			bundle.putInt("cityid", curCityId);
			bundle.putInt("poi_x", mPoint.x);
			bundle.putInt("poi_y", mPoint.y);
			bundle.putInt("searchType", 0);
			mBusinessFargment.showFragment("tag_search", bundle, true);
		} else if (id == R.id.ibPosition) {// 设置当前位置
			// Returns to the position stored in preferences, defaulting to 0,0 when nothing is
			// stored. The click is ignored before the city lookup completes.
			if (isLocation) {
				int x = PreferencesUtil.getInstance(this).getInt("loaction_x",
						0);
				int y = PreferencesUtil.getInstance(this).getInt("loaction_y",
						0);
				mPoint.set(x, y);
				mRenderer.setWorldCenter(mPoint);
				mapView.setCarPosition(mPoint);
				mRenderer.setZoomLevel((float) 2);
				isCarMove = false;
			}

		} else if (id == R.id.ibCondition) {// 实时路况
			// Toggles traffic display and saves the new state under the same key that initTMC
			// reads at startup.
			if (mRenderer.isTmcEnabled()) {
				mRenderer.enableTmc(false);
				ibCondition.setImageResource(R.drawable.road_condition_off);
				PreferencesUtil.getInstance(this).putBoolean("KEY_ISLAST_TMCENABLED", false);
			} else {
				mRenderer.enableTmc(true);
				ibCondition.setImageResource(R.drawable.road_condition_on);
				PreferencesUtil.getInstance(this).putBoolean("KEY_ISLAST_TMCENABLED", true);
			}
		} else if (id == R.id.ibEnlarge) {
			mapView.mapZoomIn(ibEnlarge, ibLessen);
		} else if (id == R.id.ibLessen) {
			mapView.mapZoomOut(ibEnlarge, ibLessen);
		} else if (id == R.id.tvResumeNavi) {
			// Recenters on the car before resuming, so the map center and car position agree.
			// HANDLER_WORLDCENTER compares these two while guidance runs.
			mRenderer.setWorldCenter(mapView.getCarPosition());
			mRenderer.setZoomLevel((float) 2);
			resumeNavi();
		} else if (id == R.id.btnNaviQuit || id == R.id.btnNaviStop) {
			// Stopping asks for confirmation. On confirm, guidance stops, panels are reset and the
			// map returns to mPoint at zoom 2.
			DialogCommon.showTextTwoButtonDialog(this, "提示", "确定停止导航?", new DialogCommon.OnTextDialogClickListener() {

				@Override
				public void confirmClick(MyDialog dialog, View view) {
					mBackFrom = 0;
					stopNavi();

					naviPlateView.setVisibility(View.GONE);
					ibCompass.setVisibility(View.VISIBLE);
					rellayTop.setVisibility(View.VISIBLE);
					ibMapDelete.setVisibility(View.INVISIBLE);
					removeAnDatas();
					mRenderer.setWorldCenter(mPoint);
					mapView.setCarPosition(mPoint);
					mRenderer.setZoomLevel((float) 2);

				}

				@Override
				public void cancelClick(MyDialog dialog, View view) {

				}
			});
		} else if (id == R.id.btnBackResultlist) {
			onBackPressed();
		} else if (id == R.id.btnResultlist) {
			CarNetLog.i("btnResultlist====");
			mBusinessFargment.showFragment("tag_search_resut_list");
		}
	}

	/**
	 * Rebuilds the result annotations from resultDatas. Each POI gets a numbered icon, with tag
	 * and label i + 1 (the third result shows 3). The entry at showCallOutId is then highlighted
	 * and centered before the bottom pager is built. resultDatas must not be empty, since
	 * anDatas.get(showCallOutId) needs an entry.
	 */
	private void showResultPoi() {
		removeAnDatas();
		anDatas.clear();
		mBusinessFargment.hideFragment("tag_search_resut_list");
		mBusinessFargment.hideFragment("tag_search");
		mBusinessFargment.hideFragment("tag_tool");
		mBusinessFargment.hideFragment("tag_fav");

		Vector2D pivot = new Vector2D(0.5f, 1.0f);
		Vector2D textVect = new Vector2D(0.5f, 0.4f);
		for (int i = 0; i < resultDatas.size(); i++) {
			Poi poi = resultDatas.get(i);
			Point pt = new Point();
			pt.set(Integer.valueOf(poi.getLon()), Integer.valueOf(poi.getLat()));
			Annotation an = new Annotation(2,
					pt, 1202, pivot);// 设置兴趣点图标

			an.setTag(i + 1);
			an.setIconText("" + (i + 1),
					getResources().getColor(R.color.white), textVect);
			an.setIconTextSize(12);

			CalloutStyle calloutStyle = an.getCalloutStyle();
			calloutStyle.anchor.set(0.5f, 0.0f);
			calloutStyle.leftIcon = 101;
			calloutStyle.rightIcon = 102;
			an.setCalloutStyle(calloutStyle);
			an.setTitle(poi.getName());
			anDatas.add(an);
			mRenderer.addAnnotation(an);
			// Recenters on each point in turn; only the final recenter on the selected entry
			// remains in effect.
			mRenderer.setWorldCenter(pt);
		}
		Annotation anCenter = anDatas.get(showCallOutId);

		anCenter.setIcon(1201, pivot);

		anCenter.showCallout(true);
		mRenderer.setWorldCenter(anCenter.getPosition());
		showPoiBottom(resultDatas);
	}

	@Override
	public void onReverseGeoRequest(ReverseGeocoder arg0, int event, int err,
			Object arg3) {
		// Event 3 maps err to a toast message; event 2 hands the geocoder's result to the handler
		// chosen by mReverseCompleteAction.
		switch (event) {
		case 3:// 请求失败
			String msg = null;
			// Unlisted error codes leave msg null, so no toast appears.
			switch (err) {
			case 0:
				msg = "无错误";
				break;
			case 1:
				msg = "取消搜索操作";
				break;
			case 2:
				msg = "无搜索结果";
				break;
			case 3:
				msg = "没有本地离线数据";
				break;
			case 4:
				msg = "网络错误";

				MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.EXCEPTION, "E_NETWORK", "网络错误");
				break;
			case 5:
				msg = "没有权限";
				break;

			default:
				break;
			}
			if (msg != null) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:// 请求成功
			final ReverseGeocoderDetail result = mReverse.getResult();
			// The action is not reset here, so a later result with the same action runs the same
			// branch again.
			switch (mReverseCompleteAction) {
			case ReverseActionPoi:
				showOtherPoiInfo(result);
				break;
			case ReverseActionRouteStart:
				showMapPoiSelect(result);
				break;
			case ReverseActionRouteDest:
				showMapPoiSelect(result);
				break;
			case ReverseActionFavSelect:
				showMapPoiSelect(result);
				break;
			// Stores the road, city and province, and asks for the city's weather, which arrives
			// as HANDLER_WEATHER. It then looks up the city id. Setting isLocation ends the
			// repeated recentering in locationInfo.
			case ReverseActionCurCity:
				curPostitionRoadName = result.roadName;
				curCityName = result.city;
				curProvince = result.province;
				HttpWeather.getInstance(this).setHandler(mHandler);
				HttpWeather.getInstance(this).getWeather(curCityName);
				curCityId = mBusinessMapMain.getCityIdByName(result.province,
						curCityName);
				isLocation = true;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPostScreenshot() {
	}

	@Override
	public void onPreScreenshot() {
	}


	/**
	 * Clears any previous route from the view and session, sets the endpoints and starts
	 * calculation with the avoid type. On success the progress dialog stays open until
	 * onNaviSessionEvent dismisses it, whether the calculation finishes or fails. If startRoute
	 * returns false, the dialog is dismissed here.
	 */
	public void setRoute() {
		mapView.removeRoute();
		mNaviSession.removeRoute();
		mapView.setStartPoint(mStartPoi);
		mapView.setDestination(mDestPoi);
		showProgressDialog("路径规划中，请稍候...");
		boolean rflag = mapView.startRoute(mAvoidType );
		if (!rflag) {
			Toast.makeText(this, "请设置起终点", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		}
	}

	public void cancelRouting() {
		mNaviSession.cancelRouting();
	}

	/**
	 * Switches the screen into guidance for the taken route: car icon, lock on the car, start
	 * position, both zoom levels, the plate view and the total length. For naviType 0, real
	 * navigation is paused and a simulation runs at SPEED_LIMIT_MIN, which is 2.5.
	 */
	public void startNavi(RouteBase routeBase) {
		Bitmap carBitmap=getCarBitmap();
        mapView.setCarIcon(carBitmap);
        mPositionSelect = ReverseNone;
		mReverseCompleteAction = ReverseNone;
		mNaviSession.endManeualStartState();
		mapView.lockCar(true);
		mapView.setCarPosition(mStartPoi);
		mRenderer.setWorldCenter(mStartPoi);
		isNaving = true;
		if (naviType == 0) {
			mNaviSession.pauseNavi();
			mNaviSession.startSimulation();
			mNaviSession.setSimulationSpeed(SPEED_LIMIT_MIN);
		}
		rellayControl.setVisibility(View.GONE);
		rellayTurn.setVisibility(View.GONE);
		ibCompass.setVisibility(View.GONE);
		naviPlateView.setVisibility(View.VISIBLE);
		mRenderer.setZoomLevel((float) 2);
		mSmallRenderer.setZoomLevel((float) 1);
		String dis = NaviCoreUtil.distance2String(routeBase
				.getLength(), 3, false).distanceString;
		tvLastDis.setText(dis);
		// Result annotations are removed once guidance begins.
		removeAnDatas();
	}

	/**
	 * Undoes a pause. It sets mBackFrom back to backFromRoute so that back pauses again, shows the
	 * plate and removes the pause view. It then resumes the paused simulation, or else the paused
	 * navigation.
	 */
	private void resumeNavi() {
		mBackFrom = backFromRoute;
		naviPlateView.setVisibility(View.VISIBLE);
		ibCompass.setVisibility(View.GONE);
		rellayControl.setVisibility(View.GONE);
		rellayBottom.removeView(naviPauseView);
		if (mNaviSession.isInSimulation() && mNaviSession.isSimulationPaused()) {
			mNaviSession.resumeSimulation();
		} else if (mNaviSession.isNaviPaused()) {
			mNaviSession.resumeNavi();
			isNaving = true;
		}
	}

	/**
	 * Returns the map to browsing mode. It restores the default car icon, removes the route from
	 * the view and session, resets the heading and forces portrait. A naviStop message with empty
	 * fields is then sent to the HUD. A simulation is ended only when mRouteBase has been set.
	 */
	private void stopNavi() {
		Bitmap centerBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.point);
		mapView.setCarIcon(centerBmp);
		if (mRouteBase != null) {
			if (mNaviSession.isInSimulation()) {
				mNaviSession.endSimulation();
			}
		}
		mapView.removeRoute();
		mNaviSession.removeRoute();
		rellayControl.setVisibility(View.VISIBLE);
		rellayBottom.removeView(naviPauseView);
		removeAnDatas();
		mSmallRenderer.setHeading(0);
		mRenderer.setHeading(0);
		mapView.setCarOriented(0);
		isNaving = false;
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		JSONObject json=new JSONObject();
		try {
			json.put("method", "naviStop");
			json.put("icon", "");
			json.put("remainTime", "");
			json.put("distanceToCurrPoint","");
			json.put("remainDistance","");
			json.put("name", "");
			mBusinessMapMain.sendBroadcastHud(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNaviSessionEvent(int event, Object data) {
		// Events are handled by number. data is cast differently per event, so each case must
		// match the type the session sends with that event.
		switch(event) {
		case 14:
			// Redraws the session's current route with the traffic flag and recenters the map on
			// the car.
			mapView.setRoute(mNaviSession.getRoute(),isTmc);
			mRenderer.setWorldCenter(mapView.getCarPosition());
			break;
		case 21:
			// Broadcasts a command string to another component: TTSsoundBegin here, and
			// TTSsoundEnd for event 22.
			Intent intent = new Intent();
			intent.setAction("com.ellaza.wedrive.action.COMMAND_SEND");
			intent.putExtra("com.ellaza.wedrive.extra.COMMAND_DATA", "TTSsoundBegin");
			sendBroadcast(intent);
			break;
		case 22:
			Intent TTsEnd = new Intent();
			TTsEnd.setAction("com.ellaza.wedrive.action.COMMAND_SEND");
			TTsEnd.putExtra("com.ellaza.wedrive.extra.COMMAND_DATA", "TTSsoundEnd");
			sendBroadcast(TTsEnd);
			break;
		case 4:
			// Keeps the route from the session, so stopNavi and arrow drawing use it.
			mRouteBase = (RouteBase) data;
			break;
		case 8: {
			// Per-update handler. It updates the road name and remaining distance, and fills the
			// turn panel and HUD data only when a turn exists. It then moves the car and redraws
			// the arrow, cameras, expand view and highway guide.
			NaviSessionData d= (NaviSessionData) data;
			float ori;
			// Rotates the heading by -90 degrees and keeps it within 0 to 360: carOri 30 gives
			// 300, and 180 gives 90.
			if (d.carOri < 90) {
				ori = 270f + d.carOri;
			} else {
				ori = d.carOri - 90f;
			}
			// When hasTurn is false nothing is added to this object, so the HUD receives the
			// string {}.
			JSONObject jsonHud = new JSONObject();
			ModelHud m = new ModelHud();
			if (TextUtils.isEmpty(m.getName())) {
				m.setName(d.roadName);
			}
			tvCurPosition.setText(d.roadName);
			// Remaining distance is the route length minus the distance travelled, formatted by
			// the engine.
			String lastDis = NaviCoreUtil.distance2String(d.routeLength - d.travelledDistance, 3, false).distanceString;
			tvLastDis.setText(lastDis);
			if (mapView != null && mapView.isInited()) {
				double tdis = d.turnIconProgress;
				double rate = (tdis / 128.0);
				if (d.hasTurn) {
					String turnDistanceStr = NaviCoreUtil.distance2String(d.distanceToTurn, 3, false).distanceString;
					tvRoadDis.setText(turnDistanceStr);

					tvNextRoad.setText(d.nextRoadName);
					ivTurn.setImageResource(BusinessNavi.getTurnIconId(d.turnIcon));
					rellayTurn.setVisibility(View.VISIBLE);
					String icon = BusinessNavi.getTurnIconName(d.turnIcon);
					m.setIcon(icon);
					m.setDistanceToCurrPoint(turnDistanceStr);
					m.setName(d.nextRoadName);
					m.setDirection("正北");
					m.setMethodName("notifyGuideNodeInfo");
					m.setRemainDistance(lastDis);
					// Remaining time is shown in minutes, after dividing by 60.
					m.setRemainTime(d.remainingTime / 60 + "分钟");
					try {
						jsonHud.put("method", "timaMapHud");
						jsonHud.put("icon", icon);
						jsonHud.put("remainTime", String.valueOf(d.remainingTime / 60) + "分钟");
						jsonHud.put("distanceToCurrPoint", turnDistanceStr);
						jsonHud.put("remainDistance", lastDis);
						jsonHud.put("name", d.nextRoadName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// In simulation mPoint is left unchanged. In every other mode, including before
				// any route is set, it takes the car position from each update.
				if (naviType != 0) {
					mPoint = d.carPos;
				}
				if (isNaving || mNaviSession.isInSimulation()) {
					mapView.setCarPosition(d.carPos);
					mapView.setCarOriented(ori);
					// HUD throttling: every update is sent in real navigation, and every fifth in
					// simulation (sendHudCount 10 sends; 11 to 14 do not). Any update whose
					// turnIcon is 1 or 31 is also sent.
					sendHudCount++;
					int count = 1;
					if(mNaviSession.isInSimulation()){
						count = 5;
					}
					if (sendHudCount % count == 0 || (d.turnIcon == 1 || d.turnIcon == 31)) {
						mBusinessMapMain.sendBroadcastHud(jsonHud.toString());
					}
				} else {
					// Outside guidance, the map follows the car only while the user has not moved
					// it.
					if (!isCarMove) {
						mapView.setWorldCenter(d.carPos);
					}
					mapView.setCarGps(d.carPos);
				}
				mapView.setCarOrientAngle(ori);
				mapView.drawArrow(mRouteBase);
				mapView.drawCameras(CameraSystem.getCameras());
				mapView.drawExpandView();
				mapView.drawHighwayGuide();
			}
			break;
		}
		case 5:
			// Route calculation failed. A message is shown for known codes, a failure notice is
			// spoken and the progress dialog dismissed. Back is then run with backFromRouteFail,
			// which stops navigation and restores the route fragments.
			RouterErrorInfo err = (RouterErrorInfo) data;
			Log.e("carnet",err.errCode+"");
			String msg = null;
			switch (err.errCode) {
				case 1: 		msg = "起点和终点距离太近"; 		break;
				case 2: 		msg = "设置起点失败"; 		break;
				case 3: 		msg = "设置终点失败"; 		break;
				case 4: 		msg = "路线计算失败"; 		break;
				case 5: 		msg = "缺少途径省份数据"; 		break;
				case 6: 		msg = "没有足够的内存可以使用"; 		break;
				case 7: 		msg = "网络连接错误"; 		MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.EXCEPTION, "E_NETWORK", "网络错误");	break;
				case 8: 		msg = "起点所在位置没有数据"; 		break;
				case 9: 		msg = "重点所在位置没有数据"; 		break;
				case 10: 		msg = "途经点所在位置没有数据"; 		break;
				case 11:       msg = "起点所在位置数据授权错误";       break;
				case 12:			msg = "终点所在位置数据授权错误"; 		break;
				case 13:		msg = "途经点所在位置数据授权错误"; 		break;
				default:															break;
			}

			if (msg != null) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			NaviSpeaker.enqueue("路线规划失败");
            dismissProgressDialog();
			mBackFrom = backFromRouteFail;
			onBackPressed();
			break;

		case 7:
		// Same reset as stopNavi for the icon, headings, flag, orientation and HUD message, but
		// the route stays on the map.
		case 17:
			Bitmap centerBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.point);
			mapView.setCarIcon(centerBmp);
			mSmallRenderer.setHeading(0);
			mRenderer.setHeading(0);
			mapView.setCarOriented(0);
			isNaving = false;
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			JSONObject json=new JSONObject();
			try {
				json.put("method", "naviStop");
				json.put("icon", "");
				json.put("remainTime", "");
				json.put("distanceToCurrPoint","");
				json.put("remainDistance","");
				json.put("name", "");
				mBusinessMapMain.sendBroadcastHud(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 3:// 算路完成，取用路线并开始导航
            // Takes the route at index mRouteType, so mRouteType must be within routes. The map is
            // fitted to the route's bounding box before startNavi recenters it on the start.
            mRouteCollection = (RouteCollection) data;
            mRouteBase = mRouteCollection.routes[mRouteType];
			mNaviSession.takeRoute(mRouteCollection.routes[mRouteType]);
            mRenderer.fitWorldArea(mRouteBase.getBoundingBox());
			mapView.zoomChange();
			mapView.setVisibility(View.VISIBLE);
            dismissProgressDialog();
            startNavi(mRouteBase);
			// The first description item supplies the first turn's distance and icon. The road
			// name from the last city lookup is shown as the next road.
			RouteDescriptionItem item = mRouteBase.getDescriptionItem(0,Integer.MAX_VALUE);
			ModelHud m = new ModelHud();
			m.setDirection("正北");
			m.setMethodName("notifyGuideNodeInfo");
			String turnDistanceStr = NaviCoreUtil.distance2String(item.distance, 3, false).distanceString;
			m.setDistanceToCurrPoint(turnDistanceStr);
			m.setName(curPostitionRoadName);
			String icon = BusinessNavi.getTurnIconName(item.iconId);
			m.setIcon(icon);
			String lastDis = NaviCoreUtil.distance2String(mRouteBase.getLength(), 3, false).distanceString;
			m.setRemainDistance(lastDis);
			m.setRemainTime(mRouteBase.getEstimatedTime() / 60 + "分钟");
			tvRoadDis.setText(turnDistanceStr);
			tvNextRoad.setText(curPostitionRoadName);
			ivTurn.setImageResource(BusinessNavi.getTurnIconId(item.iconId));
			rellayTurn.setVisibility(View.VISIBLE);
			break;
		case 16:
		case 20:

			// Sends a HUD message with icon Start and all other fields empty.
			JSONObject jsonHud1 = new JSONObject();
			try {
				jsonHud1.put("method", "timaMapHud");
				jsonHud1.put("icon", "Start");
				jsonHud1.put("remainTime", "");
				jsonHud1.put("distanceToCurrPoint","");
				jsonHud1.put("remainDistance","");
				jsonHud1.put("name", "");
				mBusinessMapMain.sendBroadcastHud(jsonHud1.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 28:
			mapView.delArrow();
			break;
		default:
			break;
		}
	}

	/**
	 * Restores traffic display from preferences, off when nothing was saved. It is called once the
	 * renderer exists.
	 */
	public void initTMC() {
		boolean isTmcEnable = PreferencesUtil.getInstance(this).getBoolean("KEY_ISLAST_TMCENABLED", false);
		if (isTmcEnable) {
			mRenderer.enableTmc(true);
			ibCondition.setImageResource(R.drawable.road_condition_on);
		} else {
			mRenderer.enableTmc(false);
			ibCondition.setImageResource(R.drawable.road_condition_off);
		}
	}

	/**
	 * Prompts only when the GPS provider is off. Confirm opens the system location settings with
	 * request code 0.
	 */
	public void openGps() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		boolean isGpsEnable = alm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGpsEnable) {
			DialogCommon.showTextTwoButtonDialog(this, "提示",
					"GPS未开启，无法导航，请在设置中打开GPS",
					new DialogCommon.OnTextDialogClickListener() {

						@Override
						public void confirmClick(MyDialog dialog, View view) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							ActivityMapMain.this.startActivityForResult(intent,
									0);
						}

						@Override
						public void cancelClick(MyDialog dialog, View view) {

						}
					});
		}
	}

	/**
	 * Creates a new cancelable indeterminate dialog on each call and replaces the stored
	 * reference.
	 */
	protected void showProgressDialog(String pMsg) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(pMsg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	/**
	 * Nulling the reference makes repeated dismiss calls do nothing.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Detaches every top and bottom panel and nulls their references, so the show methods inflate
	 * new views next time. It also empties resultDatas; anDatas is left to removeAnDatas.
	 */
	private void cleanBootmView() {
		rellayTopOther.removeAllViews();
		rellayBottom.removeAllViews();
		resultDatas.clear();
		poiBottomView = null;
		otherPoiView = null;
		poiSelectView = null;
		mapShowResultView = null;
	}

	/**
	 * Pops as many times as there were entries when called. popBackStack queues each pop rather
	 * than running it immediately.
	 */
	private void cleanBackStack() {
		int backStackCount = fragmentManager.getBackStackEntryCount();
		for (int i = 0; i < backStackCount; i++) {
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Decodes a new bitmap on every call; it is used as the car icon during guidance.
	 */
	private Bitmap getCarBitmap() {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.navigation_location);
	}

	/**
	 * Removes the small-map car icon and forgets it, so repeated calls do nothing.
	 */
	private void removeSmallCar() {
		if (mSmallCarIcon != null) {
			mSmallRenderer.removeOverlay(mSmallCarIcon);
			mSmallCarIcon = null;
		}
	}

	/**
	 * Moves the small-map car icon and sets its angle truncated to an int (271.8 becomes 271). The
	 * small map is recentered only when mapShotType is 2.
	 */
	private void setSmallCarPosition(Point p, float ori) {
		if (mSmallCarIcon != null) {
			mSmallCarIcon.setPosition(p);
			mSmallCarIcon.setOrientAngle((int) ori);
			if (mapShotType == 2) {
				mSmallRenderer.setWorldCenter(p);
			}
		}
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and returns the bytes.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

	/**
	 * 监听系统对话框关闭及电话状态
	 */
	class ConnectBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Extra key and reason values sent with the system-dialog close broadcast; only the home
		 * key and lock reasons are checked.
		 */
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
		private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

		/**
		 * Reads the call state from the telephony service rather than from the intent. When the
		 * state is idle and isTrafficShot is set, the activity is started again as a new task.
		 */
		public void doReceivePhone(Context context, Intent intent) {
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int state = telephony.getCallState();
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					// 响铃
					if (isTrafficShot) {
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					// 挂断
					if (isTrafficShot) {
						Intent naviIntent = new Intent(context,
								ActivityMapMain.class);
						naviIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(naviIntent);
						if (mapShotType == 2) {
						} else if (mapShotType == 1) {
						}
					}
				default:
					break;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the two named ones is treated as a phone state change.
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					Log.e("carnet", "home key");
					// onResume clears this flag again.
					isHomeBack = true;

				} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
					Log.e("carnet", "lock");
				}
			} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
				// 拨出电话
			} else {
				doReceivePhone(context, intent);
			}
		}
	}

    /**
     * Route in use. It is set both when the session delivers a route (event 4) and when a
     * calculation completes (event 3).
     */
    private RouteBase mRouteBase = null;

    /**
     * Takes a small map screenshot, encodes it as JPEG at quality 70 and builds a copy with a
     * one-byte marker in front. The runnable reposts itself every 500 ms, so it repeats until it
     * is removed from mHandler.
     */
    private Runnable CityTrafficRunnable = new Runnable() {
		@Override
		public void run() {
			Bitmap bm = mapView.smallScreenShot();
			if (bm != null) {
				byte[] data = BackgroundMapshot.bitmap2Jpg(bm, 70);
				if (data != null) {
					// A 2000-byte JPEG gives a 2001-byte array, with the marker at index 0 and the
					// image starting at index 1.
					byte[] newData = new byte[1 + data.length];
					newData[0] = 1;// 城市态
					System.arraycopy(data, 0, newData, 1, data.length);

				} else {
					Log.e("carnet", "data == null");
				}
			} else {
				Log.e("carnet", "bm == null");
			}
			mHandler.postDelayed(this, 500);
		}
	};

    /**
     * Created with the main thread's looper, since fields are initialized while the activity is
     * constructed. All posted work and UI changes therefore run on that thread, in arrival order.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MapbarConfig.HANDLER_AUTH:
                    //检查数据授权
                    DataInfo[] info = Auth.getInstance().getAllDataInfo();
                    StringBuilder sb;
                    // With no data info, the license check starts; otherwise the entries are
                    // joined into text.
                    if (info == null || info.length <= 0) {
                        Auth.getInstance().checkLicense();
                    } else {
                        sb = new StringBuilder();
                        for (int i = 0; i < info.length; i++) {
                            sb.append(info[i].toString() + "\n");
                        }
                    }
                    break;
                case MapbarConfig.HANDLER_LOCATION:
                    // Fixes are applied only until the current city has been resolved.
                    if (!isLocation) {
	                    Location location = (Location) msg.obj;
	                    locationInfo(location);
                    }
                    break;
                case MapbarConfig.HANDLER_MAPVIEW_OK:
                    // The renderers become available only here. Any code that uses mRenderer or
                    // mSmallRenderer relies on this message having been handled first.
                    mRenderer = mapView.getMapRenderer();
                    mRenderer.setZoomLevel(2.0f);
                    mSmallRenderer = mapView.getSmallMapRenderer();
                    mSmallRenderer.setZoomLevel(2.0f);
	                mapView.setReverseGeocoder(mReverse);
	                Bitmap centerBmp = BitmapFactory.decodeResource(getResources(),
		                    R.drawable.navigation_location_small);
	                mSmallCarIcon = new IconOverlay(centerBmp, false);
	                mSmallCarIcon.setOrientAngle(0);
	                mRenderer.setDataMode(2);
                    tvScale.setText(mBusinessMapMain.convertScale((int) mRenderer.getScale()));
	                initTMC();
                    break;
                case MapbarConfig.HANDLER_SCALE_CHANGE:
                    tvScale.setText(BusinessNavi.getZoomLevelScale((int) mRenderer.getZoomLevel()));

                    break;
                case MapbarConfig.HANDLER_POI_RESULT_CHANGE:
                    if (anDatas.size() == 0) {
                        // 防止在删除结果后还有poi消息弹出
                        return;
                    }
                    // arg1 is a one-based position, and 0 is ignored; arg1 3 selects index 2. If
                    // the bottom pager does not exist yet, it is rebuilt from resultDatas.
                    // Otherwise the panels are shown again and the highlight moves from the old
                    // index to the new.
                    if (msg.arg1 != 0) {
                        if (poiBottomView == null) {
                            showPoiBottom(resultDatas);
                        } else {
                            poiBottomView.setVisibility(View.VISIBLE);
                            mapShowResultView.setVisibility(View.VISIBLE);
                            btnResultlist.setVisibility(View.VISIBLE);
                            if (otherPoiView != null) {
                                otherPoiView.setVisibility(View.INVISIBLE);
                            }
                            Vector2D pivot = new Vector2D(0.5f, 1.0f);
                            Annotation an = anDatas.get(showCallOutId);
                            an.setIcon(1202, pivot);
                            an.showCallout(false);
                            showCallOutId = msg.arg1 - 1;
                            Annotation anCenter = anDatas.get(showCallOutId);
                            anCenter.setIcon(1201, pivot);
                            anCenter.showCallout(true);
                            mRenderer.setWorldCenter(anCenter.getPosition());
                        }
                        vpPoi.setCurrentItem(showCallOutId);
                    }
                    break;
                case MapbarConfig.HANDLER_HEADING_CHANGE:
                    Bundle dataBundle = msg.getData();
                    float positiveHeading = 360;
                    float heading;
                    // The compass angle is 360 minus the reported heading, made positive: heading
                    // 90 gives 270, and 400 gives 40. The animation starts from the previous
                    // angle, and the new one is then stored.
                    heading = positiveHeading - dataBundle.getFloat("heading");
                    heading = Math.abs(heading);
                    RotateAnimation rotateAnimation = new RotateAnimation(
		                    curCompassHeading, heading, RotateAnimation.RELATIVE_TO_SELF,
		                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(50);
                    rotateAnimation.setFillAfter(true);
                    ibCompass.startAnimation(rotateAnimation);
                    curCompassHeading = heading;
                    break;
                case MapbarConfig.HANDLER_POI_CLICKE_LEFT:
                    // Left callout button: opens a nearby search (searchType 1) around the tapped
                    // point, but only once the city is known.
                    if (isLocation) {
                        Point point = (Point) msg.obj;
                        Bundle bundleLeft = new Bundle();
                        bundleLeft.putString("city", curCityName);
                        bundleLeft.putInt("cityid", curCityId);
                        bundleLeft.putInt("poi_x", point.x);
                        bundleLeft.putInt("poi_y", point.y);
                        bundleLeft.putInt("searchType", 1);
                        mBusinessFargment.showFragment("tag_search", bundleLeft, true);
                        if (resultDatas.size() > 0) {
                            mBackFrom = backFromNearbySearch;
                        } else {
                            mBackFrom = 0;
                        }
                    }
                    break;

                case MapbarConfig.HANDLER_POI_CLICKE_RIGHT:
                    // Right callout button: opens the route fragment from the current position to
                    // the tapped favourite.
                    if (isLocation) {
                        PoiFavorite fav = (PoiFavorite) msg.obj;
                        Bundle bundleRight = new Bundle();
                        bundleRight.putParcelable("startPoi", mPoint);
                        bundleRight.putString("destName", fav.name);
                        bundleRight.putParcelable("destPoi", fav.pos);
                        mBusinessFargment.showFragment("tag_route", bundleRight, true);
                    }
                    break;

                case MapbarConfig.HANDLER_POI_SELECT:
                    // Map taps are ignored while no fragment is on the back stack.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        return;
                    }
                    // 地图选点
                    Point pointSelect = (Point) msg.obj;
                    if (anDatas != null && anDatas.size() > 0) {
                        // 既是搜索结果的poi，但是已经弹出去了，不管。
                        mReverseCompleteAction = ReverseActionPoi;
                        mReverse.start(pointSelect);
                    } else {
                        // 地图上选点，选取起始地，或者终点，或者放入收藏
                        switch (mPositionSelect) {
                            case 1:
                                mReverseCompleteAction = ReverseActionRouteStart;
                                mReverse.start(pointSelect);
                                break;
                            case 2:
                                mReverseCompleteAction = ReverseActionRouteDest;
                                mReverse.start(pointSelect);
                                break;
                            case 3:
                                // 设置收藏
                                mReverseCompleteAction = ReverseActionFavSelect;
                                // Any pending lookup is cancelled before the favourite lookup
                                // starts.
                                mReverse.cancel();
                                mReverse.start(pointSelect);
                                break;
                        }
                    }
                    break;
                case MapbarConfig.HANDLER_SHOT_IMG:
                    Bitmap bt = (Bitmap) msg.obj;
                    ivShot.setImageBitmap(bt);
                    break;
                case MapbarConfig.HANDLER_WEATHER:
                    ModelWeather weather = (ModelWeather) msg.obj;
                    showWeather(weather);
                    break;
                case MapbarConfig.HANDLER_WORLDCENTER:
                    // Marks that the user has moved the map whenever the map center and the car
                    // position differ.
                    if (mRenderer != null) {
                        Point carPostion = mRenderer.getWorldCenter();
                        Point curPostion = mapView.getCarPosition();
                        if (carPostion.x != curPostion.x || carPostion.y != curPostion.y) {
                            isCarMove = true;
                        }
                    }
                    //导航中地图中心偏离车辆位置时暂停导航
                    if (mRenderer != null) {
                        // During guidance, the same difference pauses guidance just as the back
                        // key does. The inner break leaves the whole switch once guidance is
                        // paused.
                        if (isNaving || mNaviSession.isInSimulation()) {
                            Point carNaviPostion = mRenderer.getWorldCenter();
                            Point curNaviPostion = mapView.getCarPosition();
                            if (carNaviPostion.x != curNaviPostion.x || carNaviPostion.y != curNaviPostion.y) {
                                mReverseCompleteAction = ReverseNone;
                                mBackFrom = backFromNavi;
                                naviPlateView.setVisibility(View.GONE);
                                ibCompass.setVisibility(View.VISIBLE);
                                if (mNaviSession.isInSimulation()) {
                                    if (!mNaviSession.isSimulationPaused()) {
                                        mNaviSession.pauseSimulation();
                                        showNaviPause();
                                        rellayControl.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                                if (isNaving) {
                                    mNaviSession.pauseNavi();
                                    isNaving = false;
                                    showNaviPause();
                                    rellayControl.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Fills the weather panel from the model, shows it, and hides it after 4000 ms or when close
     * is tapped. Views are looked up and the listener set again on every call.
     */
    public void showWeather(ModelWeather m) {
		viewWeather = this.findViewById(R.id.viewWeather);
		ImageButton btnClose = (ImageButton) viewWeather
				.findViewById(R.id.btnClose);
		ImageView ivWeather = (ImageView) viewWeather
				.findViewById(R.id.ivWeather);
		TextView tvCurTemp = (TextView) viewWeather.findViewById(R.id.tvCurTemp);
		TextView tvCurCity = (TextView) viewWeather.findViewById(R.id.tvCurCity);
		TextView tvWeather = (TextView) viewWeather.findViewById(R.id.tvWeather);
		TextView tvPM25 = (TextView) viewWeather.findViewById(R.id.tvPM25);

		ivWeather.setImageResource(BusinessNavi.getWeatherIconId(m.getWeather()));
		tvCurTemp.setText(m.getNowTemp());
		tvCurCity.setText(m.getWeatherCity());
		tvWeather.setText(m.getTemp());
		String quality = m.getQuality();
		tvPM25.setText(m.getPm() + quality);
		Resources res = getResources();
		// The air-quality label is colored by its text; any text not listed uses weather_3.
		if("优".equals(quality)){
			tvPM25.setBackgroundColor(res.getColor(R.color.weather_1));
		}else if("良".equals(quality)){
			tvPM25.setBackgroundColor(res.getColor(R.color.weather_2));
		}else if("轻度污染".equals(quality)){
			tvPM25.setBackgroundColor(res.getColor(R.color.weather_3));
		}else if("重度污染".equals(quality)){
			tvPM25.setBackgroundColor(res.getColor(R.color.weather_4));
		}else {
			tvPM25.setBackgroundColor(res.getColor(R.color.weather_3));
		}
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewWeather.setVisibility(View.GONE);

			}
		});

		viewWeather.setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				viewWeather.setVisibility(View.GONE);

			}
		}, 4000);
	}

}
