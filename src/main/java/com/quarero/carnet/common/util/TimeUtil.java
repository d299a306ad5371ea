/*
 * Formats the current time with a pattern given by the caller, or an epoch-millisecond value as
 * yyyy-MM-dd HH:mm:ss, in the default time zone.
 */
package com.quarero.carnet.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间辅助类
 */
public class TimeUtil {

    public static String getSystemTime(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    public static String format(long Date1) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(Date1));
    }

}
