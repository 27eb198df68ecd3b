package com.bbpos.command;

import com.midario.framework.HpLogger;

/**
 * The reader's log: each line carries the milliseconds since init.
 */
final class Logger {
	private static long start = System.currentTimeMillis();

	private Logger() {
	}

	static void init() {
		start = System.currentTimeMillis();
	}

	static void log(String message) {
		HpLogger.logDebug("EmvReader", (System.currentTimeMillis() - start) + "ms " + message);
	}
}
