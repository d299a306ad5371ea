package com.quarero.android.usbapp.navi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以给定视图为内容的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, View content, int theme) {
		super(context, theme);
		setContentView(content);
	}
}
