/*
 * Shows the help FAQ screen: bindData posts a JSON request for root-level and hot questions, and
 * the reply rebuilds the faqs list that the adapter displays. Tapping a question row requests its
 * children, and the search button posts a keyword query. Each network callback packs its result
 * into a Message for mHandler, which dispatches by message code and drops everything once
 * onDestroy has set bCancel. Successful child or search replies open ActivityFaqDetail with a
 * "type" extra of 1, 2 or 3 and the parsed data in a Bundle.
 */
package com.elranex.carnet.faq;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quarero.carnet.common.activity.ActivityBase;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.util.UtilGson;
import com.elranex.carnet.R;
import com.elranex.carnet.dialog.BaseDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ActivityFAQ extends ActivityBase {
	ImageView btnBack;
	EditText etSearch;
	TextView tvTitle;
	TextView tvSearch;
	ListView lvFaq;
	/**
	 * sortFaq rebuilds this same instance in place, so the adapter built over it in bindData sees
	 * the new rows after notifyDataSetChanged.
	 */
	List<ModelFaq> faqs = new ArrayList<ModelFaq>();

	AdapterFaq mAdapterFaq;

	BaseDialog mBaseDialog;
	/**
	 * Set in onDestroy and checked first in handleMessage, so a reply arriving after the screen
	 * closes shows no dialog and starts no activity.
	 */
	boolean bCancel = false;
	/**
	 * MSG_GETFAQSECOND_SUCCESS carries a GetFaqSecondSuccess object; the other codes carry a
	 * String, either the raw response body or the failure text.
	 */
	private static final int MSG_FAIL = 1;
	private static final int MSG_GETFAQ_SUCCESS = 2;
	private static final int MSG_SEARCHFAQ_SUCCESS = 3;
	private static final int MSG_GETFAQSECOND_SUCCESS = 4;
	/**
	 * Created without a Looper argument, so it uses the looper of the thread that builds the
	 * activity, and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (bCancel) {
				return;
			}

			switch (msg.what) {
			case MSG_FAIL:
				showFailDialog((String) msg.obj);
				break;
			case MSG_GETFAQ_SUCCESS:
				onGetFaqSuccess((String) msg.obj);
				break;
			case MSG_SEARCHFAQ_SUCCESS:
				onSearchFaqSuccess((String) msg.obj);
				break;
			case MSG_GETFAQSECOND_SUCCESS:
				onGetFaqSecondSuccess((GetFaqSecondSuccess) msg.obj);
				break;
			}
		};
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_faq);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		lvFaq = (ListView) findViewById(R.id.lvFaq);
		// Paired with the USINGHELP_OUT event recorded in onDestroy.
		MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.USINGHELP_IN);
	}

	@Override
	protected void initListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = etSearch.getText().toString();
				// An empty keyword only shows a toast; no request is sent.
				if (!TextUtils.isEmpty(key)) {
					searchFaq(key);
					hideInputMethod(etSearch);
				} else {
					Toast.makeText(ActivityFAQ.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				}
			}
		});

		lvFaq.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes faqs directly; only type 2 rows hold a FaqInfo, while type 0
				// headers and the type 1 separator carry null and are ignored.
				ModelFaq m = faqs.get(arg2);
				if (m.getType() == 2) {
					// Level 0 is passed, so getFaqSecond asks for level 1 children of the tapped
					// item.
					getFaqSecond(0, m.getFaqInfo());
				}
			}
		});
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bCancel = true;
		// Clears messages already queued; any sent later are still dropped by the bCancel check.
		mHandler.removeMessages(MSG_FAIL);
		mHandler.removeMessages(MSG_GETFAQ_SUCCESS);
		mHandler.removeMessages(MSG_SEARCHFAQ_SUCCESS);
		mHandler.removeMessages(MSG_GETFAQSECOND_SUCCESS);

		if (mBaseDialog != null && mBaseDialog.isShowing()) {
			mBaseDialog.dismiss();
			mBaseDialog = null;
		}
		MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.USINGHELP_OUT);
	}

	@Override
	protected void bindData() {
		tvTitle.setText("使用帮助");
		// The adapter is attached before getFaq runs, so the reply has a list to refresh.
		mAdapterFaq = new AdapterFaq(this, faqs);
		lvFaq.setAdapter(mAdapterFaq);
		getFaq();
	}

	private void onGetFaqSuccess(String res) {
		ModelFaqInfos m = (ModelFaqInfos) UtilGson.getInstance().convertJsonStringToObject(res, ModelFaqInfos.class);
		// Only a result of "S" counts as success; any other result shows the server's error
		// message.
		if ("S".equals(m.getResult())) {
			sortFaq(m);
			mAdapterFaq.notifyDataSetChanged();
		} else {
			Toast.makeText(this, m.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void getFaq() {
		showProgressDialog("数据获取中，请稍候...");

		String url = HttpCommon.getMobileFAQInfoUrl();
		// Asks for root items (parentId 0, levels [0]) with hotCount 5, which sortFaq splits into
		// the hot and full sections.
		String jsonParams = "{\"parentId\":\"0\",\"levels\":[0],\"hotCount\":\"5\"}";
		
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			// StringEntity throws UnsupportedEncodingException only for an unknown charset; in
			// that case nothing is sent and only the stack trace is printed.
			params.setBodyEntity(new StringEntity(jsonParams, "utf-8"));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dismissProgressDialog();
					Message msg = mHandler.obtainMessage(MSG_FAIL);
					msg.what = MSG_FAIL;
					msg.obj = "获取列表失败，请检查网络连接";
					mHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// The message is queued before the progress dialog is dismissed.
					Message msg = mHandler.obtainMessage(MSG_GETFAQ_SUCCESS);
					msg.what = MSG_GETFAQ_SUCCESS;
					msg.obj = arg0.result;
					mHandler.sendMessage(msg);

					dismissProgressDialog();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pairs the response body with the tapped FaqInfo, so the handler can use its text as the
	 * detail title or pass it on as the leaf question.
	 */
	private class GetFaqSecondSuccess {
		String res;
		FaqInfo info;
	}

	private void onSearchFaqSuccess(String res) {
		ModelFaqInfos m = (ModelFaqInfos) UtilGson.getInstance().convertJsonStringToObject(res, ModelFaqInfos.class);
		if ("S".equals(m.getResult())) {
			// This local list shadows the field, so search results never replace the main list on
			// this screen.
			List<ModelFaq> faqs = new ArrayList<ModelFaq>();
			for (FaqInfo info : m.getFaqRelease()) {
				faqs.add(new ModelFaq(2, info.getText(), info));
			}
			// With zero results the user stays on this list and sees only a toast.
			if (faqs.size() <= 0) {
				Toast.makeText(this, "未搜索到相关结果", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "找到" + faqs.size() + "条匹配结果", Toast.LENGTH_SHORT).show();
			}
			if (faqs.size() > 0) {//如果有搜索结果   就直接前往详情页面
				Intent intent = new Intent(this, ActivityFaqDetail.class);
				// Type 1 with a fixed title; the whole parsed ModelFaqInfos is passed on.
				intent.putExtra("type", 1);
				intent.putExtra("title", "搜索结果");

				Bundle bundle = new Bundle();
				bundle.putSerializable("ModelFaqInfos", m);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			Toast.makeText(this, m.getErrorMessage(), Toast.LENGTH_SHORT).show();
			showFailDialog("服务暂不可用，请稍后重试");
		}
	}

	private void searchFaq(String key) {
		showProgressDialog("数据获取中，请稍候...");

		String url = HttpCommon.searchMobileFAQInfoUrl();
		// 转义关键字中的反斜杠和引号，保证请求体是合法的 JSON
		String escapedKey = key.replace("\\", "\\\\").replace("\"", "\\\"");
		String jsonParams = "{\"queryParams\":\"" + escapedKey + "\"}";
		
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");

			params.setBodyEntity(new StringEntity(jsonParams, "utf-8"));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dismissProgressDialog();
					Message msg = mHandler.obtainMessage(MSG_FAIL);
					msg.what = MSG_FAIL;
					msg.obj = "搜索失败，请检查网络连接";
					mHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Message msg = mHandler.obtainMessage(MSG_SEARCHFAQ_SUCCESS);
					msg.what = MSG_SEARCHFAQ_SUCCESS;
					msg.obj = arg0.result;
					mHandler.sendMessage(msg);

					dismissProgressDialog();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private void onGetFaqSecondSuccess(GetFaqSecondSuccess res) {
		ModelFaqInfos m = (ModelFaqInfos) UtilGson.getInstance().convertJsonStringToObject(res.res, ModelFaqInfos.class);
		if ("S".equals(m.getResult())) {
			// A non-empty child list opens a type 2 list titled with the tapped item; otherwise
			// the item is treated as a leaf and opened as a type 3 detail.
			if (m.getFaqRelease() != null && m.getFaqRelease().size() > 0) {//如果有二级菜单   就直接前往二级详情页面
				Intent intent = new Intent(this, ActivityFaqDetail.class);
				intent.putExtra("type", 2);
				intent.putExtra("title", res.info.getText());

				Bundle bundle = new Bundle();
				bundle.putSerializable("ModelFaqInfos", m);

				intent.putExtras(bundle);
				startActivity(intent);
			} else {//如果没有二级菜单   就直接前往三级问题详情页面
				Intent intent = new Intent(this, ActivityFaqDetail.class);
				intent.putExtra("type", 3);
				intent.putExtra("title", "问题详情");

				Bundle bundle = new Bundle();
				// Only the tapped FaqInfo is passed here, not the empty response.
				bundle.putSerializable("FaqInfo", res.info);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			Toast.makeText(this, m.getErrorMessage(), Toast.LENGTH_SHORT).show();
			showFailDialog("服务暂不可用，请稍后重试");
		}
	}

	private void getFaqSecond(int level, final FaqInfo info) {
		showProgressDialog("数据获取中，请稍候...");

		// Children sit one level below the parent; for id 12 from the list, the body is
		// {"parentId":"12","levels":[1],"hotCount":"0"}.
		int lv = level + 1;
		String url = HttpCommon.getMobileFAQInfoUrl();
		String jsonParams = "{\"parentId\":\"" + info.getId() + "\",\"levels\":[" + lv + "],\"hotCount\":\"0\"}";
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(jsonParams, "utf-8"));

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dismissProgressDialog();
					Message msg = mHandler.obtainMessage(MSG_FAIL);
					msg.what = MSG_FAIL;
					msg.obj = "获取列表失败，请检查网络连接";
					mHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					GetFaqSecondSuccess res = new GetFaqSecondSuccess();
					res.res = arg0.result;
					// info is final so the callback can keep it and send it with the body.
					res.info = info;
					Message msg = mHandler.obtainMessage(MSG_GETFAQSECOND_SUCCESS);
					msg.what = MSG_GETFAQSECOND_SUCCESS;
					msg.obj = res;
					mHandler.sendMessage(msg);

					dismissProgressDialog();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private void showFailDialog(String tip) {
		// Each call replaces mBaseDialog, so onDestroy dismisses only the most recent dialog; the
		// single OK button just dismisses it.
		mBaseDialog = BaseDialog.getDialog(this, R.string.dialog_title, tip, null, null, getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int arg1) {
						d.dismiss();
					}
				});
		mBaseDialog.show();
	}

	private void sortFaq(ModelFaqInfos response) {
		// Clearing first keeps a repeated load from adding the rows twice.
		faqs.clear();
		// Rows are a hot header (type 0), the hot questions tagged "hot", a type 1 separator, an
		// all-questions header, then the released questions; with 2 hot and 3 released there are 8
		// rows, and only positions 1-2 and 5-7 open anything.
		faqs.add(new ModelFaq(0, "热门问题", null));

		for (FaqInfo m : response.getHotFAQInfo()) {
			m.setIsHotTopic("hot");
			faqs.add(new ModelFaq(2, m.getText(), m));
		}
		faqs.add(new ModelFaq(1, "分隔", null));
		faqs.add(new ModelFaq(0, "全部问题", null));

		for (FaqInfo m : response.getFaqRelease()) {
			faqs.add(new ModelFaq(2, m.getText(), m));
		}

	}
}
