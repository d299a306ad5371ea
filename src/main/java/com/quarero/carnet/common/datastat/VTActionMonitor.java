/*
 * Builds pipe-separated records of car-unit usage events and passes each one to StatUtil.write
 * under folder "statVT3.0". One shared instance holds every column as a field. The device's own ID
 * fills vtId, and the phone's ID arrives later through setMobileId. Chip, solution provider and
 * manufacturer come from IdentifyManager once, during init. A location listener keeps the
 * coordinates current. Each recordActionMonitor call stamps the event and time before
 * constructAction joins the fields. Exception columns are filled only for the length of one record
 * and are cleared afterwards.
 */
package com.quarero.carnet.common.datastat;

import android.content.Context;
import android.os.Build;

import com.quarero.carnet.common.identify.IdentifyManager;
import com.quarero.carnet.common.location.ILocationResultListener;
import com.quarero.carnet.common.location.LocResult;
import com.quarero.carnet.common.location.LocationManager;
import com.quarero.carnet.common.util.DateUtil;

/**
 * 车机端行为监控 <br>
 * 使用说明：<br>
 * 1、初始化相关参数：初始化时默认设置是车机 <br>
 * 2、压入行为数据：调用压入数据方法<br>
 * 
 */
public class VTActionMonitor {
    public final static String FOLDER = "statVT3.0";
    private static VTActionMonitor mInstance;
    private String logType = ""; // 日志统计接口类别
    private String pid = ""; // 产品编号
    private String userId = ""; // 用户ID
    private String mobileId = ""; // 手机ID
    private String vtId = ""; // 车机ID
    private String isConnMt = ""; // 车机是否连接手机
    private String connectType = ""; // 连接手机的方式
    private String eventName = ""; // 事件名称
    private String eventContent = ""; // 事件内容
    private String longitude = ""; // 经度
    private String latitude = ""; // 纬度
    private String clientType = ""; // 客户端类型
    private String actionTime = ""; // 操作时间
    private String channelName = ""; // 渠道名称
    private String vtBrand = ""; // 车机品牌
    private String vtOS = ""; // 车机系统版本
    private String ShopName = ""; // 4S店名称
    private String vtVersion = ""; // 产品版本号
    private String vtStatus = ""; // 车机状态
    private String successflag = ""; // 成功标记
    private String exceptionCode = ""; // 异常代码
    private String exceptionMsg1 = ""; // 异常信息1
    private String exceptionMsg2 = ""; // 异常信息2

    /**
     * These three columns come after exceptionMsg2 at the end of each record.
     */
    private String icChip = ""; // 芯片
    private String SolutionProvider = ""; // 方案商
    private String VendorName = ""; // 厂商
    public Context mContext;
    StatUtil mStatUtil;

    public VTActionMonitor(Context context) {
        this.mContext = context;
        // StatUtil must exist before init, because initCommonProperties reads the device ID, brand
        // and version from it.
        mStatUtil = new StatUtil(mContext);
        init();
    }

    /**
     * 单例模式
     *
     * @param context
     */
    public static VTActionMonitor getInstance(Context context) {
        // The first caller's Context is kept; later calls ignore their argument.
        if (mInstance == null) {
            mInstance = new VTActionMonitor(context);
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
        LocationManager.getInstance(mContext).addLocListenerObserver(new ILocationResultListener() {
            @Override
            public void onResult(LocResult locResult) {

                // Until the first fix arrives, both coordinate columns stay empty strings.
                longitude = String.valueOf(locResult.getLon());// 经度
                latitude = String.valueOf(locResult.getLat());// 纬度
            }
        });

    }

    /**
     * 初始化公共属性
     */
    private void initCommonProperties() {
        logType = "AVNAction";
        pid = "60";

        // On the car unit the local device ID fills vtId, whereas MobileActionMonitor puts it in
        // mobileId.
        vtId = mStatUtil.getDeviceID(mContext);

        clientType = "ANDROIDVT";
        vtBrand = mStatUtil.getClientBrand();
        vtOS = String.valueOf(Build.VERSION.RELEASE);
        vtVersion = mStatUtil.getClientVersion();
        connectType = "WIFI";
        successflag = "1";

        channelName = "";
        // These values are read once; init is public, and each call to it re-reads them and also
        // registers one more location listener.
        IdentifyManager _identifyManager = new IdentifyManager(mContext);
        icChip = _identifyManager.getICChip();
        SolutionProvider = _identifyManager.getSolutionProvider();
        VendorName = _identifyManager.getManufacturer();
    }

    /***
     * 压入数据单元 只记录无异常的基本数据(无异常编码，无异常信息1)
     *
     * @param actionEvent
     *            车机行为事件
     */
    public void recordActionMonitor(VTActionEvent actionEvent) {

        // The column holds the enum constant's name, for example "NAVI_IN".
        this.eventName = actionEvent.toString();

        // 操作时间
        this.actionTime = DateUtil.getCurrentDateTime();

        // 是否连接手机
        if (!"1".equals(isConnMt)) {// 车机未连接
            // mobileId is wiped unless isConnMt is exactly "1", and it stays empty after
            // reconnecting until setMobileId is called again.
            mobileId = "";
        }

        // 记录统计数据
        mStatUtil.write(FOLDER, constructAction());
    }

    /***
     * 压入数据单元 记录异常数据(异常编码，异常信息1)
     *
     * @param actionEvent
     *            车机行为事件
     * @param _exceptionCode
     *            异常代码
     * @param _exceptionMsg1
     *            异常信息1
     */
    public void recordActionMonitor(VTActionEvent actionEvent, String _exceptionCode,
                                    String _exceptionMsg1) {

        // The exception fields are set only around the nested call and reset to empty afterwards,
        // so the next plain call writes empty exception columns.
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
     *            车机行为事件
     * @param _exceptionCode
     *            异常代码
     */
    public void recordActionMonitor(VTActionEvent actionEvent, String _exceptionCode) {

        // Delegates with an empty message, so exceptionMsg1 is "" in the written record.
        this.recordActionMonitor(actionEvent, _exceptionCode, "");
    }

    /**
     * 绑定手机ID
     *
     * @param mId
     *            手机ID
     */
    public void setMobileId(String mId) {
        // Rejects both null and the literal text "null", which keeps the previous ID; an empty
        // string still overwrites it.
        if ((mId != null) && (!"null".equals(mId))) {
            this.mobileId = mId;
        }
    }

    /**
     * 设置是否连接手机
     *
     * @param isConnMt
     *            是否连接手机(1代表是；0或null代表否)
     */
    public void setIsConnMt(String isConnMt) {
        // Stored as given, so null is written by StringBuffer.append as the text "null".
        this.isConnMt = isConnMt;
    }

    /**
     * 绑定4S店名称方法
     *
     * @param shopName
     *            4S店名称
     */

    public void setShopName(String shopName) {
        // Uses the same filter as setMobileId: null and "null" keep the previous shop name.
        if ((shopName != null) && (!"null".equals(shopName))) {
            this.ShopName = shopName;
        }

    }

    /**
     * 构造行为数据
     *
     * @return 行为数据
     */
    private String constructAction() {

        // Gives 26 columns joined by "|" with no trailing bar. Here isConnMt and connectType sit
        // right after the two IDs, unlike the phone record, where the connection columns come near
        // the end. Reordering any append shifts every later column.
        StringBuffer sb = new StringBuffer();

        sb.append(logType).append("|");// 日志统计接口类别
        sb.append(pid).append("|");// 产品编号
        sb.append(userId).append("|");// 用户ID
        sb.append(mobileId).append("|");// 手机ID
        sb.append(vtId).append("|");// 车机ID
        sb.append(isConnMt).append("|");// 车机是否连接手机 1是连接，0或null是未连接
        sb.append(connectType).append("|");// 连接手机的方式
        sb.append(eventName).append("|");// 事件名称
        sb.append(eventContent).append("|");// 事件内容
        sb.append(longitude).append("|");// 经度
        sb.append(latitude).append("|");// 纬度
        sb.append(clientType).append("|");// 客户端类型
        sb.append(actionTime).append("|");// 操作时间
        sb.append(channelName).append("|");// 渠道名称
        sb.append(vtBrand).append("|");// 车机品牌
        sb.append(vtOS).append("|");// 车机系统版本
        sb.append(ShopName).append("|");// 4S店名称
        sb.append(vtVersion).append("|");// 产品版本号
        sb.append(vtStatus).append("|");// 车机状态
        sb.append(successflag).append("|");// 成功标记
        sb.append(exceptionCode).append("|");// 异常代码
        sb.append(exceptionMsg1).append("|");// 异常信息1
        sb.append(exceptionMsg2).append("|");// 异常信息2
        sb.append(icChip).append("|");// 芯片
        sb.append(SolutionProvider).append("|"); // 方案商
        sb.append(VendorName);// 厂商
        return sb.toString();
    }


}
