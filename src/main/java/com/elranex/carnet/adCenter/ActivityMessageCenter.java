/*
 * Hosts a two-page message center: a ViewPager holds an advert fragment at index 0 and a system
 * fragment at index 1, and two buttons act as the tab bar. A button click moves the pager, and the
 * pager's page-selected callback restyles the tab bar, so the tabs match the page whether the
 * change came from a tap or a swipe. onCreate looks up the views before it attaches listeners and
 * data, and the later steps need that order.
 */
package com.elranex.carnet.adCenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elranex.carnet.R;

import java.util.ArrayList;

public class ActivityMessageCenter extends FragmentActivity implements View.OnClickListener{
	
	LinearLayout linlayTab;
	Button btnLeft;
	Button btnRight;
	ViewPager vpMessageCenter;
	ImageButton btnBack;
	/**
	 * Insertion order sets the page index; onClick and changeTab assume 0 is the advert page and 1
	 * the system page.
	 */
	ArrayList<Fragment> mList = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		bindData();
	}
	
	private void initView(){
		setContentView(R.layout.activity_message_center);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		linlayTab = (LinearLayout) findViewById(R.id.linlayTab);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		vpMessageCenter = (ViewPager) findViewById(R.id.vpMessageCenter);
	}
	private void initListener(){
		btnBack.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}
	private void bindData(){
		FragmentAdvert advertiseFragment = new FragmentAdvert();
		mList.add(advertiseFragment);
		FragmentSystem systemFragment = new FragmentSystem();
		mList.add(systemFragment);
		vpMessageCenter.setAdapter(new AdapterMessageCenter(getSupportFragmentManager(), mList));
		vpMessageCenter.setCurrentItem(0);
		vpMessageCenter.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Runs on every page change, including swipes, so the tab colours follow the pager
				// rather than only the buttons.
				changeTab(index);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnLeft:
			// The left tab maps to page 0 and the right tab to page 1, matching the order in
			// bindData.
			vpMessageCenter.setCurrentItem(0);
			break;
		case R.id.btnRight:
			vpMessageCenter.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * tab切换
	 * @param index
	 */
	private void changeTab(int index){
		Resources res = getResources();
		// Any index other than 0 is styled as the right tab; with two pages that means index 1.
		if(index == 0){
			linlayTab.setBackgroundResource(R.drawable.switching_bar_left);
			btnLeft.setTextColor(res.getColor(R.color.white));
			btnRight.setTextColor(res.getColor(R.color.color_f08300));
		}else{
			linlayTab.setBackgroundResource(R.drawable.switching_bar_right);
			btnLeft.setTextColor(res.getColor(R.color.color_f08300));
			btnRight.setTextColor(res.getColor(R.color.white));
		}
	}
	
}
