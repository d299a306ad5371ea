/*
 * Builds pipe-separated records of phone-side usage events and passes each one to StatUtil.write
 * under folder "stat3.0". One shared instance holds every column as a field. Device and client
 * values are filled once at construction, and a location listener keeps the coordinates current.
 * Setters bind the user, car-unit and connection values. Each recordActionMonitor call stamps the
 * event, time and network fields before constructAction joins them. Exception fields are set only
 * for the length of one record and are then cleared, so they never carry into the next event.
 */
package com.quarero.carnet.common.datastat;

import android.content.Context;
import android.os.Build;

import com.quarero.carnet.common.location.ILocationResultListener;
import com.quarero.carnet.common.location.LocResult;
import com.quarero.carnet.common.location.LocationManager;
import com.quarero.carnet.common.util.DateUtil;
import com.quarero.carnet.common.util.NetworkUtil;

public class MobileActionMonitor {
	public final static String FOLDER = "stat3.0";
	/**
	 * 1024 * 1024 = 1048576 bytes.
	 */
	public final static int MaxLength = 1024 * 1024;// 行为统计文件 最大1M
	private static MobileActionMonitor mInstance;
	private String logType = ""; // 日志统计接口类别
	private String pid = ""; // 产品编号
	private String userId = ""; // 用户ID
	private String mobileId = ""; // 手机ID
	private String vtId = ""; // 车机ID
	private String eventName = ""; // 事件名称
	private String eventContent = ""; // 事件内容
	private String longitude = ""; // 经度
	private String latitude = ""; // 纬度
	private String clientType = ""; // 客户端类型
	private String actionTime = ""; // 操作时间
	private String isConnNet = ""; // 是否联网
	private String clientBrand = ""; // 手机品牌
	private String clientOS = ""; // 手机系统版本
	private String clientOper = ""; // 手机运营商
	private String clientNetworks = ""; // 手机网络
	private String clientVersion = ""; // 产品版本号
	private String successflag = ""; // 成功标记
	private String isConnVt = ""; // 手机是否连接车机
	private String connectType = ""; // 连接车机的方式
	private String subAppStatus = ""; // 插件程序APP状态
	private String userName = ""; // 用户名
	private String exceptionCode = ""; // 异常代码
	private String exceptionMsg1 = ""; // 异常信息1
	private String exceptionMsg2 = ""; // 异常信息2

	public Context mContext;

	StatUtil mStatUtil;

	public MobileActionMonitor(Context context) {
		this.mContext = context;
		// StatUtil must exist before init, because initCommonProperties reads the device ID,
		// brand, operator and version from it.
		mStatUtil = new StatUtil(mContext);// 重上下文实例化StatUtil类
		init();
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 */
	public static MobileActionMonitor getInstance(Context context) {
		// The first caller's Context is kept for the life of the instance; later calls ignore
		// their argument.
		if (mInstance == null) {
			mInstance = new MobileActionMonitor(context);
		}

		return mInstance;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// 初始化公共属性
		initCommonProperties();

		// 绑定经纬度监听回调
		LocationManager.getInstance(mContext).addLocListenerObserver(
				new ILocationResultListener() {

					@Override
					public void onResult(LocResult locResult) {
						// Holds the latest reported fix; until the first fix arrives, both columns
						// are empty strings.
						longitude = String.valueOf(locResult.getLon());
						latitude = String.valueOf(locResult.getLat());
					}

				});

	}

	/**
	 * 初始化公共属性
	 */
	private void initCommonProperties() {
		logType = "MobileAction";
		pid = "60";
		mobileId = mStatUtil.getDeviceID(mContext);
		clientType = "ANDROID";
		clientBrand = mStatUtil.getClientBrand();
		clientOS = String.valueOf(Build.VERSION.RELEASE);
		clientOper = mStatUtil.getClientOper();
		clientVersion = mStatUtil.getClientVersion();
		connectType = "WIFI";
		successflag = "1";
	}

	/***
	 * 压入数据单元 只记录无异常的基本数据(无异常编码，无异常信息1)
	 * 
	 * @param actionEvent
	 *            手机行为事件
	 * 
	 */
	public void recordActionMonitor(MobileActionEvent actionEvent) {
		// The column holds the enum constant's name, for example "APP_LAUNCH".
		this.eventName = actionEvent.toString();
		// 操作时间
		this.actionTime = DateUtil.getCurrentDateTime();
		// 是否联网
		this.isConnNet = NetworkUtil.isNetworkAvailable(mContext) ? "0" : "1";
		// 手机网络
		this.clientNetworks = NetworkUtil.getNetType(mContext);
		
		// vtId is wiped unless isConnVt is exactly "1", and it stays empty after reconnecting
		// until setVtId is called again.
		if (!"1".equals(isConnVt)) {// 车机未连接
			vtId = "";
		}
		mStatUtil.write(FOLDER, constructAction());
	}

	/***
	 * 压入数据单元 记录异常数据(异常编码，异常信息1)
	 * 
	 * @param actionEvent
	 *            手机行为事件
	 * @param _exceptionCode
	 *            异常代码
	 * @param _exceptionMsg1
	 *            异常信息1
	 */
	public void recordActionMonitor(MobileActionEvent actionEvent,
			String _exceptionCode, String _exceptionMsg1) {

		// The exception fields are set only around the nested call and reset to empty afterwards,
		// so a later plain call writes empty exception columns.
		this.exceptionCode = _exceptionCode;
		this.exceptionMsg1 = _exceptionMsg1;

		this.recordActionMonitor(actionEvent);

		this.exceptionCode = "";
		this.exceptionMsg1 = "";

	}

	/***
	 * 压入数据单元 记录异常数据(异常编码，无异常信息1)
	 * 
	 * @param actionEvent
	 *            手机行为事件
	 * @param _exceptionCode
	 *            异常代码
	 */
	public void recordActionMonitor(MobileActionEvent actionEvent,
			String _exceptionCode) {

		// Delegates with an empty message, so exceptionMsg1 is "" in the written record.
		this.recordActionMonitor(actionEvent, _exceptionCode, "");
	}

	/**
	 * 绑定车机ID
	 * 
	 * @param vtId
	 *            车机ID
	 */
	public void setVtId(String vtId) {
		// Null keeps the previous value, while an empty string still overwrites it.
		if (vtId != null) {
			this.vtId = vtId;
		}
	}

	/**
	 * 绑定用户ID
	 * 
	 * @param userId
	 *            用户ID
	 */
	public void setUserId(String userId) {
		if (userId != null) {
			this.userId = userId;
		}
	}

	/**
	 * 绑定用户名称
	 * 
	 * @param userName
	 *            用户名
	 */
	public void setUserName(String userName) {

		if (userName != null) {
			this.userName = userName;
		}
	}

	/**
	 * 设置是否连接车机
	 * 
	 * @param isConnVt
	 *            是否连接车机(1代表是；0或null代表否)
	 */
	public void setIsConnVt(String isConnVt) {
		// Unlike the other setters this stores null as given, and StringBuffer.append then writes
		// the text "null" into that column.
		this.isConnVt = isConnVt;
	}

	/**
	 * 构造行为数据
	 * 
	 * @return 行为数据
	 */
	private String constructAction() {
		// Gives 25 columns joined by "|" with no trailing bar, so with every field empty the line
		// is 24 bars. Column order defines the record layout, so inserting or moving an append
		// shifts every later column.
		StringBuffer sb = new StringBuffer();
		sb.append(logType).append("|");// 日志统计接口类别
		sb.append(pid).append("|");// 产品编号
		sb.append(userId).append("|");// 用户ID
		sb.append(mobileId).append("|");// 手机ID
		sb.append(vtId).append("|");// 车机ID
		sb.append(eventName).append("|");// 事件名称
		sb.append(eventContent).append("|");// 事件内容
		sb.append(longitude).append("|");// 经度
		sb.append(latitude).append("|");// 纬度
		sb.append(clientType).append("|");// 客户端类型
		sb.append(actionTime).append("|");// 操作时间
		sb.append(isConnNet).append("|");// 是否联网
		sb.append(clientBrand).append("|");// 手机品牌
		sb.append(clientOS).append("|");// 手机系统版本
		sb.append(clientOper).append("|");// 手机运营商
		sb.append(clientNetworks).append("|");// 手机网络
		sb.append(clientVersion).append("|");// 产品版本号
		sb.append(successflag).append("|");// 成功标记
		sb.append(isConnVt).append("|");// 手机是否连接车机
		sb.append(connectType).append("|");// 连接车机的方式
		sb.append(subAppStatus).append("|");// 插件程序APP状态
		sb.append(userName).append("|");// 用户名
		sb.append(exceptionCode).append("|");// 异常代码
		sb.append(exceptionMsg1).append("|");// 异常信息1
		sb.append(exceptionMsg2);// 异常信息2

		return sb.toString();
	}


}
