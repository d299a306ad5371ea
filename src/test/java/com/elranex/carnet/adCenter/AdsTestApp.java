package com.elranex.carnet.adCenter;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarero.carnet.common.config.ConfigBase;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * What CarNetApp.onCreate sets up before the ad parts run: the carnet folder and the image loader.
 * The SD card is one fixed folder under target/ (emptied here), because the app keeps its SD paths
 * in static fields that outlive one test.
 */
final class AdsTestApp {

    static final File SDCARD = new File("target/ads-sdcard").getAbsoluteFile();

    static void init(Context app) throws Exception {
        standin.StandIn.start();
        delete(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                .discCache(new UnlimitedDiscCache(new File(ConfigBase.getImageCachePath())))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .build());
        new File(SDCARD, "carnet").mkdirs();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
