package com.elranex.carnet.adCenter;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarero.carnet.common.config.ConfigBase;

import java.io.File;

/** What CarNetApp.onCreate sets up before the ad parts run: the carnet folder and the image loader. */
final class AdsTestApp {

    static void init(Context app) throws Exception {
        standin.StandIn.start();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                .discCache(new UnlimitedDiscCache(new File(ConfigBase.getImageCachePath())))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .build());
    }
}
