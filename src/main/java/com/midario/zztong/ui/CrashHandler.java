/*
 * Handles uncaught exceptions for the process: it logs the throwable with the thread's name,
 * releases the SDK through the application instance, then ends the process with exit status 0.
 */
package com.midario.zztong.ui;

import com.midario.framework.HpLogger;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		HpLogger.logErrorThrowable("CustomerExceptionHandler", thread.getName(), ex);
		
		// 退出程序
		ZZTApplication.getInstance().releaseSdk();
		System.exit(0);
	}
}
