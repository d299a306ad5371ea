/*
 * Lists the vehicles stored by VechileManager and reloads them on a background LoadThread whenever
 * the activity resumes, after a deletion and when an edit dialog reports it is finished.
 * LoadThread posts message 1 so the handler shows a progress dialog, replaces mVechiles with the
 * manager's list, then posts message 2. On message 2 the handler either pushes the list into the
 * adapter or, if it is empty, closes this screen and opens QueryActivity. Tapping a row opens
 * QueryResultActivity to refresh that vehicle, long-pressing offers deletion, and the add button
 * opens QueryActivity with the current list.
 */
package com.elranex.carnet.violation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.elranex.carnet.R;
import com.elranex.carnet.dialog.BaseDialog;
import com.elranex.carnet.violation.adapter.VechileAdapter;
import com.elranex.carnet.violation.data.Vechile;
import com.elranex.carnet.violation.data.VechileManager;
import com.quarero.carnet.common.util.NetworkUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的车辆列表
 */
public class VechileListActivity extends Activity implements
		VechileEditDialog.OnEditListener {
	private ListView mVechileList;
	private ImageView btnAdd;
	private TextView tvTitle;
	private ImageView btnBack;
	/**
	 * Replaced as a whole by LoadThread rather than edited in place; row clicks index into this
	 * field, which matches the adapter's rows once message 2 has passed the same list to
	 * updateDataSet.
	 */
	private List<Vechile> mVechiles = new ArrayList<Vechile>();
	private VechileAdapter mVechileAdapter;
	/**
	 * Non-null only while a progress dialog is showing, so at most one exists at a time.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Adds a gray centered label to the list's parent and registers it as the list's empty view,
	 * so ListView shows it only when the adapter has no rows; each call adds one more view to the
	 * parent.
	 */
	private void setEmptView(String contentText) {
		TextView emptyView = new TextView(this);

		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText(contentText);
		emptyView.setTextColor(Color.GRAY);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) mVechileList.getParent()).addView(emptyView);
		mVechileList.setEmptyView(emptyView);
	}

	/**
	 * Created on the main thread, so LoadThread's messages are handled there: 1 arrives before
	 * loading starts, 2 after mVechiles has been replaced.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showProgressDialog("loading");
				break;
			case 2:
				// A null or empty result means nothing is stored, so the list screen is closed and
				// the add screen opened instead.
				if (mVechiles != null && mVechiles.size()>0) {
					mVechileAdapter.updateDataSet(mVechiles);
				}else{
					setEmptView(getString(R.string.vechile_list_nothing));
					VechileListActivity.this.finish();
					//打开添加车辆界面
					Intent it = new Intent();
					it.setClass(getApplicationContext(),
							QueryActivity.class);
					VechileListActivity.this.startActivity(it);
				}
				// Runs in both branches so the dialog shown for message 1 is closed even when the
				// activity finishes.
				dismissProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vechile_list);
		tvTitle = (TextView) findViewById(R.id.title_bar_text);
		tvTitle.setText(R.string.violation_query);
		btnBack = (ImageView) findViewById(R.id.action_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VechileListActivity.this.finish();
			}
		});

		btnAdd = (ImageView) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getApplicationContext(),
						QueryActivity.class);
				// The extras describe an add within an existing list; the cast succeeds only if
				// the runtime list implements Serializable, as ArrayList does.
				it.putExtra("new_violaton_query", false);
				it.putExtra("title", getString(R.string.vechile_add));
				it.putExtra("current_vechile_list",
						(Serializable) mVechiles);
				// onActivityResult does nothing with request 100; the list is refreshed by
				// onResume when this activity comes back.
				startActivityForResult(it, 100);
			}
		});

		mVechileList = (ListView) findViewById(R.id.vechile_list);
		mVechileAdapter = new VechileAdapter(this, mVechiles);
		mVechileList.setAdapter(mVechileAdapter);
		mVechileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Without a network the refresh query cannot run, so a toast is shown and no
				// screen is opened.
				if(!NetworkUtil.isNetworkAvailable(getApplicationContext())){
					Toast.makeText(getApplicationContext(),
							R.string.network_check_tip, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Vechile vc = mVechiles.get(position);

				Intent it = new Intent();
				it.setClass(getApplicationContext(), com.elranex.carnet.violation.QueryResultActivity.class);
				it.putExtra("vechile", vc);			
				it.putExtra("query_type", QueryResultActivity.QUERY_TYPE_REFRESH);			
				startActivityForResult(it, 100);

			}
		});
		mVechileList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapter,
							View v, int position, long id) {
						// Captured as final so the confirm callback deletes this exact vehicle
						// even if mVechiles is replaced while the dialog is open.
						final Vechile vv = mVechiles.get(position);

						BaseDialog
								.getDialog(
										VechileListActivity.this,
										R.string.dialog_title,
										getString(
												R.string.vechile_delete_vechile,
												vv.vechileNo),
										getString(R.string.common_cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										},
										getString(R.string.common_ok),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												VechileManager vm = new VechileManager(
														VechileListActivity.this);
												vm.clearOneVechiles(vv);
												dialog.dismiss();
												// The reload goes back through message 2, so
												// deleting the last vehicle closes this screen and
												// opens QueryActivity.
												new LoadThread().start();
											}
										}).show();

						// Returning true consumes the long press so the normal item click does not
						// also fire.
						return true;
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobileActionMonitor.getInstance(this).recordActionMonitor(
				MobileActionEvent.PECCANCYINQUIRY_OUT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and after every return from a launched activity, which keeps the
		// list current.
		new LoadThread().start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void showProgressDialog(String pMsg) {
		// A dialog that is already showing is left as is and pMsg is ignored; cancelling it with
		// Back finishes the whole activity.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(pMsg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					VechileListActivity.this.finish();
				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onEditFinished() {
		new LoadThread().start();
	}

	private class LoadThread extends Thread {

		@Override
		public void run() {
			// Messages are handled in the order sent, so the dialog is shown before message 2
			// dismisses it.
			mHandler.obtainMessage(1).sendToTarget();
			VechileManager vm = new VechileManager(VechileListActivity.this);
			mVechiles = vm.getVechiles();
			mHandler.obtainMessage(2).sendToTarget();
		}
	}
}
