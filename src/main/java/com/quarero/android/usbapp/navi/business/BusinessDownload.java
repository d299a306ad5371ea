/*
 * Fetches and parses the catalogue of downloadable map data and records which base files still
 * need downloading. updateDownloadData requests the catalogue asynchronously and reports through
 * the Handler given to setHandler: what 0 on failure, or what 1 with the response text on success.
 * setHandler must therefore come first. getLocalData reads the cached catalogue file and passes it
 * to getJsonToList, which builds ResPackages for the "map" and "base" package types. For base
 * packages, parsing also writes to the database: BaseDataModel rows for files not yet on disk, and
 * a DownloadModel summary through the DAOs.
 */
package com.quarero.android.usbapp.navi.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quarero.android.usbapp.navi.config.DownloadConfig;
import com.quarero.android.usbapp.navi.db.BaseDataDao;
import com.quarero.android.usbapp.navi.db.DownloadDao;
import com.quarero.android.usbapp.navi.db.model.BaseDataModel;
import com.quarero.android.usbapp.navi.db.model.DownloadModel;
import com.quarero.android.usbapp.navi.model.ResDownItems;
import com.quarero.android.usbapp.navi.model.ResPackages;
import com.quarero.android.usbapp.navi.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载地图数据获取相关业务类
 */
public class BusinessDownload {
	/**
	 * Receives the results of updateDownloadData. It is null until setHandler is called, and the
	 * callbacks would then throw.
	 */
	Handler mHandler;

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	private Context mContext;
	private SharedPreferences sp;
	HttpUtils mHttpUtils;
	BaseDataDao mBaseDataDao;
	DownloadDao mDownloadDao;

	public BusinessDownload(Context context) {
		this.mContext = context;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		mHttpUtils = new HttpUtils();
		mBaseDataDao = new BaseDataDao(context);
		mDownloadDao = new DownloadDao(context);
	}

	public void updateDownloadData() {
		// The request URL is fixed, and no part of it comes from callers.
		StringBuffer sb = new StringBuffer("http://mapbarhome.ellaza.com/app/?tp=128&mdn=nav_46_ec_tri");
		sb.append("&bc=QYFW");
		sb.append("&mc=QYFW");
		mHttpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure carries no payload, only what 0.
						mHandler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// obtainMessage ties the message to this handler; obj carries the raw
						// response body.
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = responseInfo.result;
						mHandler.sendMessage(msg);
					}
				});
	}

	public boolean isExistLocalData() {
		// The file name is appended directly, so LOCALPATH must end with a separator.
		File fData = new File(DownloadConfig.LOCALPATH + "data.wop");
		return fData.exists();
	}

	public long getLastTime() {
		// Returns 0 when nothing is stored under this key; this class never writes it.
		long last = sp.getLong("down_data_json_time_key", 0);
		return last;
	}

	/**
	 * 读取本地数据文件并解析为资源包列表
	 */
	public List<ResPackages> getLocalData() {
		// Returns null rather than an empty list when the file is missing (read throws, and the
		// exception is caught here) or when the top-level JSON does not parse. A
		// NumberFormatException from getJsonToList also lands here.
		List<ResPackages> data = null;
		try {
			String str = read(DownloadConfig.LOCALPATH + "data.wop");
			if (str != null) {
				JSONObject json = new JSONObject(str);
				data = getJsonToList(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public List<ResPackages> getJsonToList(JSONObject json) {
		List<ResPackages> data = new ArrayList<ResPackages>();
		try {
			// right_type is read as a string and parsed again as an array; each entry holds a
			// root_path and a packages array.
			String right_type = json.getString("right_type");
			JSONArray rt_array = new JSONArray(right_type);
			// base数据数据总大小
			int baseDataTotalSize = 0;
			ResPackages pk;
			for (int i = 0; i < rt_array.length(); i++) {
				JSONObject rt_json = rt_array.getJSONObject(i);
				String root_path = rt_json
						.getString("root_path");
				String packages = rt_json.getString("packages");
				JSONArray pk_array = new JSONArray(packages);
				for (int j = 0; j < pk_array.length(); j++) {
					JSONObject pk_json = pk_array.getJSONObject(j);
					String pname = pk_json.getString("name");
					String aliasname = pk_json
							.getString("aliasname");
					String datatype = pk_json
							.getString("datatype");
					String code = pk_json.getString("code");
					String downitems = pk_json
							.getString("downitems");
					// Packages of any other datatype are skipped entirely.
					if (MAP.equals(datatype) || BASE.equals(datatype)) {
						pk = new ResPackages();
						pk.setName(pname);
						pk.setAliasname(aliasname);
						pk.setDatatype(datatype);
						// Prefixes "1" to the code, so "05" becomes "105"; this value becomes the
						// DownloadModel's resource id.
						pk.setCode("1" + code);
						JSONArray di_array = new JSONArray(downitems);
						ResDownItems di;
						List<ResDownItems> dilist = new ArrayList<ResDownItems>();
						for (int h = 0; h < di_array.length(); h++) {
							JSONObject di_json = di_array.getJSONObject(h);
							String dname = di_json
									.getString("name");
							String url = di_json
									.getString("url");
							String len = di_json.getString("len");
							String ver = di_json.getString("ver");
							String local_path = di_json
									.getString("local_path");
							String md5 = di_json
									.getString("md5");
							if (BASE.equals(datatype)) {
								// Swaps the fixed prefix in local_path for LOCALPATH, then appends
								// the file name taken from the URL.
								String path = local_path.replace(
										"/mapbar/",
										DownloadConfig.LOCALPATH);
								String savePath = path
										+ Tools.getPathFileName(url);
								// Items whose resolved save path falls outside LOCALPATH, for
								// example through "..", are skipped and left out of the total
								// size.
								if (!isInsideLocalPath(savePath)) {
									continue;
								}
								// A non-numeric len throws NumberFormatException, which the
								// JSONException catch below does not catch.
								int totalSize = Integer.parseInt(len);
								baseDataTotalSize += totalSize;
								BaseDataModel basedata = new BaseDataModel();
								basedata.setName(dname);
								basedata.setTotalSize(totalSize);
								basedata.setDownloadSize(0);
                                basedata.setDownloadStatus(3);
								basedata.setUrl(root_path + url);
								basedata.setSavePath(savePath);
								// A name containing "zip" anywhere marks the item for unzipping.
								if(dname.contains("zip")){
									basedata.setIsUnzip(1);
								}else{
									basedata.setIsUnzip(0);
								}
								// A row is inserted only when the file is not already on disk;
								// every parse runs this check again.
								if (!isFileExsit(basedata.getSavePath())) {
									mBaseDataDao.insert(basedata);
								}
							} else if (MAP.equals(datatype)) {
								di = new ResDownItems();
								di.setName(dname);
								di.setUrl(root_path + url);
								di.setLen(len);
								di.setVer(ver);
								di.setLocal_path(local_path);
								di.setMd5(md5);
								dilist.add(di);
							}
						}
						if (BASE.equals(datatype)) {
							// 统计数据库中已下载文件总大小
							List<BaseDataModel> baseList = mBaseDataDao.find();
							// Sums the downloaded size of every row in the table, not just this
							// package's rows.
							int downsize = 0;
							for (BaseDataModel model : baseList) {
								downsize += model.getDownloadSize();
							}
							DownloadModel dm = new DownloadModel();
							// 资源包Id
							dm.setResId(pk.getCode());
							// 资源包名称
							dm.setName(aliasname);
							// 资源包所需空间大小
							dm.setSize(baseDataTotalSize);
							// 下载文件总大小
							dm.setDownloadsize(downsize);
							// 判断是否下载完成
							if (downsize < baseDataTotalSize) {
								// The package counts as incomplete while the recorded bytes are
								// below the total: 500 of 1000 takes this branch, and 1000 of 1000
								// takes the other.
								dm.setStatus(2);
								dm.setStatusType(1);
							} else {
								dm.setStatus(5);
								dm.setStatusType(2);
							}
							mDownloadDao.insertRes(dm);
						}
						// Base packages get an empty list, because only map items are collected
						// into dilist.
						pk.setDownitems(dilist);
						data.add(pk);
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error stops parsing but returns the packages built so far, and database
			// writes already made remain.
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 判断文件是否存在
	 */
	private boolean isFileExsit(String path) {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * 判断路径是否位于本地数据目录之内
	 */
	private static boolean isInsideLocalPath(String path) {
		try {
			// Canonical paths resolve ".." and symbolic links before the two paths are compared.
			String base = new File(DownloadConfig.LOCALPATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Adding the separator stops a sibling from matching: with base /a/data, the path
			// /a/data2/f fails because the prefix is /a/data/.
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	private JSONObject getJsonFromHttp() {
		StringBuffer sb = new StringBuffer("http://mapbarhome.ellaza.com/app/?tp=128&mdn=nav_46_ec_tri");
		sb.append("&bc=QYFW");
		sb.append("&mc=QYFW");
		Log.e("carnet", sb.toString());
		JSONObject result = null;
		// The request runs asynchronously and its callbacks only log, so the method returns the
		// null assigned above.
		mHttpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("carnet", responseInfo.result);
					}
				});
		return result;
	}

	/**
	 * 读取文件转为json数据
	 * 
	 * @throws Exception 文件不存在时抛出
	 */
	private static String read(String path) throws Exception {
		String json = null;
		File cache = new File(path);
		if (!cache.exists()) {
			// Thrown to the caller rather than caught here, so getLocalData sees a missing file as
			// an exception.
			throw new Exception("本地省份数据不存在，请重新下载省份数据");
		}
		try {
			// 先收集全部字节再解码，避免多字节字符被缓冲区边界截断
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			FileInputStream fis = new FileInputStream(path);
			int len;
			while (true) {
				if ((len = fis.read(buf)) == -1)
					break;
				bos.write(buf, 0, len);
			}
			fis.close();
			// Decodes with the platform default charset. Any other failure in this block is
			// printed, and null is returned.
			json = new String(bos.toByteArray());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 将json数据写入本地文本
	 */
	private static boolean write(JSONObject json, String path) {
		FileOutputStream out = null;
		boolean result = false;
		try {
			// Returns true without writing when json is null or external storage is not mounted;
			// it returns false only when the write itself fails.
			if (json != null) {
				String mPath = path;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String cache = json.toString();
					File cachefile = new File(mPath);
					try {
						// Parent directories are created only when the target file does not exist
						// yet.
						if (!cachefile.exists()) {
							String path_parent = cachefile.getParent();
							File file = new File(path_parent);
							if (!file.exists()) {
								file.mkdirs();
							}
						}
						// Passing false overwrites any existing content instead of appending.
						out = new FileOutputStream(cachefile, false);
						out.write(cache.getBytes());
						result = true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							out.flush();
							out.close();
						} catch (Exception e) {
						}
					}
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Datatype values are matched exactly and case-sensitively against these constants.
	 */
	private static final String MAP = "map";
	private static final String BASE = "base";
}
