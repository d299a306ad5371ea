package com.quarero.carnet.common.config;

import android.os.Environment;

import java.io.File;

/**
 * 应用在SD卡上的目录配置
 */
public class ConfigBase {

    /** 应用根目录，不带结尾的"/" */
    public static final String CARNET_SD_FOLDER =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet";

    /** 升级包目录，与UpgradeManager的相同 */
    public static String getUpgradePath() {
        return getFolder("/upgrade/");
    }

    /** 图片缓存目录 */
    public static String getImageCachePath() {
        return getFolder("/imagecache/");
    }

    /** 车机的机型数据目录 */
    public static String getMtpDataPath() {
        return getFolder("/mtp/");
    }

    private static String getFolder(String relative) {
        String path = CARNET_SD_FOLDER + relative;
        new File(path).mkdirs();
        return path;
    }
}
