/*
 * Shows a list of upgrade entries in a ListView. onCreateView finds the views, attaches listeners,
 * builds the upgrade dialog and starts a background task. That task loads the defaults from an
 * asset JSON file and merges in a cached upgrade file. Back on the UI thread it builds the
 * adapter, registers a network observer that toggles the error row, and merges any upgrade list
 * HttpCheckUpgradeInfo already holds, showing the badge when an upgrade is found. onDestroy undoes
 * the observer and adapter registrations and clears the image memory cache.
 */
package com.elranex.carnet.fx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.FileUtils;
import com.quarero.carnet.common.util.PackageUtils;
import com.quarero.carnet.common.view.BadgeView;
import com.elranex.carnet.R;
import com.elranex.carnet.dialog.BaseDialog;
import com.elranex.carnet.find.adapter.FindListAdapter;
import com.elranex.carnet.find.model.UpgradeInfoList;
import com.elranex.carnet.http.HttpCheckUpgradeInfo;

public class FragmentFind extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	// dialog
	private BaseDialog mUpgradeDialog;
	// Adapter
	private FindListAdapter mAdapter;
	private BadgeView bvView;
	private RelativeLayout rlErrorItem;
	private NetworkStatusController mNetworkController;
	
	/**
	 * States 0 and 1 hide the error row and -1 shows it. Any other value leaves the row as it is.
	 * Tapping the row opens the system settings package (see onClick(View)).
	 */
	private NetworkStatusController.INetworkObserver mNetworkObserver = new NetworkStatusController.INetworkObserver() {
		@Override
		public void update(int networkState) {
			switch(networkState){
			case 0:
			case 1:
				rlErrorItem.setVisibility(View.GONE);
				break;
			case -1:
				rlErrorItem.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	public FragmentFind() {
	}

	/**
	 * The badge passed here does not last, because onCreateView replaces bvView with the
	 * id_badge_find view found in the parent activity.
	 */
	@SuppressLint("ValidFragment")
	public FragmentFind(BadgeView bvView) {
		super();
		this.bvView = bvView;
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before initEvents and initVariables, because both use lvFind and
		// rlErrorItem, and initVariables starts the load that fills lvFind.
		mContext = getActivity();
		bvView = (BadgeView)getActivity().getParent().findViewById(R.id.id_badge_find);
		View view = inflater.inflate(R.layout.fragment_find, container, false);
		initViews(view);
		initEvents();
		initVariables();
		initImageLoader();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both the controller and the adapter are set only in onPostExecute with a non-null
		// result, so either may still be null here.
		if (mNetworkController != null) {
			mNetworkController.deleteObserver(mNetworkObserver);
		}
		if (mAdapter != null) {
			mAdapter.unregister();
		}
		mImageLoader.clearMemoryCache();
	}

	public void initImageLoader() {
		mImageLoader = ImageLoader.getInstance();
	}

	private void initVariables() {
		mLayoutInflater = getActivity().getLayoutInflater();
		mUpgradeDialog = BaseDialog.getDialog(mContext,
				R.string.dialog_upgrade_title, "此版本解决相关bug", "稍后升级",
				this, "马上升级", this);
		// The shared instance is fetched here but the result is not kept; onPostExecute asks for
		// it again to read its upgrade list.
		HttpCheckUpgradeInfo.getInstance(mContext);
		getData();
	}

	private ListView lvFind;
	private ImageView ivNoData;

	private void initEvents() {
		lvFind.setOnItemClickListener(this);
		lvFind.setOnItemLongClickListener(this);
		rlErrorItem.setOnClickListener(this);
	}

	private ImageLoader mImageLoader;

	private void initViews(View view) {
		lvFind = (ListView) view.findViewById(R.id.lvFind);
		ivNoData = (ImageView) view.findViewById(R.id.ivNoData);
		rlErrorItem = (RelativeLayout) view.findViewById(R.id.find_error_item);
	}

	// listview item
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.onItemClick(parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return mAdapter.onItemLongClick(parent, view, position, id);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Button index 0 and index 1 both only dismiss the dialog; other values do nothing.
		if (which == 0) {
			mUpgradeDialog.dismiss();
		} else if (which == 1) {
			mUpgradeDialog.dismiss();
		}
	}

	private void getData() {
		/**
		 * load the default list from the assets file and merge the cached
		 * upgrade information into it
		 */
		new MainAsyncTask().execute();
	}

	/**
	 * The asset and file reads run in doInBackground, off the UI thread; onPostExecute then
	 * touches the views on the UI thread.
	 */
	private class MainAsyncTask extends AsyncTask<Void, Void, UpgradeInfoList> {

		public MainAsyncTask(){
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected UpgradeInfoList doInBackground(Void... params) {
			return getCacheUpgradeInfos();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(UpgradeInfoList result) {
			if(result != null){
				// This first adapter shows the defaults merged with the cache, before any live
				// upgrade list is taken into account.
				mAdapter = new FindListAdapter(getActivity(), result, lvFind, bvView);
				lvFind.setAdapter(mAdapter);
				lvFind.setOnItemClickListener(FragmentFind.this);
				
				mNetworkController = NetworkStatusController.getInstance(mContext);
				mNetworkController.addObserver(mNetworkObserver);

				HttpCheckUpgradeInfo httpCheckUpgrade = HttpCheckUpgradeInfo.getInstance(mContext);
				// When a live list exists, it is merged into the same result and the adapter is
				// rebuilt. The old adapter is unregistered first so it stops listening. The badge
				// is only ever shown here, never hidden.
				if(httpCheckUpgrade.getUpgradeList() != null){
					boolean hasUpgrade = result.mergeUpgradeList(mContext, httpCheckUpgrade.getUpgradeList());
					if(hasUpgrade){
						bvView.setVisibility(View.VISIBLE);
					}
					
					mAdapter.unregister();
					mAdapter = new FindListAdapter(getActivity(), result, lvFind, bvView);
					lvFind.setAdapter(mAdapter);
					lvFind.setOnItemClickListener(FragmentFind.this);
				}
			}else{
				// With a null result no adapter is set, so the controller and adapter stay null.
				lvFind.setEmptyView(null);
			}
		}
	}

	private UpgradeInfoList getDefaultUpgradeInfos() {
		// Returns null when parsing the asset JSON throws; the exception is only printed.
		UpgradeInfoList mUpgradeIInfoList = null;
		String defaultData = FileUtils.getStrFromAssets(mContext, "find_default.json");
		try {
			mUpgradeIInfoList = UpgradeInfoList.parseJson(defaultData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUpgradeIInfoList;
	}

	private UpgradeInfoList getCacheUpgradeInfos() {
		UpgradeInfoList defaultUpgradeList = getDefaultUpgradeInfos();
		// The cache file is the upgrade directory from ConfigBase plus "upgrade.txt". If reading
		// or parsing it fails, the exception is printed and the defaults are returned unmerged.
		String upgradeFile = ConfigBase.getUpgradePath()
				+ "upgrade.txt";
		if (FileUtils.isFileExists(upgradeFile)) {
			try {
				String cacheData = FileUtils.readStringFromFile(upgradeFile);
				UpgradeInfoList upgradeList = UpgradeInfoList
						.parseJson(cacheData);
				defaultUpgradeList.mergeCacheList(mContext, upgradeList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultUpgradeList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_error_item:
			PackageUtils.startActivity(getActivity(), "com.android.settings");
			break;
		}
	}
}
