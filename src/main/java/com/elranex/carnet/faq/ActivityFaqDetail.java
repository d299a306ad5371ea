/*
 * Shows one level of a question-and-answer tree, either as a list of entries or as one question
 * with its answer, depending on the "type" extra. In list mode the serialized ModelFaqInfos extra
 * is wrapped into ModelFaq rows and shown through AdapterFaq, and tapping a row posts a JSON
 * request for the children of that entry. The network callbacks only post messages to mHandler,
 * which parses the reply on the main thread and opens another instance of this same activity. That
 * instance is a list page when children come back, or a detail page for the tapped entry when none
 * do. onCreate must read the extras before initView and bindData run, because both branch on type
 * and use the title.
 */
package com.elranex.carnet.faq;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.util.UtilGson;
import com.elranex.carnet.R;
import com.elranex.carnet.dialog.BaseDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**智能问答界面
 * 
 */
public class ActivityFaqDetail extends ActivityBase {

	
	/**
	 * Message codes for mHandler: the failure message carries a tip string, and the success
	 * message carries a GetFaqSecondSuccess holder.
	 */
	private final static int MSG_FAIL = 0x01;
	private final static int MSG_GETFAQSECOND_SUCCESS=0x04;
	
	LinearLayout faq_detail_all;
	ImageView btnBack;//返回按钮
	LinearLayout linlayDetail;
	LinearLayout llDetailTitle;
	TextView tvTitle;
	TextView tvQ;//问题
	TextView tvA;//答案
	
	ListView lvFaqSecond;
	
	AdapterFaq mAdapterFaq;

	ModelFaqInfos faqs;
	
	FaqInfo mFaqDetail;
	
	int type;//1、2: 问题列表 3: 问题详情
	
	String mTitle;
	
	List<ModelFaq> faqDatas = new ArrayList<ModelFaq>();
	
	BaseDialog mBaseDialog;
	
	boolean bCancel = false;//界面销毁后不再处理消息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		Bundle bundle = intent.getExtras();

		// Defaults to 1 when the extra is absent, so the list branch then expects a
		// "ModelFaqInfos" bundle entry.
		type = intent.getIntExtra("type", 1);
		mTitle = intent.getStringExtra("title");
		if(type == 1||type==2){
			ModelFaqInfos faqs = (ModelFaqInfos) bundle.getSerializable("ModelFaqInfos");
			for (FaqInfo info : faqs.getFaqRelease()) {
				// Every server entry is tagged type 2, which is the only type the item click
				// handler acts on and which AdapterFaq draws as a tappable row with an arrow.
				faqDatas.add(new ModelFaq(2, info.getText(),info));
			}
			
		}else if(type==3){
			// Detail mode needs only this single FaqInfo, and faqDatas stays empty.
			mFaqDetail =(FaqInfo) bundle.getSerializable("FaqInfo");
			
		}

		// initView inflates the layout and caches the views that bindData then fills, so the order
		// of these calls matters.
		initVariable();
		initView();
		initListeners();
		bindData();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the queued messages are removed, so a message already being dispatched is
		// also ignored by handleMessage.
		bCancel = true;
		if(mBaseDialog!=null && mBaseDialog.isShowing()){
			mBaseDialog.dismiss();
			mBaseDialog =null;
		}
		mHandler.removeMessages(MSG_FAIL);
		mHandler.removeMessages(MSG_GETFAQSECOND_SUCCESS);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_faq_detail);
		faq_detail_all = (LinearLayout) findViewById(R.id.faq_detail_all);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		linlayDetail = (LinearLayout) findViewById(R.id.linlayDetail);
		llDetailTitle = (LinearLayout)findViewById(R.id.llDetail);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvQ = (TextView) findViewById(R.id.tvQ);
		tvA = (TextView) findViewById(R.id.tvA);
		lvFaqSecond = (ListView) findViewById(R.id.lvFaqSecond);
		
		tvTitle.setText(mTitle);
		// Types 1 and 2 show the list and hide the detail block, and type 3 does the reverse. Any
		// other value leaves the layout's default visibility.
		switch (type) {
		case 1:
			llDetailTitle.setVisibility(View.GONE);
			linlayDetail.setVisibility(View.GONE);
			lvFaqSecond.setVisibility(View.VISIBLE);
			faq_detail_all.setBackgroundColor(0xEDEDED);
			
			break;
		case 2:
			llDetailTitle.setVisibility(View.GONE);
			linlayDetail.setVisibility(View.GONE);
			lvFaqSecond.setVisibility(View.VISIBLE);
			faq_detail_all.setBackgroundColor(0xEDEDED);
			break;
		case 3:
			llDetailTitle.setVisibility(View.VISIBLE);
			linlayDetail.setVisibility(View.VISIBLE);
			lvFaqSecond.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	protected void initListeners() {
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		lvFaqSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is used directly as an index into faqDatas, the list the
				// adapter was built from.
				ModelFaq m = faqDatas.get(position);
				if(m.getType()==2){
					// Asks for the children of the tapped entry, one level below it.
					getFaqSecond(m.getFaqInfo().getLevel(),m.getFaqInfo());
				}
				
			}
		});
	}

	@Override
	protected void initVariable() {
		
	}

	@Override
	protected void bindData() {
		
		switch (type) {
		case 1:
			mAdapterFaq = new AdapterFaq(this, faqDatas);
			lvFaqSecond.setAdapter(mAdapterFaq);
			break;
		case 2:
			
			mAdapterFaq = new AdapterFaq(this, faqDatas);
			lvFaqSecond.setAdapter(mAdapterFaq);
			break;
		case 3:
			// mFaqDetail is only assigned when type is 3, so this branch relies on the "FaqInfo"
			// extra having been passed.
			tvQ.setText(mFaqDetail.getText());
			tvA.setText(mFaqDetail.getContent());
			break;
		}
		
	}
	/**
	 * 得到问题菜单列表
	 */ 
	private void getFaqSecond(int level,FaqInfo info) {
		showProgressDialog("数据获取中，请稍候...");

		int lv = level+1;
		String url = HttpCommon.getMobileFAQInfoUrl();
		// For an entry with id 12 at level 1, the body is
		// {"parentId":"12","levels":[2],"hotCount":"0"}.
		String str = "{" + "\"parentId\":\"" + info.getId() + "\","//分类的id
				+ "\"levels\":" + "[" + lv + "]," +
				"\"hotCount\":\"" + "0"
				+ "\"" + "}";
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(str, "utf-8"));
			HttpUtils http = new HttpUtils();
			// Both callbacks only build a Message and post it, so the dialog and navigation work
			// happens later in mHandler.
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissProgressDialog();
							Message msg1 = mHandler.obtainMessage(MSG_FAIL);
							msg1.what=MSG_FAIL;
							msg1.obj="获取列表失败，请检查网络连接";
							mHandler.sendMessage(msg1);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// Bundles the raw reply with the tapped entry, because the next page
							// needs the entry's text as its title or the entry itself as its
							// detail.
							GetFaqSecondSuccess res = new GetFaqSecondSuccess();
							res.res = responseInfo.result;
							res.info =info;
							Message msg = mHandler.obtainMessage(MSG_GETFAQSECOND_SUCCESS);
							msg.what=MSG_GETFAQSECOND_SUCCESS;
							msg.obj=res;
							mHandler.sendMessage(msg);
							dismissProgressDialog();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Stops a reply that arrives after onDestroy from showing a dialog or starting a
			// screen.
			if(bCancel){
				return;
			}
			switch (msg.what) {
			case MSG_FAIL:
				showFailDialog((String) msg.obj);
				break;
			case MSG_GETFAQSECOND_SUCCESS:
				onGetFaqSecondSuccess((GetFaqSecondSuccess)msg.obj);
			default:
				break;
			}
		};
	};
	private class GetFaqSecondSuccess{
		String res;
		FaqInfo info;
	}
	//得到FaqSecond的Reponse后构造页面
	private void onGetFaqSecondSuccess(GetFaqSecondSuccess r){

		ModelFaqInfos m = (ModelFaqInfos) UtilGson.getInstance().convertJsonStringToObject(
				r.res, ModelFaqInfos.class);
		// Only the result "S" counts as success. Any other result shows the server's error message
		// as a toast plus a generic failure dialog.
		if ("S".equals(m.getResult())) {

			// A non-empty child list opens a new list page titled with the tapped entry's text. A
			// null or empty list treats the entry as a leaf and opens its detail page.
			if (m.getFaqRelease() != null && m.getFaqRelease().size() > 0) {
				Intent intent = new Intent(ActivityFaqDetail.this,ActivityFaqDetail.class);
				intent.putExtra("type", 2);
				intent.putExtra("title", r.info.getText());
				Bundle bundle = new Bundle();
				bundle.putSerializable("ModelFaqInfos", m);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(ActivityFaqDetail.this,ActivityFaqDetail.class);
				intent.putExtra("type", 3);
				intent.putExtra("title", "问题详情");
				Bundle bundle = new Bundle();
				bundle.putSerializable("FaqInfo", r.info);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			Toast.makeText(ActivityFaqDetail.this,
					m.getErrorMessage(), Toast.LENGTH_SHORT)
					.show();
			showFailDialog("服务暂不可用，请稍后重试");
		}
	}
	//结果失败时弹出提示对话框
	private void showFailDialog(String tip) {
		// mBaseDialog is replaced each time this runs, so onDestroy can only dismiss the most
		// recent dialog.
		mBaseDialog = BaseDialog.getDialog(ActivityFaqDetail.this,
				R.string.dialog_title, tip, null, null,
				ActivityFaqDetail.this.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mBaseDialog.show();
	}
}
