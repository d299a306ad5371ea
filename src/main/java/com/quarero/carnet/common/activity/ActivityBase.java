package com.quarero.carnet.common.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Activity基类：onCreate中依次调用initVariable、initView、initListeners、bindData
 */
public abstract class ActivityBase extends FragmentActivity {

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListeners();
		bindData();
	}

	/** 初始化变量 */
	protected abstract void initVariable();

	/** 初始化界面 */
	protected abstract void initView();

	/** 设置监听 */
	protected abstract void initListeners();

	/** 绑定数据 */
	protected abstract void bindData();

	/** 显示进度框 */
	protected void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/** 关闭进度框，可在回调中重复调用 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 隐藏软键盘 */
	protected void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
