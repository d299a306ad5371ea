/*
 * Fragment base that lets subclasses show and hide a single indeterminate, cancelable progress
 * dialog.
 */
package com.quarero.android.usbapp.navi.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * 带进度对话框的 Fragment 基类
 */
public class FragmentBase extends Fragment {
	private ProgressDialog mProgressDialog;

	protected void showProgressDialog(String msg) {
		// Any dialog already showing is dismissed first, so repeated calls never stack dialogs.
		// getActivity must be non-null, meaning the fragment is attached.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
