/*
 * Shared helpers for the violation-query API. They build request URLs from the base address,
 * percent-encode parameter values, sign a path-and-query string with an MD5 digest, and turn a
 * timestamp into a localized "updated ago" string. The signature has to be computed over exactly
 * the encoded string that is sent.
 */
package com.elranex.carnet.violation.utils;

import android.content.Context;

import com.elranex.carnet.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 违章查询接口的公共方法：接口地址、参数编码、请求签名和更新时间的显示。
 */
public class Utils {

	/** 违章查询接口的地址，请求路径接在它后面 */
	public static String API_BASE_URL = "http://peccancy-api.example/peccancy";

	/** 应用密钥，签名时接在 路径+查询串 后面一起做摘要，接口端用同一个密钥校验 */
	public static String APP_SECRET = "YOUR_APP_SECRET";

	public static String urlEncode(String value) {
		// Null becomes an empty string, so callers can concatenate parameters without checking.
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static String getFullUrl(String path) {
		return API_BASE_URL + path;
	}

	/**
	 * sign = MD5(路径和查询串(参数值已编码) + 应用密钥)，32位小写十六进制
	 */
	public static String signGenerator(String pathAndQuery) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((pathAndQuery + APP_SECRET).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0-255, so every byte prints as two
				// hex digits. For example, -1 becomes ff rather than a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Either failure yields an empty signature instead of an exception.
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * 距上次更新的时间，如 "5分钟前更新"
	 */
	public static String getTimerInterval(Context context, long time) {
		// Counts whole minutes elapsed, truncated. A future timestamp gives a negative value and
		// reads as "just now". Example: 90 minutes ago lands in the hour branch and shows 90/60 =
		// 1.
		long minutes = (System.currentTimeMillis() - time) / 60000L;
		if (minutes < 1) {
			return context.getString(R.string.update_just_now);
		} else if (minutes < 60) {
			return context.getString(R.string.update_minutes_ago, minutes);
		} else if (minutes < 24 * 60) {
			return context.getString(R.string.update_hours_ago, minutes / 60);
		}
		return context.getString(R.string.update_days_ago, minutes / (24 * 60));
	}
}
