/*
 * Runs the "mine" tab, with rows for the user, help, about and the message center. The login label
 * shows the stored user's phone, or the login title when userId is empty. The message badge shows
 * only when AdManager reports unread messages and NotifyManager's click status is 1. The
 * new-version icon shows when UpgradeManager says the version is not the newest. A local broadcast
 * re-checks the icon and a "notify" EventBus event re-checks the badge. Both receivers are
 * registered in onCreateView through initEvents and removed in onDestroyView.
 */
package com.elranex.carnet.fx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.elranex.carnet.R;
import com.elranex.carnet.about.activity.AboutActivity;
import com.elranex.carnet.adCenter.ActivityMessageCenter;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.faq.ActivityFAQ;
import com.elranex.carnet.notification.BaseEvent;
import com.elranex.carnet.notification.NotifyManager;
import com.elranex.carnet.upgrade.UpgradeManager;
import com.elranex.carnet.user.ActivityUserInfo;
import com.elranex.carnet.user.LoginActivity;
import com.elranex.carnet.user.UserManager;
import com.ypy.eventbus.EventBus;

public class FragmentMine extends Fragment implements View.OnClickListener {

	public static final String TYPE_MINE_REFRESH_UPGRADE = "type_mine_refresh_upgrade";
	/**
	 * Senders broadcast this action through LocalBroadcastManager to make this tab recompute its
	 * new-version icon.
	 */
	public static final String ACTION_MINE_REFRESH_UPGRADE = "action_mine_refresh_upgrade";

	private RelativeLayout reUser;
	private RelativeLayout reHelp;
	private RelativeLayout reAbout;
	private TextView mLoginText;
	/**
	 * Request code for the user info screen. The login screen is started with code 0, and
	 * onActivityResult refreshes the label whatever the code.
	 */
	private static final int OPEN_USER_INFO_ACTIVITY = 100;
	private Context context;

	private RelativeLayout rlMessageCenter;

	private AdManager adManager;
	private ImageView bvMessage;
	private View mView;
	
	private BroadcastReceiver mExternalChangeReceiver;
	LocalBroadcastManager mLocalBroadcastManager;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		// mView must be set before initViews, because updateNewFlag, which initViews calls, finds
		// ivNew through mView.
		mView = view;
		initViews(view);
		initEvents();
		// checkNewMessage needs both adManager and bvMessage, so it must run after this line and
		// after initViews.
		adManager = new AdManager(context);
		checkNewMessage();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the registrations in initEvents; since each onCreateView registers
		// again, removing them here keeps exactly one registration per view.
		mLocalBroadcastManager.unregisterReceiver(mExternalChangeReceiver);
		EventBus.getDefault().unregister(this);	
	}

	private void initViews(View view) {
		rlMessageCenter = (RelativeLayout) view.findViewById(R.id.rlMessageCenter);
		reUser = (RelativeLayout) view.findViewById(R.id.rl_user_info_name);
		reHelp = (RelativeLayout) view.findViewById(R.id.re_help);
		reAbout = (RelativeLayout) view.findViewById(R.id.re_about);
		mLoginText = (TextView) view.findViewById(R.id.tv_user_info_name);

		bvMessage = (ImageView) view.findViewById(R.id.id_badge_message);

		// An empty userId means no one is logged in, and the label keeps its text from the layout.
		if (!PreferencesUtil.getInstance(getActivity()).getString(
				"userId").equals("")) {
			mLoginText
					.setText(UserManager.getUserPhone(getActivity()));
		}
		updateNewFlag();
	}

	private void initEvents() {
		reUser.setOnClickListener(this);
		reHelp.setOnClickListener(this);
		reAbout.setOnClickListener(this);
		rlMessageCenter.setOnClickListener(this);
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mExternalChangeReceiver = new ExternalChangeReceiver();
		IntentFilter filter_go = new IntentFilter();
		filter_go.addAction(ACTION_MINE_REFRESH_UPGRADE);
		mLocalBroadcastManager.registerReceiver(mExternalChangeReceiver, filter_go);
		EventBus.getDefault().register(this);	
	}
	
	/**
	 * EventBus calls this on the main thread because of the onEventMainThread method name; only
	 * events whose ACTION is "notify" trigger a re-check.
	 */
	public void onEventMainThread(BaseEvent ev) {
		if (ev.ACTION.equals("notify")) {
			checkNewMessage();
		}
	}
	
	private void checkNewMessage() {
			// For example, unread messages with click status 1 make the badge VISIBLE. Status 0,
			// or no unread messages, make it INVISIBLE, which keeps its layout space.
			boolean hasNew = adManager.hasUnreadMessage();
			if (hasNew) {
				if (NotifyManager.getMessageClickStatus(context) == 1) {
					bvMessage.setVisibility(View.VISIBLE);
				} else {
					bvMessage.setVisibility(View.INVISIBLE);
				}
			} else {
				bvMessage.setVisibility(View.INVISIBLE);
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMessageCenter:
			// Opening the message center resets both click statuses to 0 and posts a BaseEvent
			// with its default fields so other subscribers can refresh. The badge is hidden
			// directly rather than through that event.
			NotifyManager.setMessageClickStatus(context, 0);
			NotifyManager.setHomeClickStatus(context, 0);
			BaseEvent ev = new BaseEvent();
			EventBus.getDefault().post(ev);
			bvMessage.setVisibility(View.INVISIBLE);
			MobileActionMonitor.getInstance(getActivity()).recordActionMonitor(MobileActionEvent.MESSAGE_IN);
			Intent it = new Intent();
			it.setClass(getActivity(), ActivityMessageCenter.class);
			startActivity(it);
			break;
		case R.id.rl_user_info_name:
			// Empty userId opens LoginActivity with request code 0; otherwise ActivityUserInfo
			// opens with OPEN_USER_INFO_ACTIVITY.
			if (PreferencesUtil.getInstance(getActivity()).getString(
					"userId").equals("")) {
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login, 0);
			} else {
				Intent userInfo = new Intent(getActivity(), ActivityUserInfo.class);
				startActivityForResult(userInfo, OPEN_USER_INFO_ACTIVITY);
			}
			break;
		case R.id.re_help:	
			Intent intent = new Intent(getActivity(), ActivityFAQ.class);
			startActivity(intent);
			break;
		case R.id.re_about:
			Intent _Intent = new Intent();
			_Intent.setClass(getActivity(), AboutActivity.class);
			startActivity(_Intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The label is recomputed on every result, regardless of request or result code, so both
		// logging in and logging out show up.
		if (PreferencesUtil.getInstance(getActivity())
				.getString("userId").equals("")) {
			mLoginText.setText(getActivity().getString(R.string.user_login_title));
		} else {
			mLoginText
					.setText(UserManager.getUserPhone(getActivity()));
		}
	}

	private String getVersion() {
		// Returns null if the package lookup throws.
		String version = null;
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(),
					0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private void updateNewFlag() {
		UpgradeManager upgradeManager = new UpgradeManager();
		upgradeManager.setCurVersion(getVersion());
		ImageView iv = (ImageView) mView.findViewById(R.id.ivNew);
		boolean b = upgradeManager.isMobileNew();
		// isMobileNew false means the version is not the newest, so ivNew is made VISIBLE; true
		// hides it with GONE.
		if (!b) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}
	
	
	private final class ExternalChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, so the check guards against any other intent
			// reaching the receiver.
			if (intent.getAction().equals(ACTION_MINE_REFRESH_UPGRADE)) {
				updateNewFlag();
			}
		}
	}


}
