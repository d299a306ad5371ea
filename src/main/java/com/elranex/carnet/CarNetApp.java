/*
 * Sets up process-wide state when the app starts: keeps the Application instance, installs the
 * crash handler, starts the ad-report and mirroring services, and configures the shared
 * ImageLoader that screens such as ActivityHome use.
 */
package com.elranex.carnet;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.m.mirroring.service.MirroringService;
import com.elranex.carnet.adCenter.AdMonitorService;

import java.io.File;

public class CarNetApp extends Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //程序崩溃时触发线程
        CarNetCrashHandler mCustomCrashHandler = CarNetCrashHandler
                .getInstance();
        mCustomCrashHandler.setCustomCrashHanler(getApplicationContext());

        startAdMonitorService();
        startMirroringService();

        // Configured here because ImageLoader must be initialized before any displayImage call;
        // images load on threads two below normal priority, newest requests first (LIFO), into an
        // unlimited disk cache at ConfigBase's path with MD5-named files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(new File(ConfigBase.getImageCachePath())))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 启动上报广告曝光数的service
     */
    private void startAdMonitorService() {
        Intent it = new Intent();
        it.setClass(getApplicationContext(), AdMonitorService.class);
        startService(it);
    }

    private void startMirroringService() {
        Intent it = new Intent();
        it.setClass(getApplicationContext(), MirroringService.class);
        startService(it);
    }

    /**
     * Returns the instance stored in onCreate, falling back to a new bare Application only if
     * called before that has run.
     */
    public static synchronized Application getInstance() {
        if (instance == null) {
            instance = new Application();
        }
        return instance;
    }

}
