/*
 * Backs a list of plugin entries: each row shows one UpgradeInfo from a shared UpgradeInfoList,
 * with a name, an optional NEW badge, an icon and an action button whose label and behaviour
 * follow the entry's State. Clicking the button starts DownloadService or broadcasts a cancel, and
 * moves the state on at once. Download broadcasts (cancel, finish, redeliver) and system package
 * broadcasts (added, removed, replaced) then move the state again and repaint the row. Server
 * results from HttpCheckUpgradeInfo are merged into the same list, and both merges and NEW-flag
 * removal save the list as JSON to upgrade.txt. The constructor registers both receivers and the
 * observer, so unregister must be called once the adapter is no longer used.
 */
package com.elranex.carnet.find.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.util.FileUtils;
import com.quarero.carnet.common.util.PackageUtils;
import com.quarero.carnet.common.view.BadgeView;
import com.elranex.carnet.R;
import com.elranex.carnet.find.model.UpgradeInfo;
import com.elranex.carnet.find.model.UpgradeInfoList;
import com.elranex.carnet.find.service.DownloadService;
import com.elranex.carnet.http.HttpCheckUpgradeInfo;

public class FindListAdapter extends BaseAdapter {
	
	private Context mContext = null;
	/**
	 * The single list that rows, click listeners, receivers and the upgrade observer all read and
	 * mutate; positions in it double as download ids.
	 */
	private UpgradeInfoList mUpgradeList;
	/**
	 * Used only to turn a list position into the on-screen row view so one row can be repainted
	 * without redrawing the whole list.
	 */
	private ListView lvFind;
	private LayoutInflater layoutInflater;
	/**
	 * Badge outside the list, made visible when a server merge reports a change; this class never
	 * hides it.
	 */
	private BadgeView bvView = null;
	private DisplayImageOptions options;
	private ImageLoader imageLoader ;

	/**
	 * 初始化上下文，升级列表，listview控件，角标控件
	 * 
	 * */
	public FindListAdapter(Context context, UpgradeInfoList list,
			ListView lvFind, BadgeView bvList) {
		// Receivers and the observer are registered here, so every constructed adapter holds
		// registrations until unregister is called.
		super();
		this.mContext = context;
		this.mUpgradeList = list;
		this.lvFind = lvFind;
		this.bvView = bvList;
		imageLoader = ImageLoader.getInstance();
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 初始化系统包广播接收器
		initReceiver();
		// 初始化图片加载参数
		initImageLoaderOptions();
	}

	/**
	 * 初始化广播接收器
	 */
	private void initReceiver() {
		// 下载广播接收器
		IntentFilter mDownFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_INSTALL);
		// Intents with the package-install action also match this filter but fall through every
		// branch of downloadReceiver and are ignored.
		mDownFilter.addAction("com.quarero.carnet.action.download.cancel");
		mDownFilter.addAction("com.quarero.carnet.action.download.finish");
		mDownFilter.addAction("com.quarero.carnet.action.download.redeliver");
		mContext.registerReceiver(downloadReceiver, mDownFilter);

		// 系统插件广播接收器
		IntentFilter mPkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_INSTALL);
		mPkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		mPkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		mPkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: data URI, and the filter only matches them once this
		// scheme is declared.
		mPkgFilter.addDataScheme("package");
		mContext.registerReceiver(packageReceiver, mPkgFilter);//注册此广播接收器
		HttpCheckUpgradeInfo mCheckUpgrade = HttpCheckUpgradeInfo
				.getInstance(mContext);
		mCheckUpgrade.addObserver(mCheckUpgradeObserver);
	}

	/**
	 * 注销广播接收器和升级观察者，列表不再用这个适配器时调用
	 */
	public void unregister() {
		// Must be called exactly once per adapter: unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		mContext.unregisterReceiver(downloadReceiver);
		mContext.unregisterReceiver(packageReceiver);
		HttpCheckUpgradeInfo.getInstance(mContext).deleteObserver(mCheckUpgradeObserver);
	}
	
	private void initImageLoaderOptions()
	{
	 
		// The same default widget icon covers the loading, empty-URL and failed-load cases; images
		// are cached in memory and on disk and drawn with 20-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.find_default_widget_icon)	
				.showImageForEmptyUri(R.drawable.find_default_widget_icon)	
				.showImageOnFail(R.drawable.find_default_widget_icon)	
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
	}

	/**
	 * 服务器升级检查返回的结果回调
	 * @param upgradeList 服务器返回的升级插件信息
	 * 
	 * */
	private HttpCheckUpgradeInfo.ICheckUpgradeInfoObserver mCheckUpgradeObserver = new HttpCheckUpgradeInfo.ICheckUpgradeInfoObserver() {
		// Merges the server list into the shared list, redraws all rows, and saves the merged list
		// to upgrade.txt whether or not the merge changed anything.
		@Override
		public void OnResponse(UpgradeInfoList upgradeList) {
			// 合并升级插件列表
			if (mUpgradeList.mergeUpgradeList(mContext, upgradeList)) {
				bvView.setVisibility(View.VISIBLE);
			}
			// 提示数据变化
			notifyDataSetChanged();

			// 升级插件数据保存
			FileUtils.saveStringToFile(mUpgradeList.toJson(),
					ConfigBase.getUpgradePath() + "upgrade.txt");
		}
	};

	/**
	 * 下载广播接收器
	 * 包含了插件下载的结束，恢复下载，下载取消
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each of the three actions reads the serialized UpgradeInfo and the position sent as
			// id; a missing or out-of-range id (default -1) or a bad extra drops the intent before
			// any state is touched.
			if ("com.quarero.carnet.action.download.cancel".equals(intent.getAction())) {
				UpgradeInfo info = getUpgradeInfoExtra(intent);
				int notifyId = intent.getIntExtra("id", -1);
				if (info == null || !isValidPosition(notifyId)) {
					return;
				}
				if (info.getAppName() != null) {
					Toast.makeText(mContext, "已取消下载：" + info.getAppName(),
							Toast.LENGTH_SHORT).show();
				}

				// Only in-progress states roll back: Downloading becomes NotInstalled and
				// UpgradeDownloading becomes HasUpgrade. When the cancel comes from this adapter's
				// own button, onClick has usually reverted the state before this runs, so only the
				// toast shows.
				UpgradeInfo.State state = mUpgradeList.getUpgradeInfoList().get(notifyId)
						.getState();
				if (state == UpgradeInfo.State.Downloading) {
					changeState(UpgradeInfo.State.NotInstalled, notifyId);
				} else if (state == UpgradeInfo.State.UpgradeDownloading) {
					changeState(UpgradeInfo.State.HasUpgrade, notifyId);
				}
			} else if ("com.quarero.carnet.action.download.finish".equals(intent
					.getAction())) {
				UpgradeInfo info = getUpgradeInfoExtra(intent);
				int notifyId = intent.getIntExtra("id", -1);
				if (info == null || !isValidPosition(notifyId)) {
					return;
				}
				Toast.makeText(context, "下载成功：" + info.getAppName(),
						Toast.LENGTH_SHORT).show();

				UpgradeInfo.State state = mUpgradeList.getUpgradeInfoList().get(notifyId)
						.getState();
				// Finish moves a plain download to Downloaded and an upgrade download to
				// UpgradeDownloaded; any other current state is left as it is.
				if (state == UpgradeInfo.State.Downloading) {
					changeState(UpgradeInfo.State.Downloaded, notifyId);
				} else if (state == UpgradeInfo.State.UpgradeDownloading) {
					changeState(UpgradeInfo.State.UpgradeDownloaded, notifyId);
				}
				
			} else if ("com.quarero.carnet.action.download.redeliver".equals(intent.getAction())) {
				
				UpgradeInfo info = getUpgradeInfoExtra(intent);
				int notifyId = intent.getIntExtra("id", -1);
				if (info == null || !isValidPosition(notifyId)) {
					return;
				}
				Toast.makeText(context, "恢复下载：" + info.getAppName(),
						Toast.LENGTH_SHORT).show();
				
				UpgradeInfo.State state = mUpgradeList.getUpgradeInfoList().get(notifyId)
						.getState();
				// Redeliver is the reverse of cancel and puts an idle entry back into the matching
				// downloading state.
				if (state == UpgradeInfo.State.NotInstalled) {
					changeState(UpgradeInfo.State.Downloading, notifyId);
				} else if (state == UpgradeInfo.State.HasUpgrade) {
					changeState(UpgradeInfo.State.UpgradeDownloading, notifyId);
				}
			}
		}
	};

	/**
	 * 系统插件广播接收器
	 * 包含插件的安装，卸载，替换
	 */
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// getDataString is the full data URI, for example "package:com.a.b", which is why
				// matching uses containment rather than equality.
				OnPkgAdded(intent.getDataString());
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				OnPkgRemoved(intent.getDataString());
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
				OnPkgReplaced(intent.getDataString());
			}
		}
	};

	/**
	 * 获取插件数
	 */
	@Override
	public int getCount() {
		return mUpgradeList.getUpgradeInfoList().size();
	}

	/**
	 * 获取upInfo对象
	 */
	@Override
	public UpgradeInfo getItem(int position) {
		return mUpgradeList.getUpgradeInfoList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across the re-sorting done in OnPkgAdded
		// and OnPkgRemoved.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when ListView supplies one and inflates without attaching,
		// because the ListView adds the view itself.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.fragment_find_item, parent, 
					false);
		}
		RefreshItem(convertView, position);

		return convertView;
	}

	/**
	 * 刷新条目
	 */
	public void RefreshItem(View v, int position) {
		// 为条目上不同的视图,赋不同的值
				ImageView ivIcon = ViewHolder.get(v, R.id.ivIcon);//ImageView widget图标
				TextView tvName = ViewHolder.get(v, R.id.tvName);// 名称
				TextView tvVersion = ViewHolder.get(v, R.id.tvVersion);//版本号
				BadgeView bvNew = ViewHolder.get(v, R.id.bvNew);	//BadgeView NEW标签
				ImageView ivEnter = ViewHolder.get(v, R.id.ivEnter);//enter图标
				TextView btnNew = ViewHolder.get(v, R.id.tvNew); // 升级下载安装等文本view，进行widget处理
				UpgradeInfo info = mUpgradeList.getUpgradeInfoList().get(position);

				// 显示插件项名称
				tvName.setSelected(true);
				tvName.setText(info.getAppName());

				// 显示NEW
				if (info.isNew()) {
					bvNew.setText("NEW");
					bvNew.setBackground(2, Color.parseColor("#f1511a"));
					bvNew.setTextSize(9);
					bvNew.setVisibility(View.VISIBLE);
				} else {
					bvNew.setVisibility(View.GONE);
				}

				// 按钮状态及显示隐藏
				tvVersion.setVisibility(View.GONE);//版本隐藏
				// The states map onto three button looks: HasUpgrade and UpgradeDownloaded show 更新
				// (green), NotInstalled and Downloaded show 启用 (orange), and both downloading
				// states show 取消 (grey). None and Installed hide the button and show the enter
				// arrow instead.
				switch (info.getState()) {
				case None:
					ivEnter.setVisibility(View.VISIBLE);//没有状态，则显示进入图标
					btnNew.setVisibility(View.INVISIBLE);
					break;
				case HasUpgrade://显示为更新
					ivEnter.setVisibility(View.GONE);
					btnNew.setVisibility(View.VISIBLE);
					btnNew.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.find_update));
					btnNew.setText("更新");
					btnNew.setTextColor(mContext.getResources().getColor(
							R.color.color_8dc143));
					// A fresh listener is bound on every refresh, so the position it captures
					// matches the entry this row currently shows.
					btnNew.setOnClickListener(new OnBtnClickListener(position));
					break;
				case UpgradeDownloading://升级下载中，显示为取消
					ivEnter.setVisibility(View.GONE);
					btnNew.setVisibility(View.VISIBLE);
					btnNew.setText("取消");
					btnNew.setTextColor(mContext.getResources().getColor(
							R.color.color_8a8989));
					btnNew.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.find_cancel));
					btnNew.setOnClickListener(new OnBtnClickListener(position));
					break;
				case UpgradeDownloaded://下载后，显示为更新
					ivEnter.setVisibility(View.GONE);
					btnNew.setVisibility(View.VISIBLE);
					btnNew.setText("更新");
					btnNew.setTextColor(mContext.getResources().getColor(
							R.color.color_8dc143));
					btnNew.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.find_update));
					btnNew.setOnClickListener(new OnBtnClickListener(position));
					break;
				case NotInstalled://未安装，显示为启用
					ivEnter.setVisibility(View.GONE);
					btnNew.setVisibility(View.VISIBLE);
					btnNew.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.find_download));
					btnNew.setText("启用");
					btnNew.setTextColor(mContext.getResources().getColor(
							R.color.color_f08300));
					btnNew.setOnClickListener(new OnBtnClickListener(position));
					break;
				case Downloading://启动下载后，显示为取消
					ivEnter.setVisibility(View.GONE);
					btnNew.setVisibility(View.VISIBLE);
					btnNew.setText("取消");
					btnNew.setTextColor(mContext.getResources().getColor(
							R.color.color_8a8989));
					btnNew.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.find_cancel));
					btnNew.setOnClickListener(new OnBtnClickListener(position));
					break;
				case Downloaded://下载后，显示为启用
					ivEnter.setVisibility(View.GONE);
					btnNew.setVisibility(View.VISIBLE);
					btnNew.setText("启用");
					btnNew.setTextColor(mContext.getResources().getColor(
							R.color.color_f08300));
					btnNew.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.find_download));
					btnNew.setOnClickListener(new OnBtnClickListener(position));
					break;
				case Installed:
					btnNew.setVisibility(View.INVISIBLE);
					ivEnter.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				// 图标加载
				// 显示包图标，网上下载或本地加载
				imageLoader.displayImage(info.getIconUrl(), ivIcon, options);
	}

	/**
	 * 刷新条目
	 * 
	 * @param position 条目序列号
	 *            
	 * */
	public void RefreshItem(int position) {
		// Converts a list position into a child index among the visible rows. Example: with the
		// first visible row at 5, position 7 maps to child 2. Off-screen positions produce an
		// index that getChildAt answers with null, so nothing is drawn until the row scrolls back
		// in.
		View v = lvFind.getChildAt(position - lvFind.getFirstVisiblePosition());
		if (v != null) {
			RefreshItem(v, position);
		}
	}

	/**
	 * 刷新图标
	 * 
	 * @param pos  条目位置
	 * 
	 */
	public void RefreshIcon(int pos) {
		View v = lvFind.getChildAt(pos - lvFind.getFirstVisiblePosition());
		if (v != null)
			RefreshItem(v, pos);
	}
	
	/**
	 * 开始下载插件
	 * 
	 * @param pos
	 * @param info
	 */
	private void startDownload(int pos, UpgradeInfo info) {

		// Passes the entry and its list position to DownloadService as "UpgradeInfo" and "id", the
		// same extras that downloadReceiver reads back from the service's broadcasts.
		Intent intent = new Intent(mContext, DownloadService.class);
		Bundle bd = new Bundle();
		bd.putSerializable("UpgradeInfo", info);
		intent.putExtras(bd);
		intent.putExtra("id", pos);
		Toast.makeText(mContext, "开始下载：" + info.getAppName(), Toast.LENGTH_SHORT)
				.show();
		mContext.startService(intent);
	}

	/**
	 * 停止下载插件
	 * 
	 * @param pos
	 * @param info
	 */
	private void stopDownload(int pos, UpgradeInfo info) {
		
		// Cancelling is a broadcast, not a stopService call; this adapter's downloadReceiver
		// receives the same action too.
		Intent intent = new Intent().setAction("com.quarero.carnet.action.download.cancel");
		Bundle bd = new Bundle();
		bd.putSerializable("UpgradeInfo", info);
		intent.putExtras(bd);
		intent.putExtra("id", pos);
		mContext.sendBroadcast(intent);
	}
	//停止下载服务
	public void stopService() {
		// Stops the whole DownloadService, not a single download.
		Intent intent = new Intent(mContext, DownloadService.class);
		mContext.stopService(intent);
	}

	private boolean isValidPosition(int pos) {
		// Guards every broadcast-driven lookup, since the id comes from another component and the
		// list may have shrunk since it was sent.
		return pos >= 0 && pos < mUpgradeList.getUpgradeInfoList().size();
	}

	private UpgradeInfo getUpgradeInfoExtra(Intent intent) {
		try {
			// Returns null for an absent extra or one of another type; a RuntimeException thrown
			// while reading the extra is also turned into null.
			Object extra = intent.getSerializableExtra("UpgradeInfo");
			return extra instanceof UpgradeInfo ? (UpgradeInfo) extra : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
	
	/***
	 * 改变插件条目状态
	 * 
	 * @param state 状态 直接将状态进行显示到条目上
	 * @param pos   条目
	 */
	private void changeState(UpgradeInfo.State state, int pos) {
		// Writes the state into the shared entry and then repaints only that row if it is visible.
		mUpgradeList.getUpgradeInfoList().get(pos).setState(state);
		RefreshItem(pos);
	}

    /**
     * 比较xml的packe与系统的packe返回布尔值
     *
     * @param str1 来自xml的packe
     * @param str2 来自系统的包名
     * @return 任一字符串包含另一个时返回true
     */
    private boolean containsEither(String str1, String str2) {
        // Containment works in both directions, so "com.a.b" matches "package:com.a.b". A null
        // package name throws NullPointerException here.
        return str1.indexOf(str2) != -1 || str2.indexOf(str1) != -1;
    }
	/**
	 * 添加包方法
	 * @param packageData 广播数据URI字符串。
	 */
	private void OnPkgAdded(String packageData) {
		// Only the first matching entry is handled because of the break below.
		for (int i = 0; i < mUpgradeList.getUpgradeInfoList().size(); i++) {
			UpgradeInfo info = mUpgradeList.getUpgradeInfoList().get(i);
			// 对比插件名称
			if (!containsEither(info.getPackageName(), packageData))
				continue;

			// resetState recomputes the state from the device, and the repaint shows it before the
			// re-sort. The re-sort can move entries, so notifyDataSetChanged redraws every row.
			info.resetState(mContext);
			changeState(info.getState(), i);
			mUpgradeList.sortByOrder();
			mUpgradeList.sortByInstalled();
			notifyDataSetChanged();
			Toast.makeText(mContext, "插件已安装：" + info.getAppName(),
					Toast.LENGTH_SHORT).show();

			break;
		}
	}

	/**
	 * 卸载包方法
	 * @param packageData 广播数据URI字符串。
	 */
	private void OnPkgRemoved(String packageData) {
		for (int i = 0; i < mUpgradeList.getUpgradeInfoList().size(); i++) {
			UpgradeInfo info = mUpgradeList.getUpgradeInfoList().get(i);
			// 对比插件名称
			if (!containsEither(info.getPackageName(), packageData))
				continue;

			info.resetState(mContext);
			changeState(info.getState(), i);
			mUpgradeList.sortByOrder();
			mUpgradeList.sortByInstalled();
			notifyDataSetChanged();
			Toast.makeText(mContext, "插件被卸载：" + info.getAppName(),
					Toast.LENGTH_SHORT).show();

			break;
		}
	}

	/**
	 * 替换包方法
	 * @param packageData 广播数据URI字符串。
	 */
	private void OnPkgReplaced(String packageData) {
		for (int i = 0; i < mUpgradeList.getUpgradeInfoList().size(); i++) {
			UpgradeInfo info = mUpgradeList.getUpgradeInfoList().get(i);
			// 对比插件名称
			if (containsEither(info.getPackageName(), packageData)) {
				// A replaced package is marked Installed directly, without resetState or
				// re-sorting.
				changeState(UpgradeInfo.State.Installed, i);
				Toast.makeText(mContext, "插件已更新：" + info.getAppName(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	public UpgradeInfoList getmUpgradeList() {
		return mUpgradeList;
	}

	public void setmUpgradeList(UpgradeInfoList mUpgradeList) {
		this.mUpgradeList = mUpgradeList;
	}
	
	/**
	 * 去除NEW标签
	 * 
	 * @param info  应用程序基本信息成员结构体类
	 * @param position 条目数
	 */
	public void RemoveNew(UpgradeInfo info, int position) {
		// Does nothing for entries that are not new, so repeated clicks do not rewrite
		// upgrade.txt.
		if (info.isNew()) {
			info.setNew(false);
			RefreshItem(position);

			// 升级插件数据保存
			FileUtils.saveStringToFile(mUpgradeList.toJson(),
					ConfigBase.getUpgradePath() + "upgrade.txt");
		}
	}
	
	/**
	 * 给每个条目设置监听器
	 * 下载和更新，取消等功能的实现在OnBtnClickListener 方法实现
	 * 
	 * */
	private class OnBtnClickListener implements View.OnClickListener {
		/**
		 * Position captured when the row was bound; the entry is looked up again at click time, so
		 * the current state drives the action.
		 */
		private int pos;

		public OnBtnClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			UpgradeInfo info = mUpgradeList.getUpgradeInfoList().get(pos);
			String name = mUpgradeList.getUpgradeInfoList().get(pos).getAppName();
			
			// Clearing the NEW flag comes first, so any click on the button also saves the list.
			RemoveNew(info, pos);//去除新插件标志
			switch (info.getState()) {
			case HasUpgrade://有更新插件可执行下载动作
				startDownload(pos, info);
				changeState(UpgradeInfo.State.UpgradeDownloading, pos);
				break;
			case UpgradeDownloading://更新插件下载中执行取消功能，这时候也是对取消进行了更新
				stopDownload(pos, info);
				changeState(UpgradeInfo.State.HasUpgrade, pos);
				break;
			case UpgradeDownloaded:
			case Downloaded: {
				// The installer file is looked for as <upgrade path><app name>.apk, for example
				// "X" gives upgradePath + "X.apk". If it is absent, an asset of the same name is
				// copied there and installed. If neither exists, a toast is shown and the state is
				// recomputed without repainting the row.
				String fileName = ConfigBase.getUpgradePath()+name+".apk";
				boolean ret = FileUtils.isFileExists(fileName);
				if(ret)
				{
					PackageUtils.installNormal(mContext, fileName);
				}
				else{
					
					boolean haveAsserApk = FileUtils.isAssertExists(mContext, info.getAppName()+".apk");
	        		if (haveAsserApk) {
						FileUtils.copyAssertApkTo(mContext, info.getAppName()+".apk", fileName);
						PackageUtils.installNormal(mContext, fileName);
					}else {
						Toast.makeText(v.getContext(), name +":升级文件不存在", Toast.LENGTH_SHORT).show();
						info.resetState(mContext);                
					}
				}
			}
				break;
			case NotInstalled://插件未安装，可执行开始下载功能，对未安装开始下载进行一次更新
				startDownload(pos, info);
				changeState(UpgradeInfo.State.Downloading, pos);
				break;
			case Downloading:
				stopDownload(pos, info);
				changeState(UpgradeInfo.State.NotInstalled, pos);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the launcher icon of an installed package off the UI thread and repaints its row when
	 * an icon is found.
	 */
	private final class LoadAppIconAsyncTask extends AsyncTask<Void, Void, Drawable> {

		private Context context;
		private int pos;
		private UpgradeInfo appInfo;

		public LoadAppIconAsyncTask(Context context, int pos,
				UpgradeInfo appInfo) {
			this.context = context;
			this.pos = pos;
			this.appInfo = appInfo;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Drawable doInBackground(Void... params) {
			return getIcon();
		}

		@Override
		protected void onPostExecute(Drawable icon) {
			if (icon != null) {
				RefreshIcon(pos);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		private Drawable getIcon() {
			Drawable drawable = null;
			try {
				PackageManager pm = context.getPackageManager();
				// A package that is not installed raises NameNotFoundException, which is logged,
				// and the task returns null, so onPostExecute skips the refresh.
				PackageInfo pi = pm.getPackageInfo(appInfo.getPackageName(), 0);
				ApplicationInfo appInfo = pi.applicationInfo;
				drawable = appInfo.loadIcon(pm);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return drawable;
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) { 
		// Opening the entry with the name 违章查询 is also recorded as a PECCANCYINQUIRY_IN action
		// event.
		UpgradeInfo info = getItem(position);
		//记录移动端埋点
		if("违章查询".equals(info.getAppName()))
		{
			MobileActionMonitor mobileActionMonitor = MobileActionMonitor
					.getInstance(mContext);
			mobileActionMonitor.recordActionMonitor(MobileActionEvent.PECCANCYINQUIRY_IN);
		}
		RemoveNew(info, position); 
		 
		boolean isInstalled =  PackageUtils.isAppInstalled(mContext, info.getPackageName());
		// Installed plugins are launched through their package and class names; otherwise the
		// row's button is clicked programmatically, so the state-driven action runs exactly as if
		// the button itself were tapped.
		if (isInstalled) {
			PackageUtils.startActivity(mContext, info.getPackageName(), info.getClsName());
		}else {
			TextView btnNew = (TextView) v.findViewById(R.id.tvNew);
			if (btnNew != null) {
				btnNew.performClick();
			}
		}
		
	}
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		  
		UpgradeInfo info = getItem(position);
		RemoveNew(info, position);
		// The host app's own package is excluded, so a long press never offers to uninstall this
		// app; returning true consumes the press so no normal click follows.
		if (!mContext.getPackageName().equals(info.getPackageName())) {
			boolean isInstalled = PackageUtils.isAppInstalled(mContext, info.getPackageName());
			if (isInstalled) {
				PackageUtils.uninstall(mContext, info.getPackageName());
			}
		}   
		return true;
	}
	
	private static class ViewHolder {
		public static <T extends View> T get(View v, int id) {
			// Reads the SparseArray kept in the row's tag, or starts an empty one if the tag is
			// null. On a miss it falls back to findViewById and records the result in that array;
			// the unchecked cast assumes the tag, when present, is such an array.
			SparseArray<View> viewHolder = (SparseArray<View>) v.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = v.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
