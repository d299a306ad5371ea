/*
 * Process-wide singleton that installs itself as the default uncaught-exception handler and
 * remembers the handler it replaced. On a crash it builds a report with time, thread name, app
 * version, device model, Android release and stack trace. It logs the report and writes it out,
 * then passes the exception to the remembered handler so normal crash handling still follows.
 */
package com.elranex.carnet;

import android.content.Context;
import android.os.Build;

import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.DateUtil;
import com.quarero.carnet.common.util.PackageUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 程序崩溃处理：把崩溃信息写入SD卡日志(CARNET_SD_FOLDER/logs)，再交给原来的处理器
 */
public class CarNetCrashHandler implements Thread.UncaughtExceptionHandler {
	private static CarNetCrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CarNetCrashHandler() {
	}

	public static synchronized CarNetCrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CarNetCrashHandler();
		}
		return mInstance;
	}

	/** 设为默认的未捕获异常处理器 */
	public void setCustomCrashHanler(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second call would store this object as its own predecessor, and
		// uncaughtException would then call itself endlessly.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while building or writing the report is swallowed, so the chained handler
		// below still runs.
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("crash " + DateUtil.getCurrentDateTime() + " thread " + thread.getName());
			pw.println("version " + PackageUtils.getAppVersionName(mContext)
					+ " model " + Build.MODEL + " android " + Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.flush();
			CarNetLog.e(sw.toString());
			CarNetLog.WriteLog(sw.toString());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
