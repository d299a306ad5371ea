/*
 * Wraps the system WifiManager taken from the first Context given to getInstance. It switches
 * Wi-Fi on and off, reads the current connection, adds, connects and removes networks, and builds
 * WifiConfiguration objects either for the phone's own hotspot or for joining one. Hotspot control
 * and state go through WifiManager methods looked up by reflection, and each of these turns any
 * failure into false, -1 or an empty string. The cached WifiInfo is re-read on every read, so
 * callers need no particular order of calls.
 */
package com.quarero.carnet.common.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * WIFI与热点工具
 */
public class WifiUtils {
	private static WifiUtils mInstance;
	public WifiManager mWifiManager;
	private WifiInfo mWifiInfo;

	private WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * Later calls ignore their context, so the manager always comes from the application context
	 * of the first caller.
	 */
	public static synchronized WifiUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WifiUtils(context);
		}
		return mInstance;
	}

	/** 打开WIFI */
	public void OpenWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/** 关闭WIFI */
	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** 重新读取当前连接信息 */
	public void setNewWifiManagerInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	public WifiInfo getWifiInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo;
	}

	/** 当前连接的WIFI名称(去掉引号) */
	public String getSSID() {
		WifiInfo info = getWifiInfo();
		// When there is no connection info or the SSID is null, the result is an empty string
		// rather than null.
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null) {
			return "";
		}
		// For example, a name reported with surrounding double quotes comes back without them.
		return ssid.replace("\"", "");
	}

	/** 添加并连接一个网络 */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// addNetwork returns -1 on failure, and the short-circuit then skips enableNetwork, whose
		// true argument asks the system to connect.
		return netId != -1 && mWifiManager.enableNetwork(netId, true);
	}

	public void disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	public void removeNetwork(int netId) {
		mWifiManager.removeNetwork(netId);
	}

	/**
	 * 生成网络配置
	 * @param type 1:无密码 2:WEP 3:WPA
	 * @param mode "ap":热点配置 "wt":连接热点的配置
	 */
	public WifiConfiguration createWifiInfo(String ssid, String password, int type, String mode) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// Joining a network ("wt") wraps the SSID and key in double quotes, so Car becomes "Car".
		// Any other mode, null included, keeps the raw text.
		if ("wt".equals(mode)) {
			config.SSID = "\"" + ssid + "\"";
		} else {
			config.SSID = ssid;
		}
		// A type other than 1, 2 or 3 leaves every allowed set cleared and fills in only the SSID.
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "wt".equals(mode) ? "\"" + password + "\"" : password;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == 3) {
			config.preSharedKey = "wt".equals(mode) ? "\"" + password + "\"" : password;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		}
		return config;
	}

	/** 打开/关闭热点(系统隐藏接口) */
	public boolean createWiFiAP(WifiConfiguration config, boolean enabled) {
		try {
			// Enabling the hotspot turns station Wi-Fi off first. Disabling the hotspot does not
			// turn Wi-Fi back on.
			if (enabled && mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(false);
			}
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);
			// Any failure, including a missing method or a null result that fails unboxing, lands
			// in the catch and returns false.
			return (Boolean) method.invoke(mWifiManager, config, enabled);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 热点状态(系统隐藏接口)：3/13为已打开，取不到时为-1 */
	public int getWifiApStateInt() {
		try {
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			return (Integer) method.invoke(mWifiManager);
		} catch (Exception e) {
			return -1;
		}
	}

	/** 热点名称，取不到时为"" */
	public String getApSSID() {
		try {
			Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
			WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);
			// Unlike getSSID, this returns the name as stored, without stripping quotes.
			if (config != null && config.SSID != null) {
				return config.SSID;
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** 本机IPv4地址 */
	public String getLocalIPAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// Takes the first non-loopback four-byte (IPv4) address in interface
					// enumeration order. It returns null when none is found or the enumeration
					// throws.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
