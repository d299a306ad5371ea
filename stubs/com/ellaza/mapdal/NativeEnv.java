/*
 * Stand-in for the map SDK's native environment; not the real engine (no native library).
 * init records the parameters and reports the data licence state as the in-tree Auth gives it
 * (Auth refuses to start, so the check stays failed); there is no SDK key service to ask.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeEnv {
	public static final Object SyncObject = new Object();

	public interface AuthCallback {
		void onDataAuthComplete(int resultCode);

		void onSdkAuthComplete(int resultCode);
	}

	private static boolean sInited;
	private static NativeEnvParams sParams;

	public static boolean isInited() {
		return sInited;
	}

	public static void init(Context context, final NativeEnvParams params) {
		sParams = params;
		sInited = true;
		if (params.authCallback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					params.authCallback.onDataAuthComplete(Auth.getInstance().checkLicense());
				}
			});
		}
	}

	public static void cleanup() {
		sInited = false;
		sParams = null;
	}
}
