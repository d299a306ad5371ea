/*
 * Builds the map module's dialogs. Each one inflates a layout into a MyDialog with the dialog
 * style, wires button clicks to a caller-supplied listener, shows the dialog and returns it, so
 * the caller can dismiss or keep it. Each listener interface matches one dialog. Most handlers
 * dismiss the dialog before calling back, so a callback can open a new dialog without the old one
 * still showing. The radius dialog also reads and writes the traffic-radius preference itself.
 */
package com.quarero.android.usbapp.navi.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.config.MapbarConfig;
import com.quarero.android.usbapp.navi.view.MyDialog;
import com.quarero.carnet.common.util.PreferencesUtil;

/**
 * 地图模块的通用对话框：文字确认、输入、收藏添加/编辑、路况半径选择
 */
public class DialogCommon {

	public enum FavAction {
		/**
		 * Add shows the search entry and Edit shows the rename entry. Map selection appears in
		 * both.
		 */
		Add, Edit
	}

	public interface OnTextDialogClickListener {
		void confirmClick(MyDialog dialog, View view);

		void cancelClick(MyDialog dialog, View view);
	}

	/**
	 * Receives the EditText rather than its text, so the caller can read it, show errors on it, or
	 * keep the dialog open.
	 */
	public interface OnEditDialogClickListener {
		void confirmClick(MyDialog dialog, EditText editText);

		void cancelClick(MyDialog dialog, EditText editText);
	}

	public interface OnDialogFavListener {
		void searchPoi(MyDialog dialog, View view);

		void renamePoi(MyDialog dialog, View view);

		void mapSelectPoi(MyDialog dialog, View view);
	}

	public interface OnDialogRadioClickListener {
		/** type：1 为 500m，2 为 1km，3 为 1.5km */
		void confirmClick(int type);

		void cancelClick();
	}

	/**
	 * 标题、文字和确定/取消两个按钮；点任一按钮后对话框关闭
	 */
	public static MyDialog showTextTwoButtonDialog(Context context, String title, String msg,
			final OnTextDialogClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.navi_dialog_text, null);
		// The dialog is built on the already inflated view, so the later findViewById calls on
		// view reach its widgets.
		final MyDialog dialog = new MyDialog(context, view, R.style.dialog);
		((TextView) view.findViewById(R.id.tvTitle)).setText(title);
		((TextView) view.findViewById(R.id.tvMessage)).setText(msg);
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs, so the callback can open another
				// dialog straight away.
				dialog.dismiss();
				listener.confirmClick(dialog, v);
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.cancelClick(dialog, v);
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 带输入框的对话框；确定时由调用者决定是否关闭，取消时关闭
	 */
	public static MyDialog showEditTwoButtonDialog(Context context, String title, String text,
			final OnEditDialogClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.navi_dialog_edit, null);
		final MyDialog dialog = new MyDialog(context, view, R.style.dialog);
		((TextView) view.findViewById(R.id.tvTitle)).setText(title);
		final EditText etName = (EditText) view.findViewById(R.id.etName);
		etName.setText(text);
		// Moves the cursor to the end of the prefilled text. Skipped for null or empty text, where
		// there is nothing to move past.
		if (!TextUtils.isEmpty(text)) {
			etName.setSelection(text.length());
		}
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.confirmClick(dialog, etName);
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.cancelClick(dialog, etName);
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 收藏点对话框：添加时可搜索或地图选点，编辑时可重命名或地图重新选点；选中一项后关闭
	 */
	public static MyDialog showFavAddEditDialog(Context context, FavAction action, final OnDialogFavListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.navi_dialog_fav, null);
		final MyDialog dialog = new MyDialog(context, view, R.style.dialog);
		View viewSearch = view.findViewById(R.id.viewSearch);
		View viewRename = view.findViewById(R.id.viewRename);
		// Map selection gets no visibility change, so it shows for both Add and Edit.
		View viewMapSelect = view.findViewById(R.id.viewMapSelect);
		viewSearch.setVisibility(action == FavAction.Add ? View.VISIBLE : View.GONE);
		viewRename.setVisibility(action == FavAction.Edit ? View.VISIBLE : View.GONE);
		viewSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.searchPoi(dialog, v);
			}
		});
		viewRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.renamePoi(dialog, v);
			}
		});
		viewMapSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.mapSelectPoi(dialog, v);
			}
		});
		// Cancel only closes the dialog. The listener has no cancel callback and is not told.
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 路况通告半径选择，当前值取自偏好 key_trafficradius，确定时写回
	 */
	public static MyDialog showRadioDialog(final Context context, final OnDialogRadioClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.navi_dialog_radius, null);
		final MyDialog dialog = new MyDialog(context, view, R.style.dialog);
		final RadioGroup rgRadius = (RadioGroup) view.findViewById(R.id.rgRadius);
		final int[] ids = { R.id.rbRadius500, R.id.rbRadius1000, R.id.rbRadius1500 };
		// A missing preference defaults to 3, the 1.5 km option.
		int cur = PreferencesUtil.getInstance(context).getInt(MapbarConfig.KEY_TRAFFICRADIUS, 3);
		// A stored value outside 1..3 leaves no button checked instead of indexing past the array.
		if (cur >= 1 && cur <= 3) {
			rgRadius.check(ids[cur - 1]);
		}
		((Button) view.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the checked button back to its 1-based type by its position in ids.
				// rbRadius1000 is at index 1, which gives type 2. With nothing checked, type stays
				// 0.
				int type = 0;
				for (int i = 0; i < ids.length; i++) {
					if (rgRadius.getCheckedRadioButtonId() == ids[i]) {
						type = i + 1;
					}
				}
				dialog.dismiss();
				// A type of 0 is not saved, but the listener is still called with 0.
				if (type != 0) {
					PreferencesUtil.getInstance(context).putInt(MapbarConfig.KEY_TRAFFICRADIUS, type);
				}
				listener.confirmClick(type);
			}
		});
		((Button) view.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.cancelClick();
			}
		});
		dialog.show();
		return dialog;
	}
}
