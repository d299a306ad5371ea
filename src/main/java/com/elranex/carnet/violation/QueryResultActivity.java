/*
 * Shows the traffic violations of one vehicle received by intent and queries them again on open,
 * on refresh, after an edit or after a region change. queryViolations builds a signed GET URL from
 * the vehicle's API key, car type, number and extra parameters, and the HTTP callbacks post the
 * outcome to mHandler. mHandler fills the list, totals fines and points into the vehicle's
 * "count-money-points" string and saves the vehicle through VechileManager. mQueryType, set before
 * each query, decides whether that save adds, updates or replaces the stored record.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.elranex.carnet.R;
import com.elranex.carnet.dialog.BaseDialog;
import com.elranex.carnet.violation.adapter.ViolationAdapter;
import com.elranex.carnet.violation.data.City;
import com.elranex.carnet.violation.data.Vechile;
import com.elranex.carnet.violation.data.VechileManager;
import com.elranex.carnet.violation.data.Violation;
import com.elranex.carnet.violation.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResultActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "QueryResultActivity";

	/**
	 * Message codes sent to mHandler by the HTTP callbacks in queryViolations.
	 */
	private static final int QUERY_FINISHED_SUCCESS = 0;
	private static final int QUERY_FINISHED_FAILED = 1;

	private static final int REQUEST_CODE_FOR_SELECT_CITY = 100;
	public static final int REQUEST_CODE_FOR_EDIT_VECHILE = 101;
	public static final int REQUEST_CODE_FOR_DELETE_VECHILE = 102;

	/**
	 * Read by mHandler after a successful reply: NEW always adds a record, REFRESH updates the
	 * record found by findVechileId or adds one, EDIT removes that record and adds it again.
	 */
	public static final int QUERY_TYPE_NEW = 1000; //新增车辆
	public static final int QUERY_TYPE_REFRESH = 1001;//针对已经存在的车辆刷新违章数
	public static final int QUERY_TYPE_EDIT = 1002;//针对已经存在车辆的编辑刷新，包括切换省份的查询

	private ProgressDialog mProgressDialog;

	private ListView mResultList;
	private TextView mVAddLoc, mVLoc, mVUpdateTime, mVSummary, tvTitle;
	private ImageView mVRefresh, mEdit, mBack;
	private Vechile mCurrentVechileInfo;

	/**
	 * Starts from the "query_type" extra, then is overwritten by refresh, region change and edit
	 * before each new query.
	 */
	public int mQueryType;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; the network callbacks only post messages, and all list, view and storage work runs
	 * here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "vilation query result,msg.what:" + msg.what);
			switch (msg.what) {
			case QUERY_FINISHED_SUCCESS:
				dismissProgressDialog();
				// A success message without a JSON body only closes the progress dialog.
				if (msg.obj != null) {

					int totalMoney = 0;
					int totalScore = 0;
					List<Violation> mDatas = new ArrayList<Violation>();
					JSONObject response = (JSONObject) msg.obj;
					Log.i(TAG, "------violation response:" + response.toString());

					try {
						// Only a "code" of 0 counts as a valid result; any other code takes the
						// error branch, which also zeroes the summary.
						if (0 == response.getInt("code")) {
							JSONArray ja = response.getJSONArray("data");
							int totalCount = ja.length();
							if (totalCount > 0) {
								SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 EEEE HH时mm分");
								for (int i = 0; i < totalCount; i++) {
									JSONObject joo = ja.getJSONObject(i);
									// "date" is read as seconds since the epoch and multiplied by
									// 1000 for Date, e.g. 1500000000 becomes 1500000000000 ms.
									mDatas.add(new Violation(sf.format(new Date(joo.getLong("date") * 1000L)),
											joo.getString("address"), joo.getString("detail"),
											String.valueOf(joo.getInt("money")), String.valueOf(joo.getInt("point"))));
									totalMoney += joo.getInt("money");
									totalScore += joo.getInt("point");
								}
								mResultList.setAdapter(new ViolationAdapter(QueryResultActivity.this, mDatas));
								// Stored as "count-money-points": three records with money 200, 0,
								// 50 and points 3, 0, 6 give "3-250-9".
								mCurrentVechileInfo.vechileViolation = String.valueOf(totalCount) + "-"
										+ String.valueOf(totalMoney) + "-" + String.valueOf(totalScore);
							} else {
								mResultList.setAdapter(null);
								mCurrentVechileInfo.vechileViolation = "0-0-0";
								// The list adapter was set to null above, so the new empty view is
								// what the list shows.
								setEmptView(getString(R.string.violation_nothing));
							}
							//违章查询正常数据的处理
							VechileManager vm = new VechileManager(QueryResultActivity.this);
							// The time is set before saving so the stored record and the summary
							// line show the moment of this reply.
							mCurrentVechileInfo.lastUpdateTime = System.currentTimeMillis();
							if (QUERY_TYPE_NEW == mQueryType) {
								vm.putOneVechiles(mCurrentVechileInfo);
							} else if (QUERY_TYPE_REFRESH == mQueryType) {
								// An id greater than 0 is treated as an existing stored record;
								// otherwise the vehicle is added as new.
								int oldVerchileId = vm.findVechileId(mCurrentVechileInfo);
								if (oldVerchileId > 0) {
									vm.updateOneVechiles(oldVerchileId, mCurrentVechileInfo);
								} else {
									vm.putOneVechiles(mCurrentVechileInfo);
								}
							} else if (QUERY_TYPE_EDIT == mQueryType) {
								int oldVerchileId = vm.findVechileId(mCurrentVechileInfo);
								if (oldVerchileId > 0) {
									// For an edit the old record is removed and the vehicle stored
									// again, not updated in place.
									vm.clearOneVechiles(oldVerchileId);
									vm.putOneVechiles(mCurrentVechileInfo);
								} else {
									vm.putOneVechiles(mCurrentVechileInfo);
								}
							}
							updateViolationSummary();
							// Tells the caller that stored vehicle data may have changed.
							setResult(RESULT_OK);
						} else {
							//接口返回错误码时做处理
							mResultList.setAdapter(null);
							// An error code still saves the vehicle, with a zero summary and the
							// new time, before showing the server's "message" text.
							mCurrentVechileInfo.vechileViolation = "0-0-0";
							updateViolationSummary();
							VechileManager vm = new VechileManager(QueryResultActivity.this);
							mCurrentVechileInfo.lastUpdateTime = System.currentTimeMillis();
							int oldVerchileId = vm.findVechileId(mCurrentVechileInfo);
							if (oldVerchileId > 0) {
								vm.updateOneVechiles(oldVerchileId, mCurrentVechileInfo);
							} else {
								vm.putOneVechiles(mCurrentVechileInfo);
							}
							Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						// A missing or mistyped field ends the handling here, leaving the list and
						// summary as far as they had been updated.
						e.printStackTrace();
					}
				}
				break;
			case QUERY_FINISHED_FAILED:
				// On network failure the vehicle is saved with its previous violation summary and
				// the new time, then the screen closes.
				VechileManager vm = new VechileManager(QueryResultActivity.this);
				mCurrentVechileInfo.lastUpdateTime = System.currentTimeMillis();
				int oldVerchileId = vm.findVechileId(mCurrentVechileInfo);
				if (oldVerchileId > 0) {
					vm.clearOneVechiles(oldVerchileId);
					vm.putOneVechiles(mCurrentVechileInfo);
				} else {
					vm.putOneVechiles(mCurrentVechileInfo);
				}
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.violation_query_failed, Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Refreshes the region, the time since lastUpdateTime and the violation count; the count is
	 * the part before the first "-", so "3-250-9" shows 3.
	 */
	private void updateViolationSummary() {
		mVLoc.setText(mCurrentVechileInfo.vechileLocation);
		mVUpdateTime = (TextView) findViewById(R.id.v_update_time);
		mVUpdateTime.setText(Utils.getTimerInterval(this, mCurrentVechileInfo.lastUpdateTime));
		mVSummary.setText(getString(R.string.violation_count, mCurrentVechileInfo.vechileViolation.split("-")[0]));
	}

	/**
	 * Replaces the list's empty view: any earlier one is removed from the list's parent so
	 * repeated calls do not stack views, then a new gray centered text view is added.
	 */
	private void setEmptView(String contentText) {
		View oldEmptyView = mResultList.getEmptyView();
		if (oldEmptyView != null) {
			((ViewGroup) mResultList.getParent()).removeView(oldEmptyView);
		}
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText(contentText);
		emptyView.setTextColor(Color.GRAY);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		emptyView.setGravity(Gravity.CENTER);
		// Starts hidden; the ListView makes it visible itself when it has no items to show.
		emptyView.setVisibility(View.GONE);
		((ViewGroup) mResultList.getParent()).addView(emptyView);
		mResultList.setEmptyView(emptyView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_result);

		// Without a "query_type" extra the first query is handled as a new vehicle and added to
		// storage.
		mQueryType = getIntent().getIntExtra("query_type", QUERY_TYPE_NEW);
		// The intent must carry a "vechile" whose vechileViolation uses the dash format, since the
		// title and summary read it at once.
		mCurrentVechileInfo = (Vechile) getIntent().getSerializableExtra("vechile");

		mBack = (ImageView) findViewById(R.id.action_back);
		mBack.setOnClickListener(this);

		mEdit = (ImageView) findViewById(R.id.btnEdit);
		mEdit.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.title_bar_text);
		tvTitle.setText(mCurrentVechileInfo.vechileNo);

		mResultList = (ListView) findViewById(R.id.query_result_list);
		mVAddLoc = (TextView) findViewById(R.id.v_add_loc);
		mVAddLoc.setOnClickListener(this);
		mVLoc = (TextView) findViewById(R.id.v_loc);

		mVLoc.setText(mCurrentVechileInfo.vechileLocation);
		mVUpdateTime = (TextView) findViewById(R.id.v_update_time);

		mVSummary = (TextView) findViewById(R.id.v_summary);
		mVSummary.setText(getString(R.string.violation_count, mCurrentVechileInfo.vechileViolation.split("-")[0]));
		mVRefresh = (ImageView) findViewById(R.id.v_refresh);
		mVRefresh.setOnClickListener(this);

		// Every opening of the screen starts a query right away.
		queryViolations();
	}

	@Override
	public void onClick(View v) {
		if (v == mVAddLoc) {
			Intent it = new Intent();
			it.setClass(this, SelectCityActivity.class);
			startActivityForResult(it, REQUEST_CODE_FOR_SELECT_CITY);
		} else if (v == mEdit) {
			Intent intent = new Intent();
			// Opens the editor for this vehicle; its result is handled under
			// REQUEST_CODE_FOR_EDIT_VECHILE.
			intent.putExtra("new_violaton_query", false);
			intent.putExtra("title", getString(R.string.vechile_edit));
			intent.putExtra("vechile", mCurrentVechileInfo);
			intent.setClass(this, QueryActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FOR_EDIT_VECHILE);
		} else if (v == mVRefresh) {
			// A manual refresh updates the stored record in place when it can be found.
			mQueryType = QUERY_TYPE_REFRESH;
			queryViolations();
		} else if (v == mBack) {
			exit();
		}
	}

	/**
	 * Switches the vehicle to a chosen region. Nothing happens when the region name is unchanged.
	 * If the region's parameter JSON has a key the vehicle's parameters lack, a dialog offers to
	 * open the editor with the city; otherwise the region is applied and queried at once.
	 */
	private void addNewCity(final City c) {
		if (!c.pName.equals(mCurrentVechileInfo.vechileLocation)) {
			String diffFiled = "";
			try {
				JSONObject jp = new JSONObject(c.pParam);
				JSONObject jv = new JSONObject(mCurrentVechileInfo.vechileParam);
				// Stops at the first key of the city parameters missing from the vehicle's; if
				// none is missing, field ends as the last key and diffFiled stays empty.
				Iterator<?> it = jp.keys();
				String field = "";
				while (it.hasNext()) {
					field = it.next().toString();
					if (!jv.has(field)) {
						//判断两个省份之间查询需要的车辆信息是否有差别 
						diffFiled = field;
						break;
					}
				}
				String value = "";
				// The length rule is taken from the first key of the city parameters, which may
				// differ from the missing field.
				it = jp.keys();
				if (it.hasNext()) {
					String key = (String) it.next();
					value = jp.getString(key);
				}
				String hint = "";
				// A value of "-6" becomes a last-6-digits hint, "6" a first-6-digits hint and "0"
				// no length at all.
				if (value.startsWith("-")) {
					value = "后" + value.substring(1) + "位";
				} else if (value.equals("0")) {
					value = "";
				} else {
					value = "前" + value + "位";
				}
				// The hint text is chosen by the missing field's name; an unknown name leaves the
				// hint empty.
				if (field.equals("ecode")) {
					hint = "需要完整发动机号";
				} else if (field.equals("vcode")) {
					hint = "需要登记车架号" + value;
					if (value.equals("")) {
						hint = "需要输入完整的车架号";
					}
				} else if (field.equals("regcertcode")) {
					hint = "需要登记证书编号" + value;
				} else if (field.endsWith("uname")) {
					hint = "请输入泰州官网账号和密码";
				}

				if (diffFiled.length() > 0) {
					BaseDialog.getDialog(this, R.string.dialog_title, hint, getString(R.string.common_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, getString(R.string.common_ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.putExtra("new_violaton_query", false);
									intent.putExtra("title", getString(R.string.vechile_edit));
									intent.putExtra("vechile", mCurrentVechileInfo);
									// The chosen city goes to the editor so the missing fields can
									// be filled for the new region.
									intent.putExtra("city", c);
									intent.setClass(QueryResultActivity.this, QueryActivity.class);
									startActivityForResult(intent, REQUEST_CODE_FOR_EDIT_VECHILE);
									dialog.dismiss();
								}
							}).show();
					return;
				} else {
					//不需要补充车辆信息就直接刷新此车行使证的违法数据
					mVLoc.setText(c.pName);
					// The vehicle takes the city's key, name and parameter JSON before querying,
					// and EDIT replaces the stored record after a successful reply.
					mCurrentVechileInfo.vechileApiKey = c.pKey;//设置新KEY
					mCurrentVechileInfo.vechileLocation = c.pName;//设置新地区
					mCurrentVechileInfo.vechileParam = c.pParam;
					mQueryType = QUERY_TYPE_EDIT;
					queryViolations();
				}
			} catch (JSONException e) {
				// Invalid parameter JSON on either side leaves the vehicle and region unchanged.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_FOR_SELECT_CITY) {
			if (resultCode == RESULT_OK && data != null) {
				addNewCity((City) data.getSerializableExtra("city"));
			}
		} else if (requestCode == REQUEST_CODE_FOR_EDIT_VECHILE) {
			if (resultCode == RESULT_OK && data != null) {
				// A "delete" extra means the vehicle was removed in the editor, so this screen
				// closes.
				if (data.getSerializableExtra("delete") != null) {
					finish();
				} else {
					// The edited vehicle (already saved by QueryActivity) replaces the current one
					// and is queried again as a refresh of that stored record.
					mCurrentVechileInfo = (Vechile) data.getSerializableExtra("vechile");
					mQueryType = QUERY_TYPE_REFRESH;
					tvTitle.setText(mCurrentVechileInfo.vechileNo);
					mVLoc.setText(mCurrentVechileInfo.vechileLocation);
					mVSummary.setText(getString(R.string.violation_count,
							mCurrentVechileInfo.vechileViolation.split("-")[0]));
					//每次切换省份、编辑车辆信息之后都刷新一次违章数据
					queryViolations();
				}
			}
		} else if (requestCode == REQUEST_CODE_FOR_DELETE_VECHILE) {
			// Any return from the delete request closes the screen, whatever its result code.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	/**
	 * Sets RESULT_OK before finishing so the caller sees a result on the back button too.
	 */
	private void exit() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Turns a JSON object string into "&key=value" pairs in key iteration order, e.g.
	 * {"ecode":"123456"} gives "&ecode=123456"; sign selects encoding of values with
	 * Utils.urlEncode. A parse error returns the pairs built so far, which is empty when the JSON
	 * itself is invalid.
	 */
	private String computeOptionPart(String optionPart, boolean sign) {

		String signPartial = "";
		Log.i(TAG, "     composeJsonParam:" + optionPart.toString());
		try {
			JSONObject obj = new JSONObject(optionPart);
			Iterator<?> it = obj.keys();
			String key = null;
			while (it.hasNext()) {
				key = (String) it.next();
				signPartial += "&" + key + "=" + (sign ? Utils.urlEncode(obj.getString(key)) : obj.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return signPartial;
	}

	/**
	 * Each call uses a fresh client and shows a new progress dialog; the reply reaches mHandler,
	 * which reads mQueryType at that moment.
	 */
	private void queryViolations() {
		AsyncHttpClient client = new AsyncHttpClient();

		// The signed string repeats the request path and query with every value URL-encoded, as
		// does the request URL below; both must list the parameters in the same order,
		// or the sign won't match what is sent.
		String principe = "/" + Utils.urlEncode(mCurrentVechileInfo.vechileApiKey) + "?appid="
				+ Utils.urlEncode("YOUR_APP_ID") + "&cartype=" + Utils.urlEncode(mCurrentVechileInfo.vechileSizeType)
				+ "&carno=" + Utils.urlEncode(mCurrentVechileInfo.vechileNo)
				+ computeOptionPart(mCurrentVechileInfo.vechileParamVlaue, true);
		// The resulting sign is sent as the final "sign" parameter of the request URL.
		String signStr = Utils.signGenerator(principe);
		Log.i(TAG, "signStr:" + signStr);
		// The optional part goes through computeOptionPart encoded here too, so it mirrors the
		// signed string key for key in JSONObject iteration order.
		String requestUrl = Utils.getFullUrl("/" + mCurrentVechileInfo.vechileApiKey) + "?appid=YOUR_APP_ID"
				+ "&cartype=" + Utils.urlEncode(mCurrentVechileInfo.vechileSizeType) + "&carno="
				+ Utils.urlEncode(mCurrentVechileInfo.vechileNo)
				+ computeOptionPart(mCurrentVechileInfo.vechileParamVlaue, true) + "&sign=" + signStr;
		Log.i(TAG, "request:" + requestUrl + "--------:" + System.currentTimeMillis());

		showProgressDialog(getString(R.string.query_ongoing));
		// Both connect and response limits are 30 seconds, so a failed request usually reports
		// before the 45-second fallback below.
		client.setTimeout(30000);
		client.setResponseTimeout(30000);
		client.get(requestUrl, null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads are handled the same way, so a plain-text and a JSON
				// error body lead to the same failure message.
				mHandler.sendEmptyMessage(QUERY_FINISHED_FAILED);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				mHandler.sendEmptyMessage(QUERY_FINISHED_FAILED);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				mHandler.obtainMessage(QUERY_FINISHED_SUCCESS, response).sendToTarget();

			}
		});

		// Closes the dialog after 45 seconds even if no callback arrived; after a normal reply
		// mProgressDialog is already null, so this does nothing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		}, 45000);
	}

	/**
	 * Cancelling with the back key finishes the activity, while touches outside the dialog are
	 * ignored.
	 */
	protected void showProgressDialog(String pMsg) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(pMsg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	/**
	 * Clearing the field makes repeated calls, from mHandler and from the delayed fallback,
	 * harmless.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
