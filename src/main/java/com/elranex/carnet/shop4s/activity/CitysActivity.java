/*
 * Hosts a CitysFragment for choosing a province and city. The fragment writes the choice as this
 * activity's result and finishes it. The activity owns a custom title bar, whose text the fragment
 * sets through setTitle. It also has a back button that finishes without setting a result, so the
 * caller then receives RESULT_CANCELED.
 */
package com.elranex.carnet.shop4s.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.carnet.R;

public class CitysActivity extends FragmentActivity {
	private TextView tvTitle;
	private ImageView mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		// A restored activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			Fragment mFragment = new CitysFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// The fragment's onCreateView calls setTitle, which uses tvTitle, assigned below.
			ft.add(R.id.fragment_container, mFragment);
			ft.commit();
			ft.show(mFragment);
		}
		
		// The title starts as a string resource, and the fragment replaces it once its view is
		// created.
		tvTitle = (TextView) findViewById(R.id.title_bar_text);
		tvTitle.setText(R.string.query_province_list);
		mButton = (ImageView) findViewById(R.id.action_back);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * This is an overload taking String, not an override of Activity.setTitle(CharSequence). It
	 * writes to the custom title bar view, not the window title, and it needs tvTitle to be
	 * assigned first.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

}
