/*
 * Shows offline map data on two pager pages: a left list of provinces that have a download state,
 * and a right expandable list that groups every province under a current-city group and a
 * province-list group. A receiver is registered in onCreate for a progress broadcast and for
 * connectivity changes. Once the activity exists, the lists are built from ModelMapInfo provinces,
 * or OfflineMapService is started behind a progress dialog. A progress broadcast with type 1
 * rebuilds both lists through initOfflineMap, and type 2 carries one ModelProvinceMap that updates
 * the matching rows on both sides by province name. Long-press deletes and cancels, and network
 * changes, are passed to OfflineMapService as intents whose "actionId" extra picks the operation.
 */
package com.quarero.android.usbapp.navi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.mapdal.WmrObject;
import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.adapter.AdapterOffilneRight;
import com.quarero.android.usbapp.navi.adapter.AdapterOfflineLeft;
import com.quarero.android.usbapp.navi.business.BusinessDownload;
import com.quarero.android.usbapp.navi.db.BaseDataDao;
import com.quarero.android.usbapp.navi.db.DownloadDao;
import com.quarero.android.usbapp.navi.db.model.DownloadModel;
import com.quarero.android.usbapp.navi.model.ModelDownloadData;
import com.quarero.android.usbapp.navi.model.ModelMapInfo;
import com.quarero.android.usbapp.navi.model.ModelProvinceMap;
import com.quarero.android.usbapp.navi.service.OfflineMapService;
import com.quarero.android.usbapp.navi.util.DialogCommon;
import com.quarero.android.usbapp.navi.view.MyDialog;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.SysUtils;
import com.quarero.carnet.common.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 离线数据管理
 */
public class FgOfflineDataManager extends FragmentBase implements
		View.OnTouchListener, View.OnClickListener {
	/**
	 * Prefix for every log line written by this fragment and its receiver.
	 */
	protected static final String TAG = FgOfflineDataManager.class
			.getSimpleName();

	// -----------title --------------
	ImageButton btnBack;
	LinearLayout linlayTab;
	Button btnLeft;
	Button btnRight;
	ViewPager vpOfflineData;
	TextView tvCapacity;
	TextView tvHint;
	ViewPagerUtil mViewPagerUtil;
	List<View> views;
	/**
	 * Message codes that can be sent to mHandler, which both adapters receive through setHandler;
	 * handleMessage acts on handlerchangeTab and ignores every other code.
	 */
	public static final int handlerRefreshError = 0;
	public static final int handlerRefresh = 1;
	public static final int handlerRefreshRight = 6;
	public static final int handlerDelete = 7;
	public static final int handlerchangeTab = 8;
	public static final int handlerDownLoad = 10;
	public static final int handlerDownLoadPause = 11;
	public static final int handlerDownLoadCancel = 12;
	ListView lvLeft;
	AdapterOfflineLeft mAdapterOfflineLeft;
	/**
	 * Rows of the left page, filled and cleared in place; the same list object is passed to
	 * AdapterOfflineLeft at construction, so it is never reassigned.
	 */
	private List<DownloadModel> mleftDatas;
	private ConnectivityManager mConnectivityManager;
	ExpandableListView exlvCityData;
	AdapterOffilneRight mAdapterOffilneRight;
	/**
	 * Groups of the right page: either [current city, province list] or just [province list] when
	 * no province matches the current one.
	 */
	List<ModelDownloadData> rightDatas;
	
	private ModelMapInfo mModelMapInfo;

	DownloadDao mDownloadDao;
	BusinessDownload mBusinessDownload;
	BaseDataDao mBaseDataDao;

	FgOfflineDataManagerBroadcastReceiver mFgOfflineDataManagerBroadcastReceiver;
	boolean isCheckDownload = true;

	/**
	 * The three lists are created here, before onCreateView, so initLeftView and initRightView can
	 * pass non-null lists to the adapters.
	 */
	public FgOfflineDataManager() {
		super();
		views = new ArrayList<View>();
		mleftDatas = new ArrayList<>();
		rightDatas = new ArrayList<>();
		mModelMapInfo = ModelMapInfo.getInstance(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadDao = new DownloadDao(getActivity());
		mBaseDataDao = new BaseDataDao(getActivity());
		mConnectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The receiver lives from onCreate to onDestroy, but its handlers write to tvHint and
		// exlvCityData, which only exist after onCreateView.
		mFgOfflineDataManagerBroadcastReceiver = new FgOfflineDataManagerBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// This custom action string must match the one the progress sender uses, or type 1 and 2
		// updates never arrive.
		filter.addAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mFgOfflineDataManagerBroadcastReceiver,
				filter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.offlinedata_fragment, null);
		// onTouch returns true, so touches on this page never reach the views underneath it.
		view.setOnTouchListener(this);
		linlayTab = (LinearLayout) view.findViewById(R.id.linlayTab);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		TextView title = (TextView) view.findViewById(R.id.tvTopTitle);
		title.setText("离线数据");
		btnLeft = (Button) view.findViewById(R.id.btnLeft);
		btnRight = (Button) view.findViewById(R.id.btnRight);
		vpOfflineData = (ViewPager) view.findViewById(R.id.vpOfflineData);
		// Must run after vpOfflineData is assigned; it also creates both adapters, which onClick
		// and mHandler later use without null checks.
		initViewPager();
		btnBack.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		tvHint = (TextView) view.findViewById(R.id.tvHint);
		tvCapacity = (TextView) view.findViewById(R.id.tvCapacity);
		// Storage figures are read once when the view is built and are not refreshed afterwards.
		updateCapacity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here rather than in onCreate because initOfflineMap expands groups of
		// exlvCityData and dismisses the dialog, so the views must already exist.
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCheckDownload = false;
		getActivity().unregisterReceiver(mFgOfflineDataManagerBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		// Page 0 is the left list and page 1 the right list; tab colours follow through
		// onPageSelected, not through these clicks.
		switch (v.getId()) {
			case R.id.btnBack:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.btnLeft:
				vpOfflineData.setCurrentItem(0);
				mAdapterOfflineLeft.notifyDataSetChanged();
				break;
			case R.id.btnRight:
				vpOfflineData.setCurrentItem(1);
				mAdapterOffilneRight.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 消费触摸事件，不向下层传递
		return true;
	}

	private void initData() {
		// If the shared map info is not ready yet, the service is started; the dialog stays up
		// until initOfflineMap runs and dismisses it.
		if (ModelMapInfo.getInstance(getActivity()).isInited()) {
			initOfflineMap();
		} else {
			showProgressDialog("数据加载中,请稍候");
			Intent i = new Intent();
			i.setClass(getActivity(), OfflineMapService.class);
			getActivity().startService(i);
		}

	}

	private void initViewPager() {
		View leftView = LayoutInflater.from(getActivity()).inflate(
				R.layout.offlinedata_left, null);
		View rightView = LayoutInflater.from(getActivity()).inflate(
				R.layout.offlinedata_right, null);
		initLeftView(leftView);
		initRightView(rightView);
		views.add(leftView);
		views.add(rightView);
		// ViewPagerUtil binds the two inflated pages to the pager; only onPageSelected does work,
		// restyling the tab bar.
		mViewPagerUtil = new ViewPagerUtil(vpOfflineData, views,
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						changeTab(arg0);

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		// The fragment opens on the right page, the full province list.
		vpOfflineData.setCurrentItem(1);
		mAdapterOffilneRight.notifyDataSetChanged();

	}

	/** 离线地图 */
	private void initLeftView(View leftView) {
		lvLeft = (ListView) leftView.findViewById(R.id.lvLeft);
		mAdapterOfflineLeft = new AdapterOfflineLeft(getActivity(), lvLeft,
				mleftDatas);
		lvLeft.setAdapter(mAdapterOfflineLeft);
		lvLeft.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				final DownloadModel dm = (DownloadModel) mAdapterOfflineLeft
						.getItem(position);
				// Base data cannot be removed while other rows exist: with two rows, long-pressing
				// it shows a toast; when it is the only row, the dialog opens as for any other
				// row.
				if ("基础数据".equals(dm.getName())
						&& mAdapterOfflineLeft.getCount() > 1) {
					Toast.makeText(getActivity(), "基础数据不能删除", Toast.LENGTH_SHORT).show();
				} else {
					String strContent;
					// Only status 3 gets the delete wording; every other status is worded as
					// cancelling a download.
					if (dm.getStatus() == 3) {
						strContent = "删除"
								+ dm.getName()
								+ "离线数据？";
					} else {
						strContent = "取消下载"
								+ dm.getName() + "离线数据？";
					}
					DialogCommon.showTextTwoButtonDialog(getActivity(), "提示",
							strContent,
							new DialogCommon.OnTextDialogClickListener() {

								@Override
								public void confirmClick(MyDialog dialog,
														 View view) {
									Intent intent = new Intent(getActivity(),
											OfflineMapService.class);
									intent.putExtra("model", dm);
                                    // The service action uses its own status test: statuses 5, 6
                                    // and 7 send actionId 8 (cancel), and any other status,
                                    // including 3, sends actionId 3 (delete). For example, status
                                    // 6 sends 8 and status 3 sends 3.
                                    if (dm.getStatus() == 5 || dm.getStatus() == 6 || dm.getStatus() == 7){
                                        intent.putExtra("actionId", 8);
                                        CarNetLog.i(TAG + " SERVICE_ACTION_CANCEL " + dm.getName());
                                    }else {
                                        intent.putExtra("actionId", 3);
                                        CarNetLog.i(TAG + " SERVICE_ACTION_DELETE " + dm.getName());
                                    }
									getActivity().startService(intent);
								}

								@Override
								public void cancelClick(MyDialog dialog,
														View view) {
								}
							});
				}
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}

		});
		mAdapterOfflineLeft.setHandler(mHandler);
	}

	/** 右边省列表 */
	private void initRightView(View rightView) {
		exlvCityData = (ExpandableListView) rightView
				.findViewById(R.id.exlvCityData);
		mAdapterOffilneRight = new AdapterOffilneRight(getActivity(),
				exlvCityData, rightDatas);
		mAdapterOffilneRight.setHandler(mHandler);
		exlvCityData.setAdapter(mAdapterOffilneRight);
		// Consuming every group click keeps the groups expanded, because initOfflineMap expands
		// them and the user cannot collapse them.
		exlvCityData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				return true;
			}

		});

	}

	/** 改变标签颜色 */
	private void changeTab(int index) {
		// Index 0 gives the left tab the white text and the left switching bar; any other index
		// highlights the right tab.
		Resources res = getResources();
		if (index == 0) {
			linlayTab.setBackgroundResource(R.drawable.switching_bar_left);
			btnLeft.setTextColor(res.getColor(R.color.white));
			btnRight.setTextColor(res.getColor(R.color.color_f08300));
		} else {
			linlayTab.setBackgroundResource(R.drawable.switching_bar_right);
			btnLeft.setTextColor(res.getColor(R.color.color_f08300));
			btnRight.setTextColor(res.getColor(R.color.white));
		}
	}

	/**
	 * A Handler created with no looper argument is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case handlerchangeTab:
					// Jumps to the left page and redraws it, the same as tapping btnLeft.
					vpOfflineData.setCurrentItem(0);
					mAdapterOfflineLeft.notifyDataSetChanged();
					break;

			}
		}
	};

    /** 更新省份下载情况 */
    private void updateProvince(ModelProvinceMap p) {
        DownloadModel dm = rightDatas.get(0).getDownloadModel(p.getName());
        if (dm == null) {
            dm = rightDatas.get(1).getDownloadModel(p.getName());
        }

        if (dm != null) {
            dm.setStatus(p.getDownloadType());
            dm.setSize((int) p.getTotalSize());
            dm.setDownloadsize((int) p.getDownloadSize());
            dm.setUpdateSize((int) p.getUpdateSize());
            mAdapterOffilneRight.notifyDataSetChanged();
        }
    }

    private String getCurProvince(int id) {
        WmrObject wm = new WmrObject(id);
        String name;
        if (wm.level == 1) {
            name = wm.chsName;
        } else {
            name = getCurProvince(wm.getParentId());
        }
        return name;
    }

    private void initOfflineMap() {
        CarNetLog.i("carnet initOfflineMap start...........");

        // Children are cleared before the groups, so a repeated type-1 broadcast rebuilds from
        // empty and does not duplicate rows.
        for (ModelDownloadData mdd : rightDatas) {
            mdd.getResModel().clear();
        }
        rightDatas.clear();
        mleftDatas.clear();
        ModelDownloadData d0 = new ModelDownloadData();
        d0.setParentName("当前城市");
        ModelDownloadData d1 = new ModelDownloadData();
        d1.setParentName("省市列表");
        List<ModelProvinceMap> provinces = mModelMapInfo.getProvinces();

        if(provinces != null) {
            // The host must be ActivityMapMain, or this cast throws; its curProvince decides which
            // group each province joins.
            ActivityMapMain aMap = (ActivityMapMain)getActivity();
            String curProvince = aMap.curProvince;
            for (ModelProvinceMap p : provinces) {
                DownloadModel dm = new DownloadModel();
                dm.resId = p.getRecordId();
                dm.name = p.getName();
                dm.setStatus(p.getDownloadType());
                dm.setSize((int)p.getTotalSize());
                dm.setDownloadsize((int)p.getDownloadSize());
                dm.setUpdateSize((int)p.getUpdateSize());
                dm.startime = "" + System.currentTimeMillis();
                // This is a prefix test: if curProvince is "ABC", a province named "AB" goes to
                // the current-city group. Several provinces can match, and an empty or null
                // curProvince puts every province in the list group.
                if (curProvince != null && !curProvince.isEmpty() && curProvince.startsWith(p.getName())) {
                    d0.getResModel().add(dm);
                } else {
                    d1.getResModel().add(dm);
                }
                // Every province is also offered to the left list, which keeps it only for
                // qualifying download types.
                addLeftProvinceMap(p);
            }
        }

        mAdapterOffilneRight.notifyDataSetChanged();

        // The current-city group is added only when it has children, so group indexes shift: when
        // it is empty, expandGroup(0) expands the province-list group.
        if(d0.getResModel().size() > 0) {
            rightDatas.add(d0);
            rightDatas.add(d1);
            exlvCityData.expandGroup(0);
            exlvCityData.expandGroup(1);
        }else {
            rightDatas.add(d1);
            exlvCityData.expandGroup(0);
        }
        mAdapterOfflineLeft.notifyDataSetChanged();
        dismissProgressDialog();
        CarNetLog.i("carnet initOfflineMap end...........");
    }

    private boolean addLeftProvinceMap(ModelProvinceMap p) {
        boolean added = false;

        // Download types 0 and 9 are left out of the left list. The return value tells
        // updateLeftOfflineMap whether a row was appended and a redraw is needed.
        if (p.getDownloadType() != 0 && p.getDownloadType() != 9) {
            DownloadModel leftDm = new DownloadModel();
            leftDm.resId = p.getRecordId();
            leftDm.name = p.getName();
            leftDm.setStatus(p.getDownloadType());
            leftDm.setSize((int)p.getTotalSize());
            leftDm.setDownloadsize((int)p.getDownloadSize());
            leftDm.setUpdateSize((int)p.getUpdateSize());
            leftDm.startime = "" + System.currentTimeMillis();

            mleftDatas.add(leftDm);
            added = true;
        }

        return added;
    }

    /**
     * Scans the groups in order, counting group and child positions, and stops at the first row
     * whose name matches. The one row is redrawn only while the right page is showing; otherwise
     * only the model changes, and the next notify shows it.
     */
    private void updateRightOfflineMap(ModelProvinceMap pm) {
        int groupPosition = 0;
        for (ModelDownloadData mdd : rightDatas) {
            int childPosition = 0;
            for (DownloadModel dm : mdd.getResModel()) {
                if (pm.getName().equals(dm.getName())) {
                    updateDownloadModel(dm, pm);
                    if (vpOfflineData.getCurrentItem() == 1) {
                        mAdapterOffilneRight.RefreshItem(groupPosition, childPosition);
                    }
                    return;
                }
                childPosition++;
            }
            groupPosition++;
        }
    }

    private void updateLeftOfflineMap(ModelProvinceMap pm) {
        // An explicit iterator is used so the matching row can be removed during the scan without
        // a ConcurrentModificationException.
        for (Iterator<DownloadModel> iter = mleftDatas.iterator(); iter.hasNext(); ) {
            DownloadModel dm = iter.next();
            if (dm.getName().equals(pm.getName())) {
                //地图版本和之前一致，则在列表中删除；
                if (!pm.isUpdate() && (pm.getDownloadType() == 0
                        || pm.getDownloadType() == 9))
                {
                    iter.remove();
                    if (vpOfflineData.getCurrentItem() == 0) {
                        mAdapterOfflineLeft.notifyDataSetChanged();
                    }
                } else {
                    // Rows that are not removed keep their position and have their fields
                    // refreshed; only that named row is redrawn, and only if the left page is
                    // showing.
                    updateDownloadModel(dm, pm);
                    if (vpOfflineData.getCurrentItem() == 0) {
                        mAdapterOfflineLeft.RefreshItem(dm.name);
                    }
                }

                return;
            }
        }

        // A province not yet listed is appended only if its download type qualifies under
        // addLeftProvinceMap.
        if (addLeftProvinceMap(pm)) {
            if (vpOfflineData.getCurrentItem() == 0) {
                mAdapterOfflineLeft.notifyDataSetChanged();
            }
        }
    }

    private void updateOfflineMap(ModelProvinceMap pm) {
        CarNetLog.i(TAG + " updateOfflineMap start name: " + pm.getName() + " DownloadType: " + Integer.toString(pm.getDownloadType()));
        // Both sides match by name, so one update message can change a row on each page.
        updateRightOfflineMap(pm);
        updateLeftOfflineMap(pm);
        CarNetLog.i(TAG + " updateOfflineMap end...........");
    }

    private void updateDownloadModel(DownloadModel dm, ModelProvinceMap pm) {
        dm.resId = pm.getRecordId();
        dm.name = pm.getName();
        //地图有更新
        if (pm.getDownloadType() == 0 && pm.isUpdate()) {
            dm.setStatus(4);
        } else {
            dm.setStatus(pm.getDownloadType());
        }
        // The long sizes are narrowed to int, so values above Integer.MAX_VALUE wrap.
        dm.setSize((int)pm.getTotalSize());
        dm.setDownloadsize((int)pm.getDownloadSize());
        dm.setUpdateSize((int)pm.getUpdateSize());
    }

	/**
	 * 更新存储空间大小
	 */
	private void updateCapacity() {
		// s[0] is shown as the total size and s[1] as the available size, each formatted by
		// SysUtils.formatSize.
		long[] s = SysUtils.getSDCardMemory();
		String totalSize = SysUtils.formatSize(s[0]);
		String availSize = SysUtils.formatSize(s[1]);
		tvCapacity.setText("剩余" + availSize + "/共" + totalSize);
	}

	class FgOfflineDataManagerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo netInfo = mConnectivityManager
						.getActiveNetworkInfo();
				// No active network, or one that is not available, sends actionId 11 and shows the
				// no-network hint.
				if (netInfo != null && netInfo.isAvailable()) {

					String name = netInfo.getTypeName();
					CarNetLog.i(TAG
							+ " ConnectivityManager.CONNECTIVITY_ACTION:"
							+ name);

					// Wi-Fi sends actionId 9 and mobile sends actionId 10, each with its own hint.
					// Ethernet sends nothing and leaves the hint unchanged.
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						Intent it = new Intent(getActivity(),
								OfflineMapService.class);
						it.putExtra("actionId", 9);
						getActivity().startService(it);
						tvHint.setText(R.string.download_wifi);
					} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						Intent it = new Intent(getActivity(),
								OfflineMapService.class);
						it.putExtra("actionId", 10);
						getActivity().startService(it);
						tvHint.setText(R.string.download_3g);
					}
				} else {
					CarNetLog
							.i(TAG
									+ " ConnectivityManager.CONNECTIVITY_ACTION disconnected");
					Intent it = new Intent(getActivity(),
							OfflineMapService.class);
					it.putExtra("actionId", 11);
					getActivity().startService(it);
					tvHint.setText(R.string.download_nonet);
				}
			} else if (action.equals("com.quarero.navi.ResfreshProgressBroadcastReceiver")) {
				// A missing "type" extra reads as 0, which matches no case, so the broadcast is
				// ignored.
				int type = intent.getIntExtra("type", 0);
				switch (type) {
					case 1:
						initOfflineMap();
						break;
					case 2: {
						// The extra must hold a ModelProvinceMap under the key "ModelProvinceMap";
						// updateOfflineMap reads its name right away.
						ModelProvinceMap pm = (ModelProvinceMap)intent
								.getSerializableExtra("ModelProvinceMap");
						updateOfflineMap(pm);
						break;
					}

				}
			}

		}

	}
}
