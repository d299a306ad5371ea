/*
 * Holds compile-time settings for the navigation core, namely boolean feature switches, log tag
 * strings and a library name. Because each value is a static final constant, the compiler inlines
 * it wherever it is used, so changing one requires recompiling the code that reads it.
 */
package com.ellaza.mapdal;

public final class JNaviCoreConfig {
    public static final boolean DEBUG = false;
    public static final boolean NEED_AUTH = true;
    public static final boolean RECORD_GPS = false;
    public static final boolean RECORD_WGET = false;
    public static final boolean SELECT_HOST = true;
    public static final boolean STATISTIC_TIME = false;
    public static final boolean USE_IMEI_ONLY = false;
    public static final boolean USE_SDCARDS_ID = false;
    public static final boolean USE_NEW_WGET_POLICY = false;
    public static final boolean USE_OLD_SYNCHRONIZE_POLICY = true; 
    public static final String DEFAULT_TAG = "[Mapbar]";
    public static final String STATISTIC_TAG = "[Time]";
    public static final String LIBRARY = "mapbar_navicore";
    public static final boolean AOCOS_ANDROID = false;
}
