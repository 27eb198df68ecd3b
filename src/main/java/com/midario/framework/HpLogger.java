/*
 * Thin wrappers over android.util.Log that tag every line hp and prefix the message with a title
 * and a colon. Each method does nothing and returns 0 unless debugging is on; otherwise it returns
 * Log's own result.
 */
package com.midario.framework;

import android.util.Log;

import com.midario.zztong.hp.config.ZZTConfig;

/**
 * log工具类
 *
 */
public final class HpLogger {

	private final static String APP_TAG = "hp";
	/**
	 * Fixed once when the class is initialised; changing the setting later does not switch logging
	 * on or off.
	 */
	private final static boolean debugEnabled = ZZTConfig.Settings.debug;

	public static int logObject(String title, Object Msg) {
		if (!debugEnabled)
			return 0;
		return Log.i(APP_TAG, title + ":" + Msg.toString());
	}

	public static int logDebug(String title, String Msg) {
		if (!debugEnabled)
			return 0;
		return Log.d(APP_TAG, title + ":" + Msg);

	}

	public static int logInfoThrowable(String title, String Msg, Throwable tr) {
		if (!debugEnabled)
			return 0;
		return Log.i(APP_TAG, title + ":" + Msg, tr);
	}

	public static int logInfo(String logname, String Msg) {
		if (!debugEnabled)
			return 0;
		return Log.i(APP_TAG, logname + ":" + Msg);
	}

	public static int logErrorThrowable(String title, String Msg, Throwable tr) {
		if (!debugEnabled)
			return 0;
		return Log.e(APP_TAG, title + ":" + Msg, tr);
	}

	public static int logWarn(String logname, String Msg) {
		if (!debugEnabled)
			return 0;
		return Log.w(APP_TAG, logname + ":" + Msg);
	}

	public static int logError(String title, String Msg) {
		if (!debugEnabled)
			return 0;
		return Log.e(APP_TAG, title + ":" + Msg);
	}
}
