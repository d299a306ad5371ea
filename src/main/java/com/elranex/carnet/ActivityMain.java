/*
 * Main tabbed screen: it hosts four child activities in a TabHost and keeps a row of radio buttons
 * in step with the selected tab. onCreate starts the background services, HTTP handler singletons,
 * location and action statistics, the map environment and push setup. It also runs the phone app's
 * upgrade flow: UpgradeManager holds the persisted package records, the HttpCheckUpgradeInfo
 * observer fills them from the server, a dialog lets the user queue a download, and
 * CompleteReceiver opens the system installer when the DownloadManager finishes. A separate
 * receiver stores mirror-device JSON from broadcasts into preferences. onDestroy undoes the
 * registrations, stops services and ends the process.
 */
package com.elranex.carnet;

import android.app.DownloadManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.business.BusinessMapMain;
import com.quarero.android.usbapp.navi.manager.NaviFavHttpHandler;
import com.quarero.android.usbapp.navi.manager.NaviHistoryHttpHandler;
import com.quarero.android.usbapp.navi.manager.NaviHttpHandler;
import com.quarero.android.usbapp.navi.manager.OfflineMapListHttpHandler;
import com.quarero.carnet.common.datastat.ActionDataUpload;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.location.ILocationResultListener;
import com.quarero.carnet.common.location.LocResult;
import com.quarero.carnet.common.location.LocationManager;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.NetworkUtil;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.quarero.carnet.common.util.WifiUtils;
import com.quarero.carnet.common.view.BadgeView;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.config.Constants;
import com.elranex.carnet.dialog.BaseDialog;
import com.elranex.carnet.fastdail.FastdailHttpHandler;
import com.elranex.carnet.fx.FragmentMine;
import com.elranex.carnet.find.model.UpgradeInfo;
import com.elranex.carnet.find.model.UpgradeInfoList;
import com.elranex.carnet.heartbeat.HeartbeatHttpHandler;
import com.elranex.carnet.heartbeat.IConnectVTListener;
import com.elranex.carnet.http.HttpCheckUpgradeInfo;
import com.elranex.carnet.http.HttpGetProfile;
import com.elranex.carnet.mirror.HttpMirrorGetProfile;
import com.elranex.carnet.modle.ConnectStatus;
import com.elranex.carnet.notification.BaseEvent;
import com.elranex.carnet.notification.NotifyManager;
import com.elranex.carnet.player.HttpHandler;
import com.elranex.carnet.service.GuardService;
import com.elranex.carnet.service.WifiService;
import com.elranex.carnet.upgrade.UpgradeManager;
import com.elranex.carnet.upgrade.model.ApkInfo;
import com.elranex.carnet.user.UserManager;
import com.elranex.carnet.vt.http.VtSynchronousHttpHandler;
import com.elranex.carnet.vt.modle.VtSyncInfo;
import com.elranex.carnet.wifisdk.interf.ICreateWifiApListener;
import com.elranex.carnet.wifisdk.manager.WifiApManager;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class ActivityMain extends TabActivity implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * These radio buttons act as the tab bar; every check change goes through onCheckedChanged and
     * then switchState, which selects the matching TabHost tab.
     */
    private RadioButton rbHome;
    private RadioButton rbNavi;
    private RadioButton rbFind;
    private RadioButton rbMine;

    /**
     * Red-dot indicators: bvFind is hidden once the find tab is opened, and bvMine is shown or
     * hidden by checkNewMessage and hidden again when the mine tab is opened.
     */
    private BadgeView bvFind;
    private ImageView bvMine;



    /**
     * Taken from TabActivity.getTabHost() in initTabHost; switchState selects its tabs by tag.
     */
    private TabHost tabHost;
    private AdManager adManager;
    private Intent homeIntent;
    private Intent naviIntent;
    private Intent findIntent;
    private Intent mineIntent;
    /**
     * Built in onCreate with mHandler, and initNativeEnvironment runs immediately afterwards.
     */
    public BusinessMapMain mBusinessMapMain;




    private long mExitTime;
    /**
     * Set by openAp when Wi-Fi was already enabled before the hotspot was created; onDestroy reads
     * it to turn Wi-Fi back on.
     */
    private boolean isWifiOpen = false;
    /** 乐眼数据广播 */
    public static final String REARVIEWMIRROR_ACTION = "com.quarero.carnet.leneye.data";
    RearviewMirrorBroadcastReceiver mRearviewMirrorBroadcastReceiver;
    /** 当前的tab状态 */
    int mState;

    /**
     * Passed to BusinessMapMain; handleMessage only defers to the base class, so messages sent
     * here get no handling of their own, while posted Runnables still run on the main thread.
     */
    public Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    	}
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // mContext must be set before the init calls below, because initProxy, initActionStat and
        // the receivers read it.
        mContext = this;
        initTabHost();
        initView();
        // bindData runs before initEvents, so mUpgradeManager exists by the time the download and
        // upgrade receivers can fire.
        bindData();
        initEvents();
        initHttpService();
        initActionStat();
        registerRearviewMirrorBroadcastReceiver();
        // The launch event is recorded on a new background thread rather than on the main thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                MobileActionMonitor.getInstance(mContext).recordActionMonitor(MobileActionEvent.APP_LAUNCH);
            }
        }.start();
        //初始化地图
        mBusinessMapMain = new BusinessMapMain(ActivityMain.this, mHandler);
        mBusinessMapMain.initNativeEnvironment();
        //云图数据更新 开始本地离线云图
        OfflineMapListHttpHandler.getInstance(this);
        //开启个推
        initPush();
        // checkNewMessage reads adManager, so the manager has to be created before that call.
        adManager=new AdManager(this);

        checkNewMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        bvFind = (BadgeView) findViewById(R.id.id_badge_find);
        bvMine = (ImageView) findViewById(R.id.id_badge_mine);

    }

    /**
     * 初始化TabHost
     */
    public void initTabHost() {
        // Each tab's content is an Intent, so TabHost starts ActivityHome, ActivityMapMain,
        // ActivityFind and ActivityMine as embedded child activities.
        homeIntent = new Intent(this, ActivityHome.class);
        naviIntent = new Intent(this,ActivityMapMain.class);
        findIntent = new Intent(this, ActivityFind.class);
        mineIntent = new Intent(this,ActivityMine.class);


        rbHome = (RadioButton) findViewById(R.id.rbHome);
        rbNavi = (RadioButton) findViewById(R.id.rbNavi);
        rbFind = (RadioButton) findViewById(R.id.rbFind);
        rbMine = (RadioButton) findViewById(R.id.rbMine);

        tabHost = getTabHost();

        // switchState selects tabs by these tag strings, so renaming a tag here means changing the
        // matching case there too.
        tabHost.addTab(tabHost.newTabSpec("first").setIndicator("first").setContent(homeIntent));
        tabHost.addTab(tabHost.newTabSpec("second").setIndicator("second").setContent(naviIntent));
        tabHost.addTab(tabHost.newTabSpec("third").setIndicator("third").setContent(findIntent));
        tabHost.addTab(tabHost.newTabSpec("fourth").setIndicator("fourth").setContent(mineIntent));


        // All four buttons share this activity as listener, so onCheckedChanged tells them apart
        // by view id.
        rbHome.setOnCheckedChangeListener(this);
        rbNavi.setOnCheckedChangeListener(this);
        rbFind.setOnCheckedChangeListener(this);
        rbMine.setOnCheckedChangeListener(this);
    }

    /**
     * 初始化个推
     */
    private void initPush(){
        // sdk initializing
        Log.d("GetuiSdkDemo","initializing sdk...");
        // The push SDK is given the application context, not the activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    /**
     *
     * 事件描述： 状态切换
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Only a button becoming checked is handled; the setChecked(false) calls in switchState
    	// fire this method with isChecked false and are ignored. Home maps to 0, navi to 1, find
    	// to 2 and mine to 3.
    	if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rbHome:
                    switchState(0);
                    break;
                case R.id.rbNavi:
                    switchState(1);
                    break;

                case R.id.rbFind:
                    switchState(2);
                    break;
                case R.id.rbMine:
                    switchState(3);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Callback for the buttons of the dialog built in popUpgradeInfo. For which 0 it only
        // reloads the latest info, marks the mobile package as not new and closes the dialog; for
        // which 1 it also queues the package for download.
        if(which == 0)
        {
            mUpgradeManager.loadLastInfo();
            mUpgradeManager.changeMobileToOld();
            mUpgradeDialog.dismiss();
        }
        else if(which == 1)
        {
            // Reloads the persisted download list and latest list before asking which mobile
            // package still needs downloading.
            mUpgradeManager.loadDownloadInfo();
            mUpgradeManager.loadLastInfo();
            mUpgradeManager.changeMobileToOld();
            ApkInfo info = mUpgradeManager.getMobleNeedDownloadInfo();
            // With no downloadable package it only shows a toast; otherwise it shows a toast and
            // hands the ApkInfo to addDownloadInfo.
            if(info == null)
            {
                Toast.makeText(this, "没有找到可下载内容", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, "新版本已经加入下载队列", Toast.LENGTH_LONG).show();
                mUpgradeManager.addDownloadInfo(info);
            }
            mUpgradeDialog.dismiss();
        }
    }

    /**
     * 切换tab状态
     * @param state
     */
    private void switchState(int state) {
        // Guards against re-entry. rbX.setChecked(true) below calls onCheckedChanged again, which
        // calls switchState with the same state and returns here because mState was already
        // updated. Since mState starts at 0, checking home while already on home does nothing.
        if (mState != state) {
            mState = state;

            // All four buttons are cleared and then one is checked, so exactly one stays checked
            // even though they are wired by hand instead of through a RadioGroup.
            rbHome.setChecked(false);
            rbNavi.setChecked(false);
            rbFind.setChecked(false);
            rbMine.setChecked(false);
            switch (mState){
                case 0:
                    rbHome.setChecked(true);
                    tabHost.setCurrentTabByTag("first");
                    break;
                case 1:
                    rbNavi.setChecked(true);
                    tabHost.setCurrentTabByTag("second");
                    break;
                case 2:
                    // Opening the find tab hides its badge.
                    bvFind.setVisibility(View.INVISIBLE);
                    rbFind.setChecked(true);
                    tabHost.setCurrentTabByTag("third");
                    break;
                case 3:
                    // Opening the mine tab hides its dot and sets the home click status to 0.
                    // checkNewMessage shows the dot only when that status is 1, so after a visit
                    // the dot stays hidden until something sets the status back to 1.
                    bvMine.setVisibility(View.INVISIBLE);
                    rbMine.setChecked(true);
                    tabHost.setCurrentTabByTag("fourth");
                    //我的界面有消息圆点  在主页面有效
                    NotifyManager.setHomeClickStatus(mContext,0);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the action_home view is handled: it records a WEB_IN event and opens a fixed web
        // page through an ACTION_VIEW intent.
        switch (v.getId()) {
            case R.id.action_home:
                MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.WEB_IN);

                Uri uri = Uri.parse("http://m.vendor-portal.example/");
                Intent it = new Intent("android.intent.action.VIEW", uri);
                startActivity(it);
                break;
            default:
                break;
        }
    }



    /**
     * Two receivers are registered. The first uses LocalBroadcastManager, so only in-process
     * broadcasts of the download-manager and refresh-upgrade actions reach it. The second is a
     * system receiver for DownloadManager completion. Both are unregistered in onDestroy.
     */
    protected void initEvents() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DOWNLOAD_MANAGER);
        intentFilter.addAction(ACTION_REFRESH_UPGRADE);
        mExternalChangeReceiver = new ExternalChangeReceiver();
        mLocalBroadcastManager.registerReceiver(mExternalChangeReceiver, intentFilter);

        mCompleteReceiver = new CompleteReceiver();
        registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //注册后台推送事件　------
        EventBus.getDefault().register(this);
    }
    /**
     * Creates UpgradeManager around the system DownloadManager and the current versionName, then
     * checks the persisted records. A flagged new mobile version opens the upgrade dialog, and a
     * flagged finished mobile download is handed to the installer.
     */
    protected void bindData() {
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        mUpgradeManager = new UpgradeManager(mDownloadManager);
        mUpgradeManager.setCurVersion(getVersion());
        mUpgradeManager.checkDownloadInfo();
        mUpgradeManager.checkDownloadMobilePackageInfo();
        boolean b = mUpgradeManager.getMobileNewFlag();
        if (b)
            popUpgradeInfo();
        if (mUpgradeManager.getMobileDownloadNewFlag()) {
            ApkInfo info = mUpgradeManager.getDownloadMobilePackageInfo();
            // Only a record in the Downloaded state is acted on; for these records getDownloadUrl
            // is read as a local file path.
            if (info != null && info.getState() == ApkInfo.State.Downloaded) {
                String filePath = info.getDownloadUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(filePath);
                // All of the checks must pass: a zero-length, missing or non-regular file skips
                // the installer and goes to the else branch.
                if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
                    intent.setDataAndType(Uri.parse("file://" + filePath),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    mUpgradeManager.changeMobileDownloadToOld();
                } else {
                    // A record whose file is missing or empty is removed rather than offered
                    // again.
                    mUpgradeManager.removeMobileDownloadInfo();
                }
            }
        }
        HttpGetProfile.getInstance(this);
        HttpMirrorGetProfile.getInstance(this);
        // The observer registered here receives server upgrade responses through
        // mCheckUpgradeObserver; onDestroy removes it again.
        mCheckUpgrade = HttpCheckUpgradeInfo.getInstance(this);
        mCheckUpgrade.addObserver(mCheckUpgradeObserver);

    }

    /**
     * EventBus delivers events to onEventMainThread on the main thread, so the badge can be
     * changed directly. Only events whose ACTION is "notify" refresh it.
     */
    public void onEventMainThread(BaseEvent ev) {
        if(ev.ACTION.equals("notify")){
            checkNewMessage();
        }
    }

    /**
     * 检查消息中心是否有未读消息
     */
    private void checkNewMessage(){
        // The dot shows only when there is an unread message and the home click status is 1. An
        // unread message with status 0 (after a visit to the mine tab) keeps it hidden, and no
        // unread message hides it whatever the status.
        boolean hasNew=adManager.hasUnreadMessage();
        if(hasNew){
            if(NotifyManager.getHomeClickStatus(mContext)==1){
                bvMine.setVisibility(View.VISIBLE);
            }else{
                bvMine.setVisibility(View.INVISIBLE);
            }
        }else{
            bvMine.setVisibility(View.INVISIBLE);
        }
    }


    private BroadcastReceiver mExternalChangeReceiver;

    /**
     * Local broadcasts with this action carry a TYPE_DOWNLOAD_MANAGER extra whose value chooses
     * between queuing the new version and cancelling its download.
     */
    public static final String ACTION_DOWNLOAD_MANAGER = "action_download_manager";

    public static final String TYPE_DOWNLOAD_MANAGER = "type_download_manager";
    public static final String TYPE_DOWNLOAD_MANAGER_DOWNLOAD_NEWVERSION = "type_download_new";
    public static final String TYPE_DOWNLOAD_MANAGER_DOWNLOAD_CANCEL = "type_download_cancel";
    private CompleteReceiver mCompleteReceiver;
    /**
     * Local broadcast that marks the mobile upgrade as seen and tells FragmentMine there is no new
     * version.
     */
    public static final String ACTION_REFRESH_UPGRADE = "action_refresh_upgrade";
    private LocalBroadcastManager mLocalBroadcastManager;
    Context mContext;
    private UpgradeManager mUpgradeManager;
    private DownloadManager mDownloadManager;
    /**
     * Replaced on each popUpgradeInfo call, and the previous dialog is dismissed first, so at most
     * one upgrade dialog is showing.
     */
    BaseDialog mUpgradeDialog;

    /**
     * Back presses counted for the press-again-to-exit rule; a Timer resets it to 0 three seconds
     * after the first press.
     */
    int keyBackClickCount = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the key-up of Back is intercepted; the key-down and every other key pass to the
        // default dispatch.
        if(event.getKeyCode()== KeyEvent.KEYCODE_BACK&& event.getAction()==KeyEvent.ACTION_UP) {
            // On the navi tab, while the map is not at its top level, Back goes to the child
            // activity so the map can step back instead of the app exiting.
            if(!ActivityMapMain.isBackTop&&mState==1){
                return super.dispatchKeyEvent(event);
            }else{
                // Post-increment: the first press reads 0, shows the toast and arms the 3000 ms
                // reset; a second press before the reset reads 1 and finishes the activity. A
                // count of 2 or more matches no case and does nothing.
                switch (keyBackClickCount++) {
                    case 0:
                        Toast.makeText(ActivityMain.this, "再按一次退出CarNet", Toast.LENGTH_SHORT).show();

                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                keyBackClickCount = 0;
                            }
                        }, 3000);
                        break;
                    case 1:
                        ActivityMain.this.finish();
                        break;

                }
            }
            // Consumes the Back key-up in both branches of the switch, so the default handler
            // never finishes the activity itself.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent =new Intent();
        intent.putExtra("appExit", "appExit");
        // Tells listeners of the map data action that the app is exiting, before the teardown that
        // follows.
        intent.setAction("com.leneye.carnet.map.data");
        this.mContext.sendBroadcast(intent);
        // 注销广播
        mLocalBroadcastManager.unregisterReceiver(mExternalChangeReceiver);
        unregisterReceiver(mCompleteReceiver);
        mCheckUpgrade.deleteObserver(mCheckUpgradeObserver);
        stopHttpService();
        LocationManager.getInstance(mContext).stopLoc();
        NetworkStatusController.getInstance(mContext).stop();
        WifiUtils.getInstance(mContext).createWiFiAP(WifiUtils.getInstance(mContext).createWifiInfo("CarnetAp_" + Build.BRAND, "", 1, "ap"), false);
        // Wi-Fi is turned back on only if openAp found it enabled before the hotspot was created.
        if (isWifiOpen)
            WifiUtils.getInstance(mContext).OpenWifi();
        // 注销后台推送事件　------
        EventBus.getDefault().unregister(this);
       //注销接受
        unRegisterRearviewMirrorBroadcastReceiver();

        // Ends the process after the cleanup, so the singletons, handlers and threads created in
        // onCreate go with it.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myUid());
    }
    /**
     * 注册接受乐眼的广播事件
     */
    public void registerRearviewMirrorBroadcastReceiver(){
        // Registered with registerReceiver rather than LocalBroadcastManager, so broadcasts from
        // other processes reach it.
        mRearviewMirrorBroadcastReceiver = new RearviewMirrorBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REARVIEWMIRROR_ACTION);
        registerReceiver(mRearviewMirrorBroadcastReceiver, intentFilter);
    }
    /**
     * 注销接受乐眼的广播事件
     */
    public void unRegisterRearviewMirrorBroadcastReceiver(){
        // The null check and the reset to null mean a second call does not unregister the same
        // receiver twice.
        if (mRearviewMirrorBroadcastReceiver!=null){
            unregisterReceiver(mRearviewMirrorBroadcastReceiver);
            mRearviewMirrorBroadcastReceiver=null;
        }

    }
    /**
     * Starts location updates with a listener that ignores results, and gives MobileActionMonitor
     * the device id, user id and phone number that it reports with recorded actions.
     */
    public void initActionStat() {
        LocationManager.getInstance(getApplicationContext()).startLoc();
        LocationManager.getInstance(getApplicationContext()).addLocListenerObserver(new ILocationResultListener() {
            @Override
            public void onResult(LocResult locResult) {
            }
        });
        MobileActionMonitor.getInstance(this).setVtId(new VtSyncInfo(mContext).getDeviceId());
        MobileActionMonitor.getInstance(this).setUserId(UserManager.getUserId(mContext));
        MobileActionMonitor.getInstance(this).setUserName(UserManager.getUserPhone(mContext));
        NetworkStatusController.getInstance(mContext).addObserver(new NetworkStatusController.INetworkObserver() {
            @Override
            public void update(int netStatus) {
                // A status of 1 starts an upload of the recorded action data; other statuses are
                // ignored.
                if (netStatus == 1)
                    new ActionDataUpload(mContext).uploadActionData("http://mg.vendor-portal.example/tcn-mg/m/telematics/mglog/sendLogFile", "stat3.0");
            }
        });
    }
    /**
     * 开启服务
     */
    public void initHttpService() {
        // The HTTP handler singletons are created before WifiService and GuardService are started.
        initProxy();
        Intent wifiIntent = new Intent(this, WifiService.class);
        startService(wifiIntent);
        Intent guardIntent = new Intent(this, GuardService.class);
        startService(guardIntent);
        CarNetLog.i("initHttpService");
    }

    /**
     * 初始化代理
     */
    public void initProxy() {
        // These are created only for what their constructors do; the instances are not kept.
        new VtSynchronousHttpHandler(this);
        new HttpHandler(this);
        FastdailHttpHandler.getInstance(mContext);
        NaviHttpHandler.getInstance(this);
        NaviFavHttpHandler.getInstance(this);
        NaviHistoryHttpHandler.getInstance(this);
        // A status of 1 counts as connected: the monitor flag becomes "1", the device id is
        // refreshed, Constants.connectStatus becomes 1 and ConnectStatus(1) is posted. Any other
        // value, for example 2, is treated as disconnected and publishes 0.
        HeartbeatHttpHandler.getInstance(this).addConnectObserver(new IConnectVTListener() {
        	@Override
        	public void onConnectStatus(int Status) {
        		CarNetLog.i("onConnectStatus : " + Status);
                if (Status == 1) {
                    MobileActionMonitor.getInstance(mContext).setIsConnVt("1");
                    MobileActionMonitor.getInstance(mContext).setVtId(new VtSyncInfo(mContext).getDeviceId());
                    Constants.connectStatus = 1;
                    EventBus.getDefault().post(new ConnectStatus(1));
                } else {
                    MobileActionMonitor.getInstance(mContext).setIsConnVt("0");
                    Constants.connectStatus = 0;
                    EventBus.getDefault().post(new ConnectStatus(0));
                }
        	}

        });
    }

    public void openAp() {
        // Records that Wi-Fi was already on so onDestroy can restore it. The hotspot is then
        // created only when the phone is not connected to a Wi-Fi network, and its success and
        // failure callbacks do nothing.
        if (WifiUtils.getInstance(mContext).mWifiManager.isWifiEnabled())
            isWifiOpen = true;
        if (!NetworkUtil.isWifiConnect(this))
            WifiApManager.getInstance(this).createWifiAp(new ICreateWifiApListener() {
                @Override
                public void success(String SSID) {

                }

                @Override
                public void onFail(int errorCode, String msg) {

                }
            });
    }

    /**
     * Undoes initHttpService: closes the heartbeat handler, then stops both services it started.
     */
    public void stopHttpService() {
        HeartbeatHttpHandler.getInstance(this).close();
        Intent wifiIntent = new Intent(this, WifiService.class);
        stopService(wifiIntent);
        Intent guardIntent = new Intent(this, GuardService.class);
        stopService(guardIntent);
        CarNetLog.i("httpService停止服务");
    }

    /**
     * Sends a local broadcast to FragmentMine with a boolean extra: true when the server reports a
     * new mobile version, false after ACTION_REFRESH_UPGRADE.
     */
    private void notifyMineNewVersion(boolean hasNewVersion)
    {
        Intent intent = new Intent();
        intent.setAction(FragmentMine.ACTION_MINE_REFRESH_UPGRADE);
        intent.putExtra(FragmentMine.TYPE_MINE_REFRESH_UPGRADE, hasNewVersion);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Shows the dialog only when the reloaded latest mobile package exists, titled with its
     * version and using its changelog as the message. This activity is the listener for both
     * buttons, so the choice lands in onClick(DialogInterface, int).
     */
    private void popUpgradeInfo() {
        mUpgradeManager.loadLastInfo();
        ApkInfo apkInfo = mUpgradeManager.getLastMobilePackageInfo();
        if (apkInfo != null) {
            if (mUpgradeDialog != null)
                mUpgradeDialog.dismiss();
            mUpgradeDialog = BaseDialog.getDialog(this, "检测到新版本" + apkInfo.getVersion(), apkInfo.getChanglog(), "稍后升级", this, "马上升级", this);
            mUpgradeDialog.show();
        }
    }
    /**
     * 乐眼四歌广播
     */
    class RearviewMirrorBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload is a JSON string in the timaData extra; a null or empty value ends the
            // method without storing or forwarding anything.
            String timaData = intent.getStringExtra("timaData");
            Log.e("CarNet", "timaData : " + timaData);
            if (!TextUtils.isEmpty(timaData)) {
                try {
                    // All seven keys must be present. getString and getInt throw JSONException on
                    // a missing key, and because every read comes before the first write, a bad
                    // payload stores nothing.
                    JSONObject json = new JSONObject(timaData);
                    String programmeProviders = json.getString("programmeProviders");                //数据源
                    String manuFacturer = json.getString("manuFacturer");                            //制造商
                    String resolution = json.getString("resolution");                                //分辨率
                    String operatingSystem = json.getString("operatingSystem");                      //操作系统
                    String icchip = json.getString("icChip");                                        //芯片
                    int connectStatus = json.getInt("connectStatus");                                //连接状态
                    String deviceId = json.getString("deviceId");

                    CarNetLog.i("deviceId 111= =="+deviceId);
                    PreferencesUtil.getInstance(context).putInt("LENEYE_CONNECTSTATUS", connectStatus);           //连接状态
                    PreferencesUtil.getInstance(context).putString("MIRROR_DEVICEID", deviceId);
                    PreferencesUtil.getInstance(context).putString("mirror_operatingsystem", operatingSystem);
                    PreferencesUtil.getInstance(context).putString("mirror_icchip", icchip);
                    PreferencesUtil.getInstance(context).putString("mirror_programmeproviders", programmeProviders);
                    PreferencesUtil.getInstance(context).putString("mirror_manufacturer", manuFacturer);
                    PreferencesUtil.getInstance(context).putString("mirror_resolution", resolution);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Forwarded with the raw string whether or not parsing succeeded, since this runs
                // after the catch block.
                Intent mirrorIntent = new Intent("com.elranex.carnet.mirror.getDeviceIdDone");
                mirrorIntent.putExtra("MIRROR_LENEYE", timaData);

                mContext.sendBroadcast(mirrorIntent);
            }

        }
    }

    /**
     * Returns the installed versionName, or null if the package lookup throws; that value is what
     * bindData passes to setCurVersion.
     */
    private String getVersion() {
        String version = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * Handles the local broadcasts registered in initEvents. Each branch reloads the download and
     * latest lists from storage before changing them, so it acts on current data.
     */
    @SuppressWarnings("unused")
	private final class ExternalChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_DOWNLOAD_MANAGER)) {
                String type = intent.getStringExtra(TYPE_DOWNLOAD_MANAGER);
                // The new-version type queues the mobile package only if one still needs
                // downloading; the cancel type removes the mobile download record.
                if (type.equals(TYPE_DOWNLOAD_MANAGER_DOWNLOAD_NEWVERSION)) {
                    mUpgradeManager.loadDownloadInfo();
                    mUpgradeManager.loadLastInfo();
                    ApkInfo info = mUpgradeManager.getMobleNeedDownloadInfo();
                    if (info != null) {
                        mUpgradeManager.addDownloadInfo(info);
                    }
                } else if (type.equals(TYPE_DOWNLOAD_MANAGER_DOWNLOAD_CANCEL)) {
                    mUpgradeManager.loadDownloadInfo();
                    mUpgradeManager.loadLastInfo();
                    mUpgradeManager.removeMobileDownloadInfo();
                }
            } else if (action.equals(ACTION_REFRESH_UPGRADE)) {
                // Marks the mobile upgrade as seen and tells FragmentMine to drop its new-version
                // indicator.
                mUpgradeManager.loadDownloadInfo();
                mUpgradeManager.loadLastInfo();
                mUpgradeManager.changeMobileToOld();
                notifyMineNewVersion(false);
            }
        }
    }

    /**
     * Matches the finished download id against the mobile record first, then the AVN record. The
     * id defaults to -1 when the extra is missing, and an id that matches neither record is
     * ignored.
     */
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final long myDwonloadID = intent
                    .getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            mUpgradeManager.loadDownloadInfo();
            //更新最新信息的列表
            mUpgradeManager.loadLastInfo();
            mUpgradeManager.loadAvnInfo();
            ApkInfo apkInfo = null;
            ApkInfo mobileInfo = mUpgradeManager.getDownloadMobilePackageInfo();
            ApkInfo avnInfo = mUpgradeManager
                    .getDownloadAVNPackageInfo();
            if (mobileInfo != null && myDwonloadID == mobileInfo.getId())
                apkInfo = mobileInfo;
            else if (avnInfo != null && myDwonloadID == avnInfo.getId())
                apkInfo = avnInfo;
            if (apkInfo != null) {
                // Index 2 of the returned array is read as the DownloadManager status code.
                int[] bytesAndStatus = mUpgradeManager
                        .getBytesAndStatus(myDwonloadID);
                // On success the records are refreshed, and only a finished mobile package opens
                // the installer; a finished AVN package is just recorded.
                if (bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL) {
                    // 如果是安装
                    mUpgradeManager.checkDownloadInfo();
                    if (apkInfo.equals(mobileInfo)) {
                        String filePath = apkInfo.getDownloadUrl();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        File file = new File(filePath);
                        if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
                            i.setDataAndType(Uri.parse("file://" + filePath),
                                    "application/vnd.android.package-archive");
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            mUpgradeManager.changeMobileDownloadToOld();
                        }
                    }
                } else if (bytesAndStatus[2] == DownloadManager.STATUS_PAUSED
                        || bytesAndStatus[2] == DownloadManager.STATUS_PENDING ||
                        bytesAndStatus[2] == DownloadManager.STATUS_RUNNING) {
                } else {
                    // Any status that is not successful, paused, pending or running, such as a
                    // failure, drops the id, marks the record Downloaderr and saves the list.
                    mUpgradeManager.removeDownloadId(myDwonloadID);
                    apkInfo.setState(ApkInfo.State.Downloaderr);
                    mUpgradeManager.saveDownloadList();
                }

            }

        }

    }

    HttpCheckUpgradeInfo mCheckUpgrade;

    /**
     * Reloads every stored list, then turns each AVN or MOBILE entry, matched without regard to
     * case, into an ApkInfo. Other types are skipped. addLastInfo returning true marks an entry as
     * new. For example, a list with a new MOBILE entry and a new AVN entry queues the AVN download
     * at once and opens one upgrade dialog for the phone app.
     */
    private HttpCheckUpgradeInfo.ICheckUpgradeInfoObserver mCheckUpgradeObserver = new HttpCheckUpgradeInfo.ICheckUpgradeInfoObserver() {
        @Override
        public void OnResponse(UpgradeInfoList upgradeInfoList) {
            mUpgradeManager.loadDownloadInfo();
            mUpgradeManager.loadLastInfo();
            mUpgradeManager.loadAvnInfo();
            mUpgradeManager.checkDownloadInfo();
            List<UpgradeInfo> list = upgradeInfoList.getUpgradeInfoList();
            ApkInfo mobileInfo = null;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    UpgradeInfo upgradeInfo = list.get(i);
                    String type = upgradeInfo.getApkType();
                    if (type.equalsIgnoreCase("AVN") || type.equalsIgnoreCase("MOBILE")) {
                        ApkInfo apkInfo = new ApkInfo();
                        apkInfo.setApkType(upgradeInfo.getApkType());
                        apkInfo.setAppName(upgradeInfo.getAppName());
                        apkInfo.setVersion(upgradeInfo.getVersion());
                        apkInfo.setChanglog(upgradeInfo.getChanglog());
                        apkInfo.setClsName(upgradeInfo.getClsName());
                        apkInfo.setDownloadUrl(upgradeInfo.getDownloadUrl());
                        apkInfo.setIconUrl(upgradeInfo.getIconUrl());
                        apkInfo.setMandatory(upgradeInfo.getMandatory());
                        apkInfo.setPackageName(upgradeInfo.getPackageName());
                        apkInfo.setPkgSize(upgradeInfo.getPkgSize());
                        boolean b = mUpgradeManager.addLastInfo(apkInfo);
                        // Without braces the else belongs to the inner if: a new MOBILE entry
                        // replaces the stored mobile download record, and a new AVN entry is
                        // queued for download.
                        if (b)
                            if (type.equalsIgnoreCase("MOBILE")) {
                                mUpgradeManager.removeMobileDownloadInfo();
                                mobileInfo = apkInfo;
                            } else
                                mUpgradeManager.addDownloadInfo(apkInfo);
                    }
                }
                // The dialog and FragmentMine notice fire once, after the loop, even if several
                // new MOBILE entries were seen; popUpgradeInfo reads the latest mobile package
                // from UpgradeManager, not from mobileInfo.
                if (mobileInfo != null) {
                    notifyMineNewVersion(true);
                    popUpgradeInfo();
                }
            }
        }
    };

}
