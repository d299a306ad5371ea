package com.quarero.carnet.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Activity基类：子类自己决定何时调用initViews()/initEvents()
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * view加载完毕，用于初始化操作的函数
	 */
	protected abstract void initViews();

	/**
	 * 控件，list等的事件处理
	 */
	protected abstract void initEvents();
}
