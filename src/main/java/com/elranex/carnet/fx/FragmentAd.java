package com.elranex.carnet.fx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.AdListActivity;
import com.elranex.carnet.adCenter.ad.AdPageFragment;
import com.elranex.carnet.adCenter.ad.LinePageIndicator;
import com.elranex.carnet.adCenter.ad.PageIndicator;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.Advertise;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad banner fragment: pages current ads in a ViewPager and shows a new-message count with a shake
 * animation on the bell view.
 */
public class FragmentAd extends Fragment{

	private static final String TAG = FragmentAd.class.getSimpleName(); 
	/**
	 * Broadcasts with this action reload both the message count and the ad pages.
	 */
	public static final String AD_RECEIVER_ACTION = "com.elranex.carnet.ad_receivered";

	private ViewPager mPager;
	private PageIndicator mIndicator;
	private View mAdCenter;
	private AdPageFragmentAdapter mAdapter;
	private Context mContext;
	private MsgReceiver mMsgReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		ViewGroup rootView = (ViewGroup) inflater.inflate( R.layout.fragment_ad, container, false);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mIndicator = (LinePageIndicator) rootView.findViewById(R.id.indicator);
        mAdCenter = rootView.findViewById(R.id.adCenter);
        mAdCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobileActionMonitor.getInstance(getActivity()).recordActionMonitor(MobileActionEvent.MESSAGE_IN);
				Intent it = new Intent();
				it.setClass(getActivity(), AdListActivity.class);
				startActivity(it);
			}
		});
        
        mRingHand = rootView.findViewById(R.id.ring_hand);
        mNewMsgCount = (TextView) rootView.findViewById(R.id.news_count);
        
        // mAdManager must exist before any loader runs, because both loaders read it in
        // doInBackground.
        mAdManager = new AdManager(getActivity());
        new CurrentAdLoader().execute();
        
        mMsgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AD_RECEIVER_ACTION); 
		// Registered on the activity here and unregistered in onDestroyView, so each created view
		// holds exactly one registration.
		getActivity().registerReceiver(mMsgReceiver, filter);
        
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		new CountAdLoader().execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check and reset stop a second unregister, which would throw
		// IllegalArgumentException.
		if(null != mMsgReceiver) {
			getActivity().unregisterReceiver(mMsgReceiver);
			mMsgReceiver = null;
		}
	}

	private AdManager mAdManager;
	private List<Advertise> mAds;
	private TextView mNewMsgCount;
	private View mRingHand;

	/**
	 * Loads the ads to show off the main thread, then rebuilds the pager adapter on the main
	 * thread.
	 */
	private class CurrentAdLoader extends AsyncTask<Void, Void, Void>{

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts from an empty list so mAds is never null while the background load is
			// pending.
			mAds = new ArrayList<Advertise>();
		}

		@Override
		protected Void doInBackground(Void... v) {
			// If the manager returns null, the size check in onPostExecute throws.
			mAds = mAdManager.getCurrentShowAdvertise();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// With no current ads, three built-in drawables are shown instead; the drawable id is
			// stored as a string in place of an image address.
			if (mAds.size() == 0){
				mAds.add(new Advertise(0, String.valueOf(R.drawable.ad_default_1), "", "", ""));
				mAds.add(new Advertise(1, String.valueOf(R.drawable.ad_default_2), "", "", ""));
				mAds.add(new Advertise(2, String.valueOf(R.drawable.ad_default_3), "http://m.adportal.example", "", "B4"));
			}
			// A new adapter is built on every load, so a broadcast replaces all pages rather than
			// appending to them.
			mAdapter = new AdPageFragmentAdapter(mAds);
			mPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mPager);
		}
		
	}
	
	/**
	 * Reads the unread message count in the background and updates the badge and bell on the main
	 * thread.
	 */
	private class CountAdLoader extends AsyncTask<Void, Void, Void> {
		private int newMsgCount;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			newMsgCount = 0;
		}
		

		@Override
		protected Void doInBackground(Void... v) {
			newMsgCount = mAdManager.getNewMessageCount();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i(TAG, "-----------new message count:" + newMsgCount);
			// Zero or a negative count hides the badge; only a positive count shows it and shakes
			// the bell.
			if (newMsgCount > 0) {
				mNewMsgCount.setVisibility(View.VISIBLE);
				mNewMsgCount.setText(String.valueOf(newMsgCount));
				mRingHand.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
			} else {
				mNewMsgCount.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * FragmentStatePagerAdapter keeps only the state of off-screen pages, so page fragments can be
	 * rebuilt from their arguments.
	 */
	public class AdPageFragmentAdapter extends FragmentStatePagerAdapter {  
        
        private List<Advertise> ads;
        
        public AdPageFragmentAdapter(List<Advertise> ads) {  
            super(FragmentAd.this.getActivity().getSupportFragmentManager());  
            this.ads = ads;
        }  
          
		@Override  
        public Fragment getItem(int i) {  
			Bundle args = new Bundle();
			// Each page gets its ad, its index and the main-page flag through arguments, so it can
			// be recreated after a restore.
			args.putSerializable("Advertise", ads.get(i));
			args.putInt("i", i);
			args.putBoolean("isAdMainPage", true);
        	Fragment fg = new AdPageFragment();
        	fg.setArguments(args);
        	return fg;
        }  
  
        @Override  
        public int getCount() {  
            return ads.size();  
        }  
        
        @Override
        public Object instantiateItem(View container, int position) {
        	return super.instantiateItem(container, position);
        }
    }
	

	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent it) {
			// Compares the action rather than trusting the filter alone; a broadcast without an
			// action would throw a NullPointerException here.
			if (it.getAction().equals(AD_RECEIVER_ACTION)) {
				new CountAdLoader().execute();
				new CurrentAdLoader().execute();
			}
		}
	}
	
}
