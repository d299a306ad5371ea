/*
 * Lists stored adverts, loading them through AdManager on a background task and showing centered
 * placeholder text when there are none. Tapping an item marks it read in memory and opens
 * AdDetailActivity for a result; when the user returns, the read status is stored by id and the
 * list redraws. A long press asks for confirmation, then a delete task flags the advert in the
 * database and reloads the whole list. Both tasks share one progress dialog, and leaving the
 * screen records an exit event before finishing.
 */
package com.elranex.carnet.adCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.data.AdAdapter;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.Advertise;
import com.elranex.carnet.dialog.BaseDialog;

import java.util.List;

public class AdListActivity extends Activity {
	/**
	 * Replaced on each AdLoadTask; click positions index into it, so it must be the same list the
	 * adapter shows.
	 */
	private List<Advertise> mAllMsg;
	private AdAdapter mAdapter;
	private ListView mList;
	private TextView emptyView;
	private TextView mTitle;
	private ImageView mBack;
	/**
	 * Creates the placeholder once and adds it to the list's parent; later calls only hide the
	 * list, so the text from the first call stays.
	 */
	private void setEmptView(String contentText) {
		if(emptyView == null) {
			emptyView = new TextView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			emptyView.setLayoutParams(lp);
			emptyView.setText(contentText);
			emptyView.setTextColor(Color.GRAY);
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setVisibility(View.VISIBLE);
			((ViewGroup)mList.getParent()).addView(emptyView);
		}
		mList.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);
		
		mList = (ListView)findViewById(R.id.msgList);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Set in memory so the adapter can draw the item as read at once; the database
				// changes only when the detail screen returns RESULT_OK.
				mAllMsg.get(position).read = 1;
				intent.putExtra("advertise", mAllMsg.get(position));
				intent.setClass(AdListActivity.this, AdDetailActivity.class);
				// 100 is the request code that onActivityResult checks.
				startActivityForResult(intent, 100);
			}

		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				BaseDialog.getDialog(AdListActivity.this, R.string.dialog_title, getString(R.string.ad_delete_ad), getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.dialog_ok),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is captured when the dialog opens, and the id is looked up only
						// when OK is pressed.
						new AdDeleteTask().execute(mAllMsg.get(position).id);
						dialog.dismiss();
					}
				}).show();
				return true;
			}
		});
		
		mTitle = (TextView)findViewById(R.id.title_bar_text);
		mTitle.setText(R.string.ad_center);
		mBack = (ImageView)findViewById(R.id.action_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		new AdLoadTask().execute();
	}
	
	private class AdDeleteTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("loading");
		}

		@Override
		protected Void doInBackground(Integer... params) {
			AdManager am = new AdManager(AdListActivity.this);
			// Stores the "Y" delete flag instead of dropping the item locally; the list is then
			// rebuilt from the database.
			am.updateDeleteStatus(params[0], "Y");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissing first matters: showProgressDialog does nothing while a dialog exists, so
			// the reload could not show its own.
			dismissProgressDialog();
			new AdLoadTask().execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 100 && resultCode == RESULT_OK) {
			AdManager am = new AdManager(this);
			// Falls back to -1 when the extra is absent.
			am.updateReadStatus(data.getIntExtra("ad_id", -1), AdManager.READED);
			// The tapped item already had read set in memory, so a redraw is enough without
			// reloading.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class AdLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("loading");
		}

		@Override
		protected Void doInBackground(Void... params) {
			AdManager am = new AdManager(AdListActivity.this);
			// Runs off the main thread; mAllMsg is only used after onPostExecute runs on the main
			// thread.
			mAllMsg = am.getAllAdvertise();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null or empty result shows the placeholder and keeps the list hidden.
			if(mAllMsg == null || mAllMsg.size() <= 0) {
				setEmptView(getString(R.string.ad_empty_list));
			} else {
				// A new adapter is built for each load because mAllMsg is a new list object each
				// time.
				mAdapter = new AdAdapter(AdListActivity.this, mAllMsg);
				if(emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				mList.setVisibility(View.VISIBLE);
				mList.setAdapter(mAdapter);
			}
			dismissProgressDialog();
		}
	}

	@Override
	public void onBackPressed() {
		exit();
		super.onBackPressed();
	}

	private void exit() {
		MobileActionMonitor.getInstance(this).recordActionMonitor(
				MobileActionEvent.MESSAGE_OUT);
		finish();
	}
	
	private ProgressDialog mProgressDialog;
	protected void showProgressDialog(String pMsg) {
		// Only one dialog exists at a time: a second show call while one is open is ignored, and
		// the first dismiss closes it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(pMsg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
