/*
 * Hosts FragmentMine as the body of the owner tab and passes activity results on to it.
 */
package com.elranex.carnet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elranex.carnet.fx.FragmentMine;

// 车主bottom item的主页

public class ActivityMine extends FragmentActivity {

	FragmentMine mMine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.body_activity);
		showFragment();
	}

	/**
	 * Reuses a fragment already restored under the "mine" tag, so mMine is set either way and
	 * recreation adds no duplicate.
	 */
	private void showFragment() {
		mMine = (FragmentMine) getSupportFragmentManager().findFragmentByTag("mine");
		if (mMine != null) return;
		mMine = new FragmentMine();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, mMine, "mine");
		ft.show(mMine).commit();
	}

	/**
	 * Forwards every result to the fragment; mMine is non-null here because showFragment assigns
	 * it during onCreate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mMine.onActivityResult(requestCode, resultCode, data);
	}
}
