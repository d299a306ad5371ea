/*
 * Edits the saved 4S shop: its city, chosen in CitysActivity, its name, and its sales phone.
 * bindData loads a JSON object stored in preferences under TIMA_4S_SHOP_MARKER_KEY and fills the
 * fields. OK requires a province, city, trimmed name and phone, checks that the phone is digits
 * only, then writes the JSON back and finishes. The OK/Cancel row stays hidden until a field is
 * edited or a new city is returned. Focus handling marks each field's underline view selected and
 * opens the city picker when focus moves into the city field.
 */
package com.elranex.carnet.shop4s.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.carnet.common.activity.ActivityBase;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.elranex.carnet.R;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop4sActivity extends ActivityBase implements View.OnClickListener,View.OnFocusChangeListener{
	/**
	 * The whole shop is stored as one JSON string under this preference key; the other constants
	 * are field names inside that object.
	 */
	public static final String TIMA_4S_SHOP_MARKER_KEY = "4s_shop_marker";
	public static final String TIMA_4S_SHOP_MARKER_KEY_CITY = "4s_shop_marker_city";
	public static final String TIMA_4S_SHOP_MARKER_KEY_PROVINCE = "4s_shop_marker_province";
	public static final String TIMA_4S_SHOP_MARKER_KEY_SHOP_NAME = "4s_shop_marker_shop_name";
	public static final String TIMA_4S_SHOP_MARKER_KEY_FIX_PHONE = "4s_shop_marker_fix_tel";
	public static final String TIMA_4S_SHOP_MARKER_KEY_SALE_PHONE = "4s_shop_marker_sale_tel";
	ImageView btnBack;
	TextView tvTitle;

	EditText et4sCity;
	LinearLayout linlay4sCity;
	LinearLayout llButtons;

	View vCity;
	View v4sName;
	View vSaleTel;

	EditText et4sName;
	EditText etSaleTel;

	Button btnOk;
	Button btnCancel;
	/**
	 * sProvince and sCity hold the current selection, taken from the saved JSON or from the picker
	 * result. OK saves these two values, not the text shown in et4sCity.
	 */
	String sProvince;
	String sCity;
	/**
	 * Underline view of the field that had focus most recently; updateFocus compares against it to
	 * detect focus moving into the city field.
	 */
	View vLastFoucus;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_shop4s);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("设置4S店信息");
		et4sCity = (EditText) findViewById(R.id.et4sCity);
		// With TYPE_NULL no soft keyboard opens, so the city text changes only through the picker
		// result.
		et4sCity.setInputType(InputType.TYPE_NULL);
		btnBack = (ImageView) findViewById(R.id.btnBack);

		linlay4sCity = (LinearLayout) findViewById(R.id.linlay4sCity);
		llButtons = (LinearLayout) findViewById(R.id.llButtons);

		et4sName = (EditText) findViewById(R.id.et4sName);
		etSaleTel = (EditText) findViewById(R.id.etSaleTel);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		v4sName = findViewById(R.id.v4sName);
		vSaleTel = findViewById(R.id.vSaleTel);
		vCity = findViewById(R.id.v4sCity);
		vLastFoucus = null;


	}

	@Override
	protected void initListeners() {
		//返回按钮
		btnBack.setOnClickListener(this);

		//4S店所在城市
		et4sCity.setOnClickListener(this);
		et4sCity.setOnFocusChangeListener(this);

		//4S店名称
		et4sName.addTextChangedListener(new ChineseTextWatcher(et4sName));
		et4sName.setOnFocusChangeListener(this);


		//销售电话

		etSaleTel.addTextChangedListener(new EditTextWatcher(etSaleTel));
		etSaleTel.setOnFocusChangeListener(this);


		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void bindData() {
		String s = PreferencesUtil.getInstance(getBaseContext()).getString(TIMA_4S_SHOP_MARKER_KEY);
		// Only a non-empty saved string is parsed; otherwise every field stays empty.
		if(s.length()>0){
			JSONObject jo = null;
			try {
				// A malformed string or a missing key throws and leaves the later fields unset.
				// For example, JSON without the sale-phone key still fills the shop name, but
				// province and city stay null.
				jo = new JSONObject(s);
				et4sName.setText(jo.getString(TIMA_4S_SHOP_MARKER_KEY_SHOP_NAME));
				etSaleTel.setText(jo.getString(TIMA_4S_SHOP_MARKER_KEY_SALE_PHONE));
				sProvince = jo.getString(TIMA_4S_SHOP_MARKER_KEY_PROVINCE);
				sCity = jo.getString(TIMA_4S_SHOP_MARKER_KEY_CITY);
				// Equal values, as sent for a single-city province, are shown once; otherwise
				// province and city are joined with no separator.
				if(sProvince.compareTo(sCity)==0){
					et4sCity.setText(sProvince);
				}else{
					et4sCity.setText(sProvince+sCity);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// This runs after the setText calls above, so if the text watchers are already attached,
		// the buttons they revealed are hidden again until the user edits something.
		llButtons.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.et4sCity:
				Intent intent = new Intent(this, CitysActivity.class);
				// Request code 100 is the one onActivityResult checks for.
				startActivityForResult(intent, 100);
				break;
			case R.id.btnCancel:
				finish();
				break;
			case R.id.btnOk:
				String shopName = et4sName.getText().toString().trim();
				String sailTel = etSaleTel.getText().toString();
				// The name is trimmed before the empty check but the phone is not. A phone of "
				// 123" passes the empty check and then fails isDigitsOnly.
				if(!TextUtils.isEmpty(sProvince)&&!TextUtils.isEmpty(sCity)&&!TextUtils.isEmpty(shopName)&&!TextUtils.isEmpty(sailTel)){//save
					if(!TextUtils.isDigitsOnly(sailTel)){
						showToast("电话号码只能为纯数字");
						return;
					}
					updateShop4s(shopName,sailTel,sProvince,sCity);
					finish();
				}else{
					showToast("4S店各项信息不能为空");
				}
				break;
			default:
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled picker, for example from its back button, leaves the selection unchanged.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// The selection is replaced only when none is held yet or the returned province or
			// city differs. Picking the same place again changes nothing and does not reveal the
			// buttons.
			if(sProvince==null||sCity == null ||sProvince.isEmpty() ||sCity.isEmpty()|| !sProvince.contentEquals((String) data.getSerializableExtra("province")) || !sCity
					.contentEquals((String) data.getSerializableExtra("city"))) {
				sProvince = (String) data.getSerializableExtra("province");
				sCity = (String) data.getSerializableExtra("city");
				if(sProvince.compareTo(sCity)==0){
					et4sCity.setText(sProvince);
				}else{
					et4sCity.setText(sProvince+sCity);
				}
				llButtons.setVisibility(View.VISIBLE);
				updateBtnOk();
			}
		}
	}

	private void showToast(String text){
		Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Replaces the whole stored object, so bindData reads back exactly these four keys.
	 */
	private void updateShop4s(String pName,String pSaleTel,String pProvince,String pCity){
		JSONObject subJo = new JSONObject();
		try {
			subJo.put(TIMA_4S_SHOP_MARKER_KEY_PROVINCE, pProvince);
			subJo.put(TIMA_4S_SHOP_MARKER_KEY_CITY, pCity);
			subJo.put(TIMA_4S_SHOP_MARKER_KEY_SHOP_NAME, pName);
			subJo.put(TIMA_4S_SHOP_MARKER_KEY_SALE_PHONE, pSaleTel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PreferencesUtil.getInstance(getBaseContext()).putString(TIMA_4S_SHOP_MARKER_KEY, subJo.toString());

	}

	private void updateBtnOk(){
		btnOk.setEnabled(true);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()){//这几个在有焦点时state_selected=true
			case R.id.et4sName:
			case R.id.etSaleTel:
			updateFocus(v.getId(), hasFocus);
			break;
			case R.id.et4sCity:
				updateFocus(v.getId(),hasFocus);
				break;
			default:
				break;
		}
	}

	/**
	 * Example: the name field gains focus, so the last view becomes its underline. The name field
	 * then loses focus, and the last view stays the same. When the city field gains focus, the
	 * last view is not vCity, so the picker opens. The first focus of the screen, when there is no
	 * last view yet, never opens it.
	 */
	private void updateFocus(int id,boolean hasFocus){
		View v = null;
		switch (id){
			case R.id.et4sName:
				v = v4sName;
				break;
			case R.id.etSaleTel:
				v = vSaleTel;
				break;
			case R.id.et4sCity:
				v = vCity;
				break;
			default:
				break;
		}
		if(v!=null) {
			v.setSelected(hasFocus);
			if(vLastFoucus!=null && vLastFoucus != vCity && v == vCity){//从别的edittext到这个
				Intent intent = new Intent(this, CitysActivity.class);
				startActivityForResult(intent, 100);
			}
			vLastFoucus = v;
		}
	}

	private String stringFilter(String str)throws PatternSyntaxException {
		String   regEx  =  "^[A-Za-z\\d\\u4E00-\\u9FA5]+$";   //只允许字母和数字以及汉字
		Pattern p = Pattern.compile(regEx);
		StringBuilder  sb = new StringBuilder(str);
		for(int i = sb.length()-1;i>=0 ;i--) {
			if (!Pattern.matches(regEx, String.valueOf(sb.charAt(i)))) {
				showToast("err emo "+Integer.toString(i)+":"+sb.charAt(i));
				sb.deleteCharAt(i);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true only when every character is an ASCII letter, a digit, or in the CJK range
	 * U+4E00 to U+9FA5. An empty sequence returns false, because the pattern requires at least one
	 * character.
	 */
	private boolean charFilter(CharSequence c)throws PatternSyntaxException{
		String   regEx  =  "^[A-Za-z\\d\\u4E00-\\u9FA5]+$";   //只允许字母和数字以及汉字
		Pattern p = Pattern.compile(regEx);
		return Pattern.matches(regEx, c);
	}

	/**
	 * Filters the shop name by removing an entire insertion if any character in it is not allowed.
	 */
	class ChineseTextWatcher implements TextWatcher{
        EditText mEditText;
		public ChineseTextWatcher(EditText editText){
			this.mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}


		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// count is the number of characters just inserted at start; pure deletions have count
			// 0 and are not checked.
			if(count>=1){
				// For example, pasting "ab!" rejects all three characters, not only "!".
				boolean b = charFilter(s.subSequence(start,start+count));
				if(!b){
					StringBuilder sb = new StringBuilder(s);
					sb.delete(start,start+count);
					// setText reports the whole new text to this watcher again as an insertion at
					// 0.
					mEditText.setText(sb);
					// Puts the cursor back where the rejected insertion began.
					mEditText.setSelection(start);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every change, including a rejected one, and reveals and enables the buttons.
			llButtons.setVisibility(View.VISIBLE);
			updateBtnOk();
		}
	}

	/**
	 * Does no filtering on the phone field; the digits check happens only when OK is pressed.
	 */
	class EditTextWatcher implements TextWatcher{
		EditText mEditText;
		public EditTextWatcher(EditText editText){
			this.mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			llButtons.setVisibility(View.VISIBLE);
			updateBtnOk();
		}
	}

}
