/*
 * Title-less dialog built from one layout and filled in by the static getDialog factories. The
 * int-title overload resolves a string resource and delegates to the String overload, which sets
 * title and message and configures both buttons. A button whose text is null is hidden. Otherwise
 * a click goes to that button's listener with its index, or dismisses the dialog when no listener
 * was given.
 */
package com.elranex.carnet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elranex.carnet.R;

/**
 * 通用对话框：标题、内容和左右两个按钮；左按钮回调which=0，右按钮回调which=1
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView; the platform throws if it is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base);
	}

	public static BaseDialog getDialog(Context context, int title, String msg,
			String leftText, OnClickListener left, String rightText, OnClickListener right) {
		return getDialog(context, context.getString(title), msg, leftText, left, rightText, right);
	}

	/**
	 * @param leftText 为null时不显示左按钮
	 * @param rightText 为null时不显示右按钮
	 */
	public static BaseDialog getDialog(Context context, String title, String msg,
			String leftText, OnClickListener left, String rightText, OnClickListener right) {
		BaseDialog dialog = new BaseDialog(context);
		((TextView) dialog.findViewById(R.id.base_dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.base_dialog_msg)).setText(msg);
		dialog.setButton((Button) dialog.findViewById(R.id.base_dialog_left), leftText, left, 0);
		dialog.setButton((Button) dialog.findViewById(R.id.base_dialog_right), rightText, right, 1);
		return dialog;
	}

	private void setButton(Button button, String text, final OnClickListener listener, final int which) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// When a listener is given the dialog stays open, so that listener must
					// dismiss it if it should close.
					listener.onClick(BaseDialog.this, which);
				} else {
					dismiss();
				}
			}
		});
	}
}
