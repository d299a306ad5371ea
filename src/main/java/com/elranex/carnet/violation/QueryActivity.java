/*
 * Collects a vehicle's plate, plate type, query city, the extra fields that city requires and the
 * vehicle model. It then either starts a new violation query or saves an edited vehicle. onCreate
 * fills the form from the optional "vechile" and "city" extras, and showCity builds one input row
 * per key of the city's parameter spec. The pickers update the indexes and labels through their
 * listeners and onActivityResult. submit checks the plate, the city and each parameter in turn,
 * then builds a Vechile: an edit updates the stored row and returns it, while a new vehicle is
 * checked for duplicates and opens QueryResultActivity.
 */
package com.elranex.carnet.violation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.carnet.R;
import com.elranex.carnet.dialog.BaseDialog;
import com.elranex.carnet.violation.data.City;
import com.elranex.carnet.violation.data.Vechile;
import com.elranex.carnet.violation.data.VechileManager;
import com.elranex.carnet.violation.data.VechileType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章查询入口：添加车辆（车牌、号牌种类、查询城市及该城市要求的车辆信息、车型）后查询；
 * 带 "vechile" 时为编辑车辆，保存后把结果带回，或删除车辆后带回 "delete"。
 * 不带参数进入且已有车辆时，直接打开我的车辆列表。
 */
public class QueryActivity extends Activity implements View.OnClickListener {

	/**
	 * These codes tell the two pickers' results apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_FOR_SELECT_CITY = 100;
	private static final int REQUEST_CODE_FOR_SELECT_VECHILE_TYPE = 101;

	private ImageView mBack;
	private TextView tvTitle, tvProvince, tvSizeType, tvCity, tvVechileType;
	private EditText etVechileNo;
	private LinearLayout llParams;
	private Button btnQuery, btnDelete;

	private String[] mProvinces;
	/**
	 * mSizeNames and mSizeCodes are parallel arrays: mSizeIndex picks both the label shown and the
	 * code saved.
	 */
	private String[] mSizeNames;
	private String[] mSizeCodes;
	/**
	 * Index 0 is the default when nothing has been chosen or nothing matches.
	 */
	private int mProvinceIndex = 0;
	private int mSizeIndex = 0;

	/** 编辑时传入的车辆，新增时为 null */
	private Vechile mVechile;
	/**
	 * Vehicles the caller already holds, used only to reject duplicates when adding. May be null.
	 */
	private List<Vechile> mCurrentVechiles;
	private City mCity;
	private String mVechileTypeName;
	private String mVechileTypeImg;
	/** 城市要求的参数名 -> 输入框 */
	private Map<String, EditText> mParamInputs = new LinkedHashMap<String, EditText>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		boolean newQuery = it.getBooleanExtra("new_violaton_query", true);
		mVechile = (Vechile) it.getSerializableExtra("vechile");
		// The redirect runs before setContentView and returns, so no field below is set for that
		// instance. It applies only when the flag is absent or true, no vehicle was passed and at
		// least one vehicle is stored.
		if (newQuery && mVechile == null && new VechileManager(this).getVechileCount() > 0) {
			// 已有车辆，打开我的车辆
			startActivity(new Intent(this, VechileListActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_query);
		mCurrentVechiles = (List<Vechile>) it.getSerializableExtra("current_vechile_list");

		mBack = (ImageView) findViewById(R.id.action_back);
		tvTitle = (TextView) findViewById(R.id.title_bar_text);
		tvProvince = (TextView) findViewById(R.id.tv_plate_province);
		etVechileNo = (EditText) findViewById(R.id.et_vechile_no);
		tvSizeType = (TextView) findViewById(R.id.tv_size_type);
		tvCity = (TextView) findViewById(R.id.tv_city);
		llParams = (LinearLayout) findViewById(R.id.ll_params);
		tvVechileType = (TextView) findViewById(R.id.tv_vechile_type);
		btnQuery = (Button) findViewById(R.id.btn_query);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		for (View v : new View[] { mBack, tvProvince, tvSizeType, tvCity, tvVechileType, btnQuery, btnDelete }) {
			v.setOnClickListener(this);
		}

		String title = it.getStringExtra("title");
		tvTitle.setText(title != null ? title : getString(R.string.violation_query));
		mProvinces = getResources().getStringArray(R.array.vechile_plate_provinces);
		mSizeNames = getResources().getStringArray(R.array.vechile_size_names);
		mSizeCodes = getResources().getStringArray(R.array.vechile_size_codes);

		if (mVechile != null) {
			String no = mVechile.vechileNo;
			for (int i = 0; i < mProvinces.length; i++) {
				// The first matching prefix wins. For a stored number made of the third province
				// entry plus "A12345", the index becomes 2 and the field shows "A12345". With no
				// match, the full number stays in the field and the index stays 0.
				if (no.startsWith(mProvinces[i])) {
					mProvinceIndex = i;
					no = no.substring(mProvinces[i].length());
					break;
				}
			}
			etVechileNo.setText(no);
			// There is no break, so the last matching code wins; an unknown code leaves the index
			// at 0.
			for (int i = 0; i < mSizeCodes.length; i++) {
				if (mSizeCodes[i].equals(mVechile.vechileSizeType)) {
					mSizeIndex = i;
				}
			}
			// Rebuilt from the stored vehicle fields, so showCity and submit can read a city
			// without a picker result.
			mCity = new City(null, mVechile.vechileLocation, mVechile.vechileApiKey, mVechile.vechileParam, null);
			mVechileTypeName = mVechile.vechileType;
			mVechileTypeImg = mVechile.vechileTypeImg;
			btnQuery.setText(R.string.vechile_save);
			btnDelete.setVisibility(View.VISIBLE);
		}
		// 切换到的新城市需要补充车辆信息
		City city = (City) it.getSerializableExtra("city");
		// A passed-in city replaces the vehicle's own city, but the vehicle's stored values still
		// fill any parameters the two cities share.
		if (city != null) {
			mCity = city;
		}
		tvProvince.setText(mProvinces[mProvinceIndex]);
		tvSizeType.setText(mSizeNames[mSizeIndex]);
		tvVechileType.setText(mVechileTypeName);
		showCity(mVechile != null ? mVechile.vechileParamVlaue : null);
	}

	/** 显示所选城市，并按城市的参数说明列出要填写的车辆信息，已填的值按参数名保留 */
	private void showCity(String values) {
		// Cleared first, so repeated calls (one per city change) never stack rows or leave the
		// previous city's inputs in mParamInputs.
		llParams.removeAllViews();
		mParamInputs.clear();
		if (mCity == null) {
			return;
		}
		tvCity.setText(mCity.pName);
		try {
			JSONObject spec = new JSONObject(mCity.pParam);
			// Null values become an empty object, so every input starts empty; optString gives ""
			// for keys the old values lack.
			JSONObject old = new JSONObject(values == null ? "{}" : values);
			Iterator<?> keys = spec.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				View row = LayoutInflater.from(this).inflate(R.layout.violation_param_row, llParams, false);
				((TextView) row.findViewById(R.id.param_label)).setText(paramName(key));
				EditText input = (EditText) row.findViewById(R.id.param_value);
				input.setHint(paramName(key) + paramLength(spec.getString(key)));
				input.setText(old.optString(key));
				llParams.addView(row);
				// mParamInputs keeps insertion order, so submit and currentValues visit the inputs
				// in the order the rows appear.
				mParamInputs.put(key, input);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String paramName(String key) {
		if (key.equals("ecode")) {
			return getString(R.string.vechile_param_ecode);
		} else if (key.equals("vcode")) {
			return getString(R.string.vechile_param_vcode);
		} else if (key.equals("regcertcode")) {
			return getString(R.string.vechile_param_regcertcode);
		} else if (key.endsWith("uname")) {
			return getString(R.string.vechile_param_uname);
		}
		return key;
	}

	/** "0" 完整，"-6" 后6位，"6" 前6位 */
	private String paramLength(String value) {
		// "-6" passes 6 to the last-part string, "0" gives the full-value string, and anything
		// else, such as "6", goes to the first-part string.
		if (value.startsWith("-")) {
			return getString(R.string.vechile_param_last, value.substring(1));
		} else if (value.equals("0")) {
			return getString(R.string.vechile_param_full);
		}
		return getString(R.string.vechile_param_first, value);
	}

	private GridViewDialog.ItemClickListener mProvinceListener = new GridViewDialog.ItemClickListener() {
		@Override
		public void OnItemSelected(String name) {
			// The index is found by matching the label, with no break, so a duplicate label
			// resolves to the last entry. The label is shown even when nothing matches.
			for (int i = 0; i < mProvinces.length; i++) {
				if (mProvinces[i].equals(name)) {
					mProvinceIndex = i;
				}
			}
			tvProvince.setText(name);
		}
	};

	private GridViewDialog.ItemClickListener mSizeListener = new GridViewDialog.ItemClickListener() {
		@Override
		public void OnItemSelected(String name) {
			for (int i = 0; i < mSizeNames.length; i++) {
				if (mSizeNames[i].equals(name)) {
					mSizeIndex = i;
				}
			}
			tvSizeType.setText(name);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == tvProvince) {
			new GridViewDialog(this, R.string.vechile_province_title, mProvinceIndex, mProvinceListener, mProvinces, 6,
					R.layout.violation_grid_item, R.drawable.violation_grid_item_normal,
					R.drawable.violation_grid_item_selected).show();
		} else if (v == tvSizeType) {
			new GridViewDialog(this, R.string.vechile_size_title, mSizeIndex, mSizeListener, mSizeNames, 2,
					R.layout.violation_grid_item, R.drawable.violation_grid_item_normal,
					R.drawable.violation_grid_item_selected).show();
		} else if (v == tvCity) {
			startActivityForResult(new Intent(this, SelectCityActivity.class), REQUEST_CODE_FOR_SELECT_CITY);
		} else if (v == tvVechileType) {
			startActivityForResult(new Intent(this, SelectVechileTypeActivity.class),
					REQUEST_CODE_FOR_SELECT_VECHILE_TYPE);
		} else if (v == btnQuery) {
			submit();
		} else if (v == btnDelete) {
			BaseDialog.getDialog(this, R.string.dialog_title, getString(R.string.vechile_delete_vechile, mVechile.vechileNo),
					getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, getString(R.string.common_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes the stored row that storedId finds, then returns RESULT_OK
							// with the original vehicle under "delete" so the caller can drop it.
							VechileManager vm = new VechileManager(QueryActivity.this);
							vm.clearOneVechiles(storedId(vm));
							dialog.dismiss();
							setResult(RESULT_OK, new Intent().putExtra("delete", mVechile));
							finish();
						}
					}).show();
		}
	}

	/** 编辑中的车辆在表里的 id：列表来的带 id，刚查询新增的按原地区和车牌找 */
	private int storedId(VechileManager vm) {
		// An id of 0 or less means the vehicle came from a fresh query rather than from the list,
		// so the row is looked up. submit updates only when the result is positive.
		return mVechile.vechileId > 0 ? mVechile.vechileId : vm.findVechileId(mVechile);
	}

	private void submit() {
		// Trimmed and upper-cased, so "a12345 " becomes "A12345". The province prefix is added
		// only when the Vechile is built.
		String no = etVechileNo.getText().toString().trim().toUpperCase();
		if (no.length() == 0) {
			Toast.makeText(this, R.string.vechile_no_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mCity == null) {
			Toast.makeText(this, R.string.vechile_city_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject values = new JSONObject();
		try {
			for (Map.Entry<String, EditText> e : mParamInputs.entrySet()) {
				String value = e.getValue().getText().toString().trim();
				// The first empty parameter in row order stops the submit, and the toast names it
				// through its hint (label plus length text).
				if (value.length() == 0) {
					Toast.makeText(this, getString(R.string.vechile_input_tip, e.getValue().getHint()), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				values.put(e.getKey(), value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Vechile v = new Vechile(mSizeCodes[mSizeIndex], mProvinces[mProvinceIndex] + no, mCity.pKey, mCity.pParam,
				values.toString(), "0-0-0", mCity.pName, mVechileTypeName, mVechileTypeImg, 0);

		if (mVechile != null) {
			// 编辑：保存到原来那条记录，把车辆带回
			v.vechileViolation = mVechile.vechileViolation;
			v.lastUpdateTime = mVechile.lastUpdateTime;
			VechileManager vm = new VechileManager(this);
			int id = storedId(vm);
			if (id > 0) {
				vm.updateOneVechiles(id, v);
				v.vechileId = id;
			}
			// The edited vehicle is returned even when no stored row was found and nothing was
			// written.
			setResult(RESULT_OK, new Intent().putExtra("vechile", v));
			finish();
			return;
		}
		if (mCurrentVechiles != null) {
			for (Vechile old : mCurrentVechiles) {
				// A duplicate means the same full plate number in the same location. The check
				// runs only when the caller passed its list.
				if (v.vechileNo.equals(old.vechileNo) && v.vechileLocation.equals(old.vechileLocation)) {
					Toast.makeText(this, R.string.vechile_exists, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		Intent it = new Intent(this, QueryResultActivity.class);
		it.putExtra("vechile", v);
		it.putExtra("query_type", QueryResultActivity.QUERY_TYPE_NEW);
		startActivity(it);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing result leaves the form untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_FOR_SELECT_CITY) {
			// Values are read before mCity changes so showCity can restore them. An ecode typed
			// for the old city stays if the new city also asks for ecode, while keys the new city
			// lacks are dropped.
			String values = currentValues();
			mCity = (City) data.getSerializableExtra("city");
			showCity(values);
		} else if (requestCode == REQUEST_CODE_FOR_SELECT_VECHILE_TYPE) {
			VechileType type = (VechileType) data.getSerializableExtra("vechileType");
			String brand = data.getStringExtra("brand");
			// With a brand the name is the brand, a space and the series; otherwise it is the
			// series alone.
			mVechileTypeName = brand != null ? brand + " " + type.vechileTypeSeries : type.vechileTypeSeries;
			mVechileTypeImg = type.vechileTypeImgUrl;
			tvVechileType.setText(mVechileTypeName);
		}
	}

	/** 已填写的车辆信息，换城市时同名参数保留 */
	private String currentValues() {
		// Unlike submit, this keeps values untrimmed and includes empty ones.
		JSONObject values = new JSONObject();
		try {
			for (Map.Entry<String, EditText> e : mParamInputs.entrySet()) {
				values.put(e.getKey(), e.getValue().getText().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return values.toString();
	}
}
