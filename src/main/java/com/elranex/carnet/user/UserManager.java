/*
 * Static helpers that read and write the user's id, name, gender and phone, plus a splash time
 * string and a shop marker string, in the app's default SharedPreferences. They also check the
 * format of phone numbers, passwords and SMS codes. Every getter returns an empty string when its
 * key was never written, and every setter writes synchronously with commit().
 */
package com.elranex.carnet.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class UserManager {
    /**
     * These key strings are what is stored on the device. Changing any of them, including the
     * spelling of the splash key, makes values saved earlier unreadable.
     */
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_GENDER = "user_gender";
    private static final String USER_PHONE = "user_phone";
    private static final String SPLASH_GET_TIME = "spash_get_time";
    private static final String SHORP_MARKER_STRING = "shop_marker_str";

    private static final int PWD_MAX_LENGTH = 16;
    private static final int PWD_MIN_LENGTH = 6;
    private static final int PHONE_NUMBER_LENGTH = 11;
    private static final int SMS_LENGTH = 6;

    /**
     * Cached on first use from whichever context is passed first, and reused by every later call.
     */
    private static SharedPreferences sPrefs = null;

    private static SharedPreferences initSharedPreferences(Context ctx) {
        if (sPrefs == null) {
            sPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        return sPrefs;
    }

    public static String getUserName(Context ctx) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        return prefs.getString(USER_NAME, "");
    }

    public static void setUserName(Context ctx, String name) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        // commit() writes on the calling thread, and its success flag is ignored in every setter
        // here.
        prefs.edit().putString(USER_NAME, name).commit();
    }

    public static String getUserGender(Context ctx) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        return prefs.getString(USER_GENDER, "");
    }

    public static void setUserGender(Context ctx, String gender) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        prefs.edit().putString(USER_GENDER, gender).commit();
    }

    public static String getUserId(Context ctx) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        return prefs.getString(USER_ID, "");
    }

    public static void setUserId(Context ctx, String id) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        prefs.edit().putString(USER_ID, id).commit();
    }

    public static String getUserPhone(Context ctx) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        return prefs.getString(USER_PHONE, "");
    }

    public static void setUserPhone(Context ctx, String phone) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        prefs.edit().putString(USER_PHONE, phone).commit();
    }

    public static boolean isPhoneNumberValid(String phone) {
        // Passes only strings of exactly 11 characters that are all digits. For example,
        // 12345678901 passes, while a leading + or a 10-digit string fails.
        return !TextUtils.isEmpty(phone) && phone.length() == PHONE_NUMBER_LENGTH && TextUtils.isDigitsOnly(phone);
    }

    public static boolean isUserPasswordValid(String pwd) {
        // Any characters are accepted and only the length matters, 6 to 16 inclusive. So six
        // spaces pass, and a 17-character password fails.
        return !TextUtils.isEmpty(pwd) && pwd.length() >= PWD_MIN_LENGTH && pwd.length() <= PWD_MAX_LENGTH;
    }

    public static boolean isSmsVerifyCodeValid(String smsCode) {
        // A code must be exactly 6 digits. For example, 123456 passes, while 12345 and 12a456
        // fail.
        return !TextUtils.isEmpty(smsCode) && smsCode.length() == SMS_LENGTH && TextUtils.isDigitsOnly(smsCode);
    }

    public static void setLastSplashGetTime(Context ctx, String date) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        prefs.edit().putString(SPLASH_GET_TIME, date).commit();
    }

    /**
     * The date argument is not used, and the stored value or an empty string is returned.
     */
    public static String getLastSplashGetTime(Context ctx, String date) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        return prefs.getString(SPLASH_GET_TIME, "");
    }

    public static String getShopMarkerString(Context ctx) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        return prefs.getString(SHORP_MARKER_STRING, "");
    }

    public static void setShopMarkerString(Context ctx, String markerId) {
        SharedPreferences prefs = initSharedPreferences(ctx);
        prefs.edit().putString(SHORP_MARKER_STRING, markerId).commit();
    }

}
