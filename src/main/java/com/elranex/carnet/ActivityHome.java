/*
 * Builds the owner home screen: a swipeable advert carousel with a dot indicator, plus tiles that
 * open the hotspot page, a recorder plugin, violation queries, music and a website. Adverts come
 * from AdManager on a background thread, and the result is handed to mHandler so initViewPager
 * rebuilds the carousel on the main thread. A broadcast with the ad action repeats that load. When
 * the recorder plugin is missing in the market flavor, a dialog offers to download its APK, with
 * progress shown in one notification and the installer opened once the file is complete.
 */
package com.elranex.carnet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.util.PackageUtils;
import com.quarero.carnet.common.util.ViewPagerUtil;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.Advertise;
import com.elranex.carnet.config.Constants;
import com.elranex.carnet.dialog.BaseDialog;
import com.elranex.carnet.player.MediaPlayerActivity;
import com.elranex.carnet.violation.QueryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 车主主页
 */
public class ActivityHome extends FragmentActivity implements View.OnClickListener {

    LinearLayout llVehicle, llRecorder, llPoints;
    ViewPager vpAdvert;
    ImageButton imbtnHome;
    RelativeLayout rlPeccancy, rlQQMusic, rlLocalMusic;
    /**
     * Pages handed to ViewPagerUtil; cleared and refilled on every initViewPager call.
     */
    List<View> advertViews = new ArrayList<View>();
    ViewPagerUtil mViewPagerUtil;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private MsgReceiver mMsgReceiver;
    Context mContext;
    private AdManager mAdManager;
    /**
     * Replaced as a whole by getCurrentAds on a worker thread and read by initViewPager on the
     * main thread after the handler message; an empty list means the bundled default images are
     * shown.
     */
    List<Advertise> mAds = new ArrayList<Advertise>();

    /**
     * Both stay null until a download's onStart sets them, so the progress, failure and success
     * callbacks rely on onStart having run first.
     */
    NotificationManager mNotifyManager = null;
    Notification.Builder notifyBuilder = null;
    /**
     * One notification id is used for start, progress, failure and cancel, so each call updates or
     * removes the same notification instead of adding another.
     */
    public final int NOTIFICATION_FLAG = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_home);
        mAdManager = new AdManager(this);
        // Views must be found before initListener and bindData use them; bindData also registers
        // the receiver that onDestroy unregisters.
        initView();
        initListener();
        bindData();
        new HttpThirdParty(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering keeps the receiver from being unregistered twice.
        if (mMsgReceiver != null) {
            unregisterReceiver(mMsgReceiver);
            mMsgReceiver = null;
        }
    }

    private void initView() {
        llVehicle = (LinearLayout) findViewById(R.id.llVehicle);
        llRecorder = (LinearLayout) findViewById(R.id.llRecorder);
        vpAdvert = (ViewPager) findViewById(R.id.vpAdvert);
        llPoints = (LinearLayout) findViewById(R.id.llPoints);
        imbtnHome = (ImageButton) findViewById(R.id.imbtnHome);
        rlPeccancy = (RelativeLayout) findViewById(R.id.rlPeccancy);
        rlQQMusic = (RelativeLayout) findViewById(R.id.rlQQMusic);
        rlLocalMusic = (RelativeLayout) findViewById(R.id.rlLocalMusic);
    }

    private void initListener() {
        imbtnHome.setOnClickListener(this);
        rlPeccancy.setOnClickListener(this);
        rlQQMusic.setOnClickListener(this);
        rlLocalMusic.setOnClickListener(this);
        llVehicle.setOnClickListener(this);
        llRecorder.setOnClickListener(this);
    }

    private void bindData() {
        imageLoader = ImageLoader.getInstance();
        // Options shared by all advert images: a loading placeholder, a failure image for empty or
        // failed URIs, memory and disk caching, EXIF orientation, and corners rounded with radius
        // 8.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ad_loading)
                .showImageForEmptyUri(R.drawable.ad_failed)
                .showImageOnFail(R.drawable.ad_failed)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .build();
        // Registered before the first load so that a later ad broadcast triggers getCurrentAds
        // again.
        mMsgReceiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elranex.carnet.ad_receivered");
        registerReceiver(mMsgReceiver, filter);
        getCurrentAds();
    }

    private void initViewPager() {
        // Clearing the pages and dots first lets this run on every reload without stacking old
        // views.
        advertViews.clear();
        llPoints.removeAllViews();
        // With no adverts the three bundled images fill the carousel; they get no click handler.
        if (mAds.size() == 0) {
            //本地默认展示的广告
            int defaultAds[] = {R.drawable.ad_default_1, R.drawable.ad_default_2, R.drawable.ad_default_3};
            for (int i = 0; i < defaultAds.length; i++) {
                ImageView ivDefault = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ivDefault.setLayoutParams(params);
                ivDefault.setScaleType(ImageView.ScaleType.CENTER);
                ivDefault.setImageResource(defaultAds[i]);
                advertViews.add(ivDefault);
            }
        } else {
            for (int i = 0; i < mAds.size(); i++) {
                // Final copy captured by the click listener so each page opens its own advert.
                final Advertise _advertise = mAds.get(i);
                //从后台配置里面取到广告
                ImageView ivAd = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ivAd.setLayoutParams(params);
                ivAd.setScaleType(ImageView.ScaleType.CENTER);
                imageLoader.displayImage(_advertise.imgeDownloadUrl, ivAd, options, null);
                ivAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only links beginning with "http" (https included) open a browser and are
                        // counted as an ad view; for a null or other link the tap does nothing.
                        if (_advertise.linkedUrl != null && _advertise.linkedUrl.startsWith("http")) {
                            MobileActionMonitor.getInstance(ActivityHome.this).recordActionMonitor(MobileActionEvent.AD_VIEW);
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(_advertise.linkedUrl));
                            startActivity(it);
                        }
                    }
                });
                advertViews.add(ivAd);
            }
        }

        // One dot per page, for example three dots when the default images are shown.
        final ImageView[] pointViews = new ImageView[advertViews.size()];

        for (int i = 0; i < pointViews.length; i++) {
            // The params passed to addView below (15 by 15 with a 10 px left margin) are the ones
            // that take effect, replacing those set on the view itself.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(15, 15);
            mParams.setMargins(10, 0, 0, 0);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
            imageView.setPadding(20, 0, 20, 0);
            pointViews[i] = imageView;
            // Only the first dot starts selected; onPageSelected moves the selection afterwards.
            if (i == 0) {
                pointViews[i].setBackgroundResource(R.drawable.icon_select_dot);
            } else {
                pointViews[i]
                        .setBackgroundResource(R.drawable.icon_unselect_dot);
            }
            llPoints.addView((pointViews[i]), mParams);
        }

        mViewPagerUtil = new ViewPagerUtil(vpAdvert, advertViews, new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Marks the selected page's dot and resets every other one, so exactly one dot is
                // highlighted; the page index must be below the dot count.
                for (int i = 0; i < pointViews.length; i++) {
                    pointViews[arg0]
                            .setBackgroundResource(R.drawable.icon_select_dot);
                    if (arg0 != i) {
                        pointViews[i]
                                .setBackgroundResource(R.drawable.icon_unselect_dot);
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtnHome:
                //网站主页
                MobileActionMonitor.getInstance(ActivityHome.this).recordActionMonitor(MobileActionEvent.WEB_IN);
                Uri uri = Uri.parse("http://m.autoportal.example/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            case R.id.llVehicle:
                Intent intentAp = new Intent(this, ActivityAp.class);
                startActivity(intentAp);
                break;
            // Both flavors launch the installed plugin's main activity; when it is missing, the
            // market flavor shows the download dialog while the other named flavor opens
            // ActivityPlug, and any other flavor does nothing.
            case R.id.llRecorder:
                if (BuildConfig.FLAVOR.equals("market")) {
                    //应用商店版
                    if (isAvilible("com.quarero.carnet.m.plugin.dr.mstar")) {
                        PackageUtils.startActivity(this, "com.quarero.carnet.m.plugin.dr.mstar", "com.quarero.forward.eyes.ActivityMain");
                    } else {
                        showDialog(mContext);
                    }
                } else if (BuildConfig.FLAVOR.equals("mstar")) {
                    //mstar 版
                    if (isAvilible("com.quarero.carnet.m.plugin.dr.mstar")) {
                        PackageUtils.startActivity(this, "com.quarero.carnet.m.plugin.dr.mstar", "com.quarero.forward.eyes.ActivityMain");
                    } else {
                        Intent intentPlug = new Intent(this, ActivityPlug.class);
                        startActivity(intentPlug);
                    }
                }
                break;
            case R.id.rlPeccancy:
                Intent intentPeccancy = new Intent(this, QueryActivity.class);
                startActivity(intentPeccancy);
                break;
            case R.id.rlQQMusic:
                // When the player app is not installed, a store search is opened instead.
                if (isAvilible("com.tencent.qqmusic")) {
                    PackageUtils.startActivity(this, "com.tencent.qqmusic", "com.tencent.qqmusic.activity.AppStarterActivity");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:QQ音乐"));
                    startActivity(intent);
                }
                break;
            case R.id.rlLocalMusic:
                Intent intentLocalMusic = new Intent(this, MediaPlayerActivity.class);
                startActivity(intentLocalMusic);
                break;
        }
    }

    /**
     * The cancel button only closes the dialog; the confirm button closes it and starts
     * downloadPlugApk with the plugin APK address.
     */
    private void showDialog(Context context) {
        String msg = "您尚未安装行车记录仪应用，请下载安装";
        BaseDialog.getDialog(context, "提示", msg, "稍后下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadPlugApk("https://downloads.autoportal.example/m.plugin.dr.mstar.apk");
            }
        }).show();
    }

    /**
     * Writes the APK to a fixed file name under Constants.PLUG_PATH, creating the directory first
     * if needed; the path is joined by plain concatenation, so PLUG_PATH must end with a
     * separator.
     */
    public void downloadPlugApk(String url) {
        File dirFile = new File(Constants.PLUG_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String apkFileName = "Eyes.apk";
        File apkFile = new File(Constants.PLUG_PATH + apkFileName);
        AsyncHttpClient client = new AsyncHttpClient();
        RangeFileAsyncHttpResponseHandler handler = new RangeFileAsyncHttpResponseHandler(apkFile) {
            // Counts notification updates posted so far; reset in onStart for each download.
            int downloadCount = 0;

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File file) {
                notifyBuilder.setContentText("下载失败");
                mNotifyManager.notify(NOTIFICATION_FLAG, notifyBuilder.build());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Removes the progress notification and hands the file to the package installer by
                // its APK MIME type; NEW_TASK is set because the start goes through mContext.
                mNotifyManager.cancel(NOTIFICATION_FLAG);
                String path = file.getPath();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            }

            @Override
            public void onStart() {
                super.onStart();
                downloadCount = 0;
                // The manager and builder are created here, so later progress and failure updates
                // reuse this notification.
                mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notifyBuilder = getNotification();
                mNotifyManager.notify(NOTIFICATION_FLAG, notifyBuilder.build());
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // An update is posted only while progress exceeds the update count. E.g. with
                // totalSize 1000, 50 bytes gives progress 4, beating a count of 0, so "5%" is
                // shown and the count becomes 1; 60 bytes gives 5 > 1 and shows "6%".
                int progress = (int) (100 * bytesWritten / totalSize) - 1;
                if (downloadCount == 0 || progress > downloadCount) {
                    downloadCount++;
                    String percentFormat = mContext.getResources().getString(R.string.plug_notify_percent);
                    String percent = String.format(percentFormat, (int) (bytesWritten * 100 / totalSize) + "%");
                    notifyBuilder.setContentText(percent);
                    mNotifyManager.notify(NOTIFICATION_FLAG, notifyBuilder.build());
                }
            }
        };
        client.get(url, handler);
    }

    private Notification.Builder getNotification() {
        // The content intent wraps an empty Intent, and auto-cancel removes the notification when
        // it is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
        Notification.Builder notify = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("开始下载行车记录仪")
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText("开始下载").setAutoCancel(true).setContentIntent(pendingIntent)
                .setNumber(1);
        return notify;
    }

    /**
     * 判断应用是否安装
     */
    private boolean isAvilible(String packageName) {
        // Scans every installed package, comparing names without regard to case; returns false
        // when none match.
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    private class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the ad action registered in bindData triggers a reload.
            if (intent.getAction().equals("com.elranex.carnet.ad_receivered")) {
                getCurrentAds();
            }
        }
    }

    //获取当前应该显示的广告
    private void getCurrentAds() {
        // The load runs off the main thread; the result goes back through mHandler because
        // initViewPager touches views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                mAds.clear();
                // The list is replaced by the one AdManager returns, so the clear above only
                // empties the old list.
                mAds = mAdManager.getCurrentShowAdvertise();
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main looper and handleMessage runs there; the message content is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initViewPager();
        }
    };
}
