/*
 * Shows one advert passed in as a serialized "advertise" extra. It fills the title and text,
 * embeds an AdPageFragment for the page content, and overlays an expired or inactive marker.
 * Leaving through the back key or the title bar's back image returns RESULT_OK with the advert id,
 * so the caller can persist the read state.
 */
package com.elranex.carnet.adCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.carnet.common.activity.BaseActivity;
import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.ad.AdPageFragment;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.Advertise;

public class AdDetailActivity extends BaseActivity {
	/**
	 * 提示图片
	 */
	private ImageView ivTip;
	/**
	 * 消息内容
	 */
	private TextView tvDesc;
	private TextView mTitle;
	private ImageView mBack;
	private Advertise mAd;
	
	private RelativeLayout mAdContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		mContext = this;
		
		Intent i = getIntent();
		// mAd must be set before initViews and initEvents, which both read its fields.
		mAd = (Advertise)i.getSerializableExtra("advertise");
		initViews();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		mAdContent = (RelativeLayout)findViewById(R.id.rl_adcontent);
		tvDesc = (TextView)findViewById(R.id.tv_desc);
		tvDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvDesc.setText(mAd.content);
		ivTip = (ImageView)findViewById(R.id.iv_overdue);
		// A null or empty body hides the text panel, leaving only the embedded fragment visible.
		if(mAd.content == null || mAd.content.isEmpty()) {
			mAdContent.setVisibility(View.GONE);
		} else {
			mAdContent.setVisibility(View.VISIBLE);
		}
		
		mTitle = (TextView)findViewById(R.id.title_bar_text);
		mTitle.setText(R.string.ad_center);
		mBack = (ImageView)findViewById(R.id.action_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		if(mAd != null) {
			mTitle.setText(mAd.title);
			startDetailFragment();
		}
	}

	@Override
	protected void initEvents() {
		AdManager am = new AdManager(mContext);
		// Expiry is checked first, so an advert that is both expired and inactive shows only the
		// expired marker.
		if(am.isPackageOutTime(mAd.packageId)) {
			ivTip.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ad_overdue));
			ivTip.setVisibility(View.VISIBLE);
		} else if(mAd.activited.equals("INACTIVE")) {
			ivTip.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ad_invalid));
			ivTip.setVisibility(View.VISIBLE);
		} else {
			ivTip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		exit();
		super.onBackPressed();
	}

	private void exit() {
		// AdListActivity reads "ad_id" in onActivityResult to mark exactly this advert as read.
		setResult(RESULT_OK, new Intent().putExtra("ad_id", mAd.id));
		finish();
	}
	
	private void startDetailFragment() {
		Bundle extra = new Bundle();
		extra.putSerializable("Advertise", mAd);
		extra.putInt("i", -1);
		extra.putBoolean("isAdMainPage", false);
		Fragment detail = new AdPageFragment();
		detail.setArguments(extra);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.ad_container, detail);
		// Allows the commit even after the activity state was saved; in that case the fragment is
		// not restored with the state.
		ft.commitAllowingStateLoss();
	}
}
