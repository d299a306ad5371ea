/*
 * Hosts FragmentFind as the body of the discover tab.
 */
package com.elranex.carnet;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elranex.carnet.fx.FragmentFind;

// 发现bottom item 的主页

public class ActivityFind extends FragmentActivity {

	FragmentFind mFind;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.body_activity);
		showFragment();
	}

	/**
	 * Looks the fragment up by its "ad" tag first, so that when the activity is recreated with its
	 * fragments restored, a second copy is not added on top.
	 */
	private void showFragment() {
		mFind = (FragmentFind) getSupportFragmentManager().findFragmentByTag("ad");
		if (mFind != null) return;
		mFind = new FragmentFind();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, mFind, "ad");
		ft.show(mFind).commit();
	}

}
