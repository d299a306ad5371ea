/*
 * Builds the head unit's identify code by joining fixed segments, a code from the manifest
 * meta-data, a chip code derived from it and the app version name. It also manages the local
 * dictionary table through IDBHelper. getIdentifyDataFromUrl posts to the AVN endpoint, and
 * parseResult turns the JSON reply into type/code pairs. updateTable then empties the table, and
 * initIdentifyData inserts the pairs in one transaction.
 */
package com.quarero.carnet.common.identify;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.MobileInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyManager {
	
public static final String TAG = "IdentifyManager";
	
	public static final String TABLE_NAME = "partner_name_dictionary";
	public static final String FIELD_IDENTIFY_ID = "identify_id";
	public static final  String FIELD_IDENTIFY_TYPE = "identify_type";
	public static final String FIELD_IDENTIFY_NAME = "identify_name";
	public static final String FIELD_IDENTIFY_CODE = "identify_code";
	
	public static final String PROVIDER_Common = "D000";
	public static final String PROVIDER_NOWADA = "D001";
	public static final String PROVIDER_CARIT = "DM01";
	public static final String PROVIDER_FORWORD = "D003";
	public static final String PROVIDER_SHENGLONG = "D004";
	public static final String PROVIDER_HECHI = "D005";
	public static final String PROVIDER_DINGWEI = "D006";
	public static final String PROVIDER_ZHANGXUN = "D007";
	
	private static final String TYPE_SOFTWARE = "SOFTWARE";  //软件类型
	private static final String TYPE_PRODUCT = "PRODUCT";    //产品类型
	private static final String TYPE_ICCHIP = "ICCHIP";    //IC平台
	private static final String TYPE_SYSTEM = "SYSTEM";      //系统类型
	private static final String TYPE_SOLUTION = "SOLUTION";   //方案提供商
	private static final String TYPE_MANUFACTURER = "MANUFACTURER";  //整车制造商
	private static final String TYPE_SOLUTION_PLATFORM = "PLATFORM";	//智能车机平台
	
	private Context mContext;
	private SQLiteDatabase mDB;
	private IDBHelper helper;
	
	/**
	 * If opening the database fails, the exception is only printed and mDB stays null for the life
	 * of this object.
	 */
	public IdentifyManager(Context context) {
		mContext = context;
		try{
		helper = new IDBHelper(context);
		mDB = helper.getWritableDatabase();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 获取智能车机识别码
	 * @return String 识别码
	 */
	public  String getIdentifyCode(){
		// The concatenation order defines the code layout. With no solutionProvider meta-data and
		// version 1.2.3, the parts are V, V, A00, 0000, D000, 0, M000 and 123, giving
		// VVA000000D0000M000123. A null part is appended as the text null.
		String iCode = getSoftwareType()+getProductType()+getSystemType()+getICChip()+getSolutionProvider()+getProviderPlatform()+getManufacturer()+getVersionInfo();
		return iCode;
	}
	
	/**
	 * 整车制造商
	 */
	public String getManufacturer() {

		return "M000";
	}
	/**
	 * 获取方案提供商
	 */
	public String getSolutionProvider() {

		String mSolutionProvider = null;
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			mSolutionProvider = appInfo.metaData.getString("solutionProvider");
			
			if(mSolutionProvider == null){
				mSolutionProvider = PROVIDER_Common;
				CarNetLog.i("SolutionProvider null");
			}else{
				CarNetLog.i("SolutionProvider "+mSolutionProvider);}

		} catch (PackageManager.NameNotFoundException e) {
			// Only a failed package lookup is caught, and in that case null is returned.
			CarNetLog.w("SolutionProvider err");
		}
		return mSolutionProvider;
	}
	
	
	/**
	 * 获取ICChip平台
	 */
	public String getICChip() {
		
		// For D001, a platform string containing T2 gives QZT2, because T2 is tested before T3,
		// and one containing neither gives RORK. D007 gives MT83 only for ac8317 and the empty
		// string otherwise. Any provider not listed, such as D000, gives 0000.
		String name = getSolutionProvider();
		String code = "";
		if(name.equals(PROVIDER_ZHANGXUN)){
			if (MobileInfoUtil.getVTPlatform().equals("ac8317")) {
				code = "MT83";
			}
		}else if(name.equals(PROVIDER_NOWADA)){
			String msg = MobileInfoUtil.getVTPlatform();
			if (msg.contains("T2")) {
				code = "QZT2";
			}else if(msg.contains("T3")){
				code = "QZT3";
			}else{
				code = "RORK";
			}
		}else if(name.equals(PROVIDER_CARIT)){
			code = "FS6Q";
		}else if(name.equals(PROVIDER_HECHI)){
			code = "RORK";
		}else if(name.equals(PROVIDER_DINGWEI)){
			code = "QZRG";
		}else{
			code = "0000";
		}
		return code;
	}
	/**
	 * 
	 * 方法描述:获取软件形态类型
	 */
	public String getSoftwareType() {
		String code = "V";
		
		return code;
	}
	
	/**
	 * 
	 * 方法描述:获取产品形态类型
	 */
	public String getProductType() {
		String code = "V";

		return code!=null?code:"V";
	}
	
	/**
	 * 
	 * 方法描述:获取系统类型
	 */
	public String getSystemType() {
		String code = "A00";

		return code;
	}
	
	/**
	 * 
	 * 方法描述:获取系统类型---数据平台
	 */
	public String getProviderPlatform() {
		
		String code = "0";
		return code;
	}
	/**
	 * 通过识别码获取字典名
	 */
	private String getDictionaries(String type,String code){
		String name = null;
		try{
			//查询数据库
			String where = "( "+FIELD_IDENTIFY_TYPE+" = ? and "+FIELD_IDENTIFY_CODE+" = ? )";
			String[] whereArgs = new String[] { type, code};
			Cursor newMsgCursor = mDB.query(TABLE_NAME, new String[] {FIELD_IDENTIFY_NAME}, where, whereArgs, null, null, null);
			if(newMsgCursor!=null&&newMsgCursor.moveToFirst()){
				name = newMsgCursor.getString(0);
				return name;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return name;
	}
	
	private String getUnknownCode(String type){
		String name = null;
		try{
			//查询数据库
			String where = "( "+FIELD_IDENTIFY_TYPE+" = ? and "+FIELD_IDENTIFY_CODE+" = ? )";
			// Performs the same lookup as getDictionaries, with the code fixed to the literal
			// Unknown.
			String[] whereArgs = new String[] { type, "Unknown"};
			Cursor newMsgCursor = mDB.query(TABLE_NAME, new String[] {FIELD_IDENTIFY_NAME}, where, whereArgs, null, null, null);
			if(newMsgCursor!=null&&newMsgCursor.moveToFirst()){
				name = newMsgCursor.getString(0);
				return name;
			}else{
				return name;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return name;
	}
	
	
	/**
	 * 获更新表
	 */
	public void updateTable(){
		// Leaves the table empty, without seed rows, so the caller must refill it.
		helper.onUpgrade(mDB);
	}
	
	/**
	 * 从数据平台获取识别码字段
	 */
	public  void getIdentifyDataFromUrl(){
		String result = null;
		String url = HttpCommon.getAVNActionUrl("getPartnerNameDictionary");
		try{
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", "application/json");
			// This is a blocking network call, so it must run on a worker thread. On any exception
			// or a status other than 200, nothing is parsed and the table is left unchanged.
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			
			if(result!=null){
				parseResult(result);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 解析后台获取的识别码字段字典表
	 */
	private void parseResult(String result){
		List<IdenfityData> list = new ArrayList<IdenfityData>();
		int i =0; 
		try{
			JSONObject object = new JSONObject(result);
			// Expects an object whose partnerNameDictionaries array holds objects with type and
			// code strings; a missing key throws before the table is touched.
			JSONArray array = object.getJSONArray("partnerNameDictionaries");
			int length = array.length();
			for(int index=0;index<length;index++){
				JSONObject obj = array.getJSONObject(index);
				String type = obj.getString("type");
				String code = obj.getString("code");
				
				if(type != null && code != null ){
					// The first entry is dropped, so for three entries only the second and third
					// become rows.
					if(i++==0){
						continue;
					}
					IdenfityData data = new IdenfityData();
					data.setType(type);
					data.setCode(code);
					list.add(data);
				}
				
				
				
			}
			
			// Runs only after the whole array has parsed, so a malformed reply keeps the old rows.
			// An empty list leaves the table empty.
			updateTable();
			initIdentifyData(list);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	private boolean initIdentifyData(List<IdenfityData> list){
		if(list==null){
			return false;
		}
		
		// The transaction makes all inserts commit together.
		mDB.beginTransaction();
		for (int i = 0; i < list.size(); i++) {

			ContentValues values = new ContentValues();
			values.put(FIELD_IDENTIFY_TYPE, list.get(i).getType());
			values.put(FIELD_IDENTIFY_CODE, list.get(i).getCode());
			mDB.insert(TABLE_NAME, null, values);
		}
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
		
		return true;
	}
	
	private String getVersionInfo(){
		String str = null;
		try{
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
			str = info.versionName;
			// Dots are removed, and a result of 10 or more characters is cut to 9; for example,
			// 12345.67890 becomes 1234567890 and then 123456789. Any failure returns null.
			str = str.replace(".", "");
			if(str.length()>=10){
				str = str.substring(0, 9);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return str;
	}
	

}
