/*
 * Exposes license checking and data-permission queries from a native library through a lazily
 * created singleton whose public methods forward to private static native methods. Most of these
 * methods first check the static mInited flag and, when it is false, skip the native call and
 * return a fallback such as false, null, an empty string, 8 or 9. enable and isEnabled call native
 * code without that check. init and cleanup always throw a RuntimeException. Nested types hold
 * integer error codes, bit flags for skipping checks, a callback for asynchronous results, and a
 * wrapper for a data-version limit.
 */
package com.ellaza.mapdal;

import android.text.TextUtils;

public class Auth
{	
	/**
	 * Callback handed to native code by setListener; SUCC and FAILED give the values 0 and 1 for
	 * the type argument of onCompletion.
	 */
	public interface Listener{
		static final int SUCC = 0; //授权成功
		static final int FAILED = 1;

		/**
		* @param type 分类为
		* 				0: 授权成功
		* 				1: 网络连接执行失败等其他情况
		* (2&& AuthError.licenseFormatError): 授权文件格式错
		* @param errorCode
		*/
		void onCompletion(int type,
				int errorCode);
	}

	/**
	 * Integer result codes; when uninitialized, getDataPermissionState and getDataInfo fall back
	 * to 8, which is noPermission here, and checkLicense falls back to 9, which is otherError.
	 */
	public class Error{
		public static final int none = 0;
		public static final int deviceIdReaderError = 1;
		public static final int licenseIoError = 2;
		public static final int licenseFormatError = 3;
		public static final int licenseMissing = 4;
		public static final int licenseIncompatible = 5;
		public static final int licenseDeviceIdMismatch = 6;
		public static final int expired = 7;
		public static final int noPermission = 8;
		public static final int otherError = 9;
		public static final int dataVersionLimit = 10;
		public static final int datatimeMismatch = 11;
	}

	/**
	 * Bit flags for enable and isEnabled that can be OR-ed together; all is 0x01 | 0x02 | 0x04 =
	 * 0x07.
	 */
	public class AuthDisable {
		public static final int none = 0;
		public static final int skipDeviceId = 0x01;
		public static final int skipAppName = 0x02;
		public static final int other = 0x04;
		public static final int all = 0x07;
	}

	/**
	 * Result of getLimitations, holding the data version that the native call filled in.
	 */
	public class Limitations {
		public NaviDataVersion version;

		Limitations(NaviDataVersion version) {
			this.version = version;
		}
	};

	private static final String TAG = "[Auth]";
	private static boolean mInited = false;
	private static Auth mInstance = null;
	/**
	 * Builds the instance on the first call and returns that same instance on later calls.
	 */
	public static Auth getInstance() {
		if( null == mInstance ) {
			mInstance = new Auth();
		}
		return mInstance;
	}

	private Auth() {}

	public int init(final String productName, String key) throws Exception {
		throw new RuntimeException("It's not supported in this mode!");
	}

	public void cleanup() {
		throw new RuntimeException("It's not supported in this mode!");
	}

	/**
	 * Returns true only if every id splits on "-" into exactly three parts of lengths 6, 2 and 6;
	 * for example "ABCDEF-12-345678" passes, while "ABC-12-345678" fails on the first part; an
	 * empty array yields true because the loop never runs.
	 */
	private boolean checkSDCardIdUniformity(String[] ids)
	{
		boolean bAlright = false;

		for (int i = 0; i < ids.length; ++i) {
			String[] subs = ids[i].split("-");
			if (subs.length != 3 || 
				subs[0].length() != 6 || 
				subs[1].length() != 2 ||
				subs[2].length() != 6
				) {
				// Any single malformed id ends the scan at once with false.
				return bAlright;
			}
		}

		bAlright = true;
		return bAlright;
	}

	/**
	 * 设置授权回调监听接口.
	 * <p/>
	 * <p>
	 * 接口有一个参数error,错误码和略码定义见{@code errors} 当有若干个错误时,会依次发生,例如：存在数据版本限制时: 1.
	 * 收到{@code ERROR_NONE}消息, 2.
	 * 收到{@code ERROR_DATA_VERSION_LIMIT},可能还是会收到{@code ERROR_DATETIME_MISTMATCH}.
	 * 
	 * @param listener
	 */
	public void setListener(Listener listener) {
		if( mInited ) nativeSetListener(listener);
	}

	/**
	 * 强制连网更新授权文件。
	 * <p/>
	 * <p>
	 * 调用该方法后，授权模块会开始尝试连接服务器下载新的授权文件并检查授权， 之后将按照整理过的结果以异步消息的方式通知各类监听者。
	 * 该调用非阻塞。
	 */
	public void updateLicense() {
		if( mInited ) nativeUpdateLicense();
	}

	public void updateLicenseWithParamString(String paramString) {
		if( mInited ) nativeUpdateLicenseWithParamString(paramString);
	}


	/**
	 * 设置更新授权文件的基准URL。. 可用于更换或关闭授权服务器。
	 * 
	 * @param serverUrlBase
	 *            新的服务URL地址，若为{@code null}则表示关闭自动更新授权功能。
	 * @see {@code enable}
	 */
	public void setServerUrlBase(String serverUrlBase) {
		if( mInited ) nativeSetServerUrlBase(serverUrlBase);
	}
    
	/**
	 * 判断数据可用性。
	 * 
	 * @param dataName
	 *            数据名称.
	 * @return 可用
	 */
	public boolean dataIsAvailable(String dataName) {
		return (mInited ? nativeDataIsAvailable(dataName) : false);
	}

	/**
	 * 取得数据的权限状态
	 * 
	 * @param dataName
	 *            数据名称
	 * @return 获取数据权限状态值，获取数据失败{@code= 8}
	 */
	public int getDataPermissionState(String dataName) {
		// The fallback 8 equals Error.noPermission, so an uninitialized instance reports that no
		// permission exists.
		return (mInited ? nativeGetDataPermissionState(dataName) : 8);
	}

	/**
	 * 取得指定数据的信息
	 * 
	 * @param dataName
	 *            传入的数据名称 
	 * @param dataInfo
	 *            产品名称,数据名称,以及 所在产品中的 id
	 * @return 获取数据信息的状态结果值，获取数据失败{@code=8}
	 *
	 * */
	public int getDataInfo(String dataName, DataInfo dataInfo) {
		return (mInited ? nativeGetDataInfo(dataName, dataInfo) : 8);
	}
	
	/**
	 * 取得全部数据的信息
	 * 
	 * @return 返回所有数据的信息的数组
	 */
	public DataInfo[] getAllDataInfo() {
		return (mInited ? nativeGetAllDataInfo() : null);
	}

	/**
	 * 进行授权检查。
	 * 
	 * @return 客户或序列号错误 <br>
	 *         需要更强的授权
	 */
	public int checkLicense() {
		// The fallback 9 equals Error.otherError.
		return (mInited ? nativeCheckLicense() : 9);
	}

	/**
	 * 设置授权认证文件路径。
	 * 
	 * @param path
	 *            授权文件的全路径名
	 * @return 设置结果
	 */
	public boolean setLicenseFilePath(String path) {
		return (mInited ? nativeSetLicenseFilePath(path) : false);
	}

	/**
	 * 获取授权文件更新时间。
	 * 
	 * @return 以"yyyymmddThhmmss"为格式的时间字符串, {@code}表示得不到该信息.
	 */
	public String getLicenseUpdateTime() {
		String result = (mInited ? nativeGetLicenseUpdateTIme() : "");
		// Turns a null or empty native result into "", so callers never receive null.
		return (TextUtils.isEmpty(result) ? "" : result);
	}

	/**
	 * 禁用／启用某项授权项目.
	 * 
	 * @param flags
	 *            指定禁用项目, 预定义有 <br>
	 *            {@code AuthDisable.skipDeviceId}: 跳过设备ID检查 <br>
	 *            {@code AuthDisable.skipAppName}: 跳过应用程序包名检查. <br>
	 *            {@code AuthDisable.other}: 跳过其他所有项目. <br>
	 *            {@code 0}: 启用所有项目,系统默认选项.
	 */
	public void enable(int flags) {
		// Unlike most methods here, this one has no mInited guard, so the native method runs even
		// before initialization.
		nativeEnable(flags);
	}

	/**
	 * 查询禁用／启用某项授权项目.和enable对应
	 * 
	 * @return 返回当前禁用的授权项目的整型值.<br/>
	 *         <ul>
	 *         <li>0x01: 跳过设备ID检查</li>
	 *         <li>0x02: 跳过应用程序包名检查.</li>
	 *         <li>0x04: 跳过其他所有项目.</li>
	 *         <li>0: 启用所有项目,系统默认选项.</li>
	 *         </ul>
	 */
	public int isEnabled() {
		return nativeIsEnabled();
	}

	public Limitations getLimitations() {
		if( mInited ) {
			NaviDataVersion 
				nativeNaviDataVersion = new NaviDataVersion(null, 0, 0, 0);
			if( nativeGetLimitDataVersion(nativeNaviDataVersion) ){
				return new Limitations(nativeNaviDataVersion);
			}
		}
		// Null covers both the uninitialized case and a native result of false.
		return null;
	}

	private static native int nativeInit(String productName, int key, String keyString);
	private static native void nativeCleanup();

	// Errors
	private static native int nativeCheckLicense();
	private static native boolean nativeSetLicenseFilePath(String path);
	private static native void nativeSetListener(Auth.Listener listener);
	private static native String nativeGetLicenseUpdateTIme();
	private static native void nativeEnable(int flags);
	private static native int nativeIsEnabled();

	// Products
	private static native boolean nativeDataIsAvailable(String dataName);
	private static native int nativeGetDataPermissionState(String productName);
	private static native int nativeGetDataInfo(String dataName, DataInfo dataInfo);
	private static native DataInfo[] nativeGetAllDataInfo();
	private static native boolean nativeGetLimitDataVersion(NaviDataVersion 
			version);

	// Update
	private static native void nativeUpdateLicense();
	private static native void nativeUpdateLicenseWithParamString(String paramString);
	private static native void nativeSetServerUrlBase(String name);
}
