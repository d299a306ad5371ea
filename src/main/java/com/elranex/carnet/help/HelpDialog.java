/*
 * Full-screen, title-less dialog fragment. Its start button dismisses it and opens ActivityMain,
 * and cancelling it, for example with back, opens ActivityMain too. Both paths then finish the
 * hosting activity, so that activity leaves the back stack once the main screen starts.
 */
package com.elranex.carnet.help;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.carnet.ActivityMain;
import com.elranex.carnet.R;

/**
 * 首次启动时的帮助页；关闭后进入主界面并结束启动页
 */
public class HelpDialog extends DialogFragment {
	public static final String TAG = "HelpDialog";

	/** 显示帮助页，可在非UI线程调用 */
	public static void Show(FragmentManager fm) {
		new HelpDialog().show(fm, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_help, container, false);
		view.findViewById(R.id.btnHelpStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				openMain();
			}
		});
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		openMain();
	}

	/** 进入主界面，结束启动页 */
	private void openMain() {
		Activity activity = getActivity();
		// getActivity returns null once the fragment is detached; returning here avoids a crash
		// when a click or cancel arrives late.
		if (activity == null) {
			return;
		}
		activity.startActivity(new Intent(activity, ActivityMain.class));
		activity.finish();
	}
}
