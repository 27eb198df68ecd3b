/*
 * Relays reader requests to one worker thread as numbered messages and fans reader events out to
 * every registered listener. Each request method fills a Message: its what code selects the
 * action, and a Bundle carries the listener id plus extras. A SwipeMessageHandler on the
 * HandlerThread's looper then handles them in arrival order. Some requests first drop queued
 * messages of their own code, so only the newest waits. Listeners are keyed by their getTimeout
 * value. The current session sits in driver, and setSession passes it the mode held in transMode.
 */
package com.midario.framework.swiper;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import com.midario.framework.HpLogger;
import com.midario.framework.async.DateFormatter;
import com.midario.framework.swiper.callback.AppSelectionListener;

class ApiSwiper implements SwiperController {

	/**
	 * Message code used only by reset, distinct from the request codes 0 to 6.
	 */
	private final int clearMessageId = -2;

	final static String TAG = "ApiSwiper";

	SwipeSession driver;

	/**
	 * Keyed by each listener's getTimeout value, so registering another listener with the same
	 * value replaces the first.
	 */
	Hashtable<Long, SwipeListener> listeners;

	TransMode transMode;

	private Handler handler;
	private HandlerThread workerThread;

	volatile String csn;
	String factor;

	ApiSwiper() {
		this.transMode = TransMode.NORMAL_TRANS;
		// The thread is started before getLooper is called, because a HandlerThread has no looper
		// until it runs.
		workerThread = new HandlerThread("ApiSwiper");
		workerThread.start();
		handler = new SwipeMessageHandler(this, workerThread.getLooper());
		listeners = new Hashtable<Long, SwipeListener>();
	}

	final void requestPinInput(long index) {
		Message msg = Message.obtain();
		msg.what = 3;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		extras.putBoolean("inputPwd", true);
		msg.setData(extras);
		handler.sendMessage(msg);
	}

	final void requestBankInfo(long index) {
		Message msg = Message.obtain();
		msg.what = 2;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		extras.putBoolean("getBankInfo", true);
		msg.setData(extras);
		handler.sendMessage(msg);
	}

	final String generateFactor() {
		HpLogger.logError(TAG, "create factor");
		// The pattern yields 14 digits, so the result is 16 characters ending in "80".
		// getFactorPrefix takes those first 14 back.
		return DateFormatter.format(new Date(), "yyyyMMddHHmmss") + "80";
	}

	@Override
	public void setTimeout(long index) {
		// Drops a queued but unhandled timeout request, so a repeated call leaves one code-0
		// message waiting.
		handler.removeMessages(0);
		Message msg = Message.obtain();
		msg.what = 0;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		msg.setData(extras);
		handler.sendMessage(msg);
	}

	@Override
	public boolean isReady() {
		// Having no session counts as ready.
		return driver != null ? driver.isAvailable() : true;
	}

	@Override
	public void setSession(SwipeSession driver) {
		this.driver = driver;
		// A reader chosen during a job works in the mode the job set.
		driver.checkAccess(transMode);
	}

	@Override
	public SwiperConnectionType getSwiperMode() {
		return driver != null ? driver.getSwiperType() : null;
	}

	@Override
	public SwiperType getCardType() {
		return driver != null ? driver.getMagType() : null;
	}

	@Override
	public boolean isEnabled() {
		return driver.isOpen();
	}

	@Override
	public void setListener(SwipeListener listener) {
		HpLogger.logInfo(TAG, "register " + listener.getTimeout());
		listeners.put(listener.getTimeout(), listener);
	}

	@Override
	public void onSwiperEvent(Runnable runnable) {
		Iterator<SwipeListener> iterator = listeners.values()
				.iterator();
		while (iterator.hasNext()) {
			iterator.next().onSwiperEvent(runnable);
		}
	}

	@Override
	public void startCommand(String command, long index) {
		// Replaces any queued code-4 command that the worker has not yet taken.
		handler.removeMessages(4);
		Message msg = Message.obtain();
		msg.what = 4;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		msg.setData(extras);
		msg.obj = command;
		handler.sendMessage(msg);
	}

	@Override
	public void onSelectApplication(ArrayList<String> posBos, AppSelectionListener listener) {
		Iterator<SwipeListener> iterator = listeners.values()
				.iterator();
		HpLogger.logInfo(TAG, "callback size:" + listeners.size());
		while (iterator.hasNext()) {
			iterator.next().onSelectApplication(posBos, listener);
		}
	}

	@Override
	public boolean isBusy() {
		// Busy is false unless a session exists and is available. In that case the session's
		// isFinished value is returned.
		return driver != null && driver.isAvailable() ? driver.isFinished() : false;
	}

	@Override
	public boolean isModuleSupported(TransMode mode) {
		// The mode is stored only when the session accepts it. A refused mode leaves the previous
		// transMode in place.
		boolean support = driver.checkAccess(mode);
		HpLogger.logInfo(TAG, "set " + mode + " result: " + support);
		if (support)
			transMode = mode;
		return support;
	}

	@Override
	public boolean initMode(SwiperConnectionType mode) {
		boolean initSuccess = true;
		// A null mode, or the type of the current session, releases that session and clears csn
		// and driver. Any other mode changes nothing and returns false. SwiperFactory uses
		// initMode(null) to free whatever session is set.
		if (mode == null || (driver != null && mode == driver.getSwiperType())) {
			csn = null;
			if (driver != null) {
				driver.releaseDevice();
			}
			driver = null;
		} else {
			initSuccess = false;
		}
		return initSuccess;
	}

	@Override
	public void onComplete() {
		Iterator<SwipeListener> iterator = listeners.values()
				.iterator();
		while (iterator.hasNext()) {
			iterator.next().onFinished();
		}
	}

	@Override
	public void setDelay(long index) {
		handler.removeMessages(1);
		Message msg = Message.obtain();
		msg.what = 1;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		msg.setData(extras);
		handler.sendMessage(msg);
	}

	@Override
	public void removeListener(SwipeListener listener) {
		HpLogger.logInfo(TAG, "unregister " + listener.getTimeout());
		// Clears every queued message and callback on the worker, including those sent for other
		// listeners.
		handler.removeCallbacksAndMessages(null);
		listeners.remove(listener.getTimeout());
	}

	@Override
	public void sendCommand(String command, long index) {
		Message msg = Message.obtain();
		// Shares code 6 with setTimeoutMs. Here the command travels in obj with no factor extra.
		msg.what = 6;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		msg.setData(extras);
		msg.obj = command;
		handler.sendMessage(msg);
	}

	@Override
	public String getErrorMessage() {
		return factor;
	}

	@Override
	public String getVersion() {
		return csn;
	}

	public String getFactorPrefix() {
		// The first 14 characters are the timestamp part made by generateFactor.
		return factor != null ? factor.substring(0, 14) : null;
	}

	@Override
	public void sendApdu(String apdu, long index) {
		Message msg = Message.obtain();
		msg.what = 5;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		msg.setData(extras);
		msg.obj = apdu;
		handler.sendMessage(msg);
	}

	@Override
	public void sendPinCommand(String pin, long index) {
		Message msg = Message.obtain();
		// Shares code 2 with requestBankInfo and setRetryCount, and carries a "pwd" extra instead
		// of "getBankInfo". A null pin is sent as "0".
		msg.what = 2;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		extras.putString("pwd", pin == null ? "0" : pin);
		msg.setData(extras);
		handler.sendMessage(msg);
	}

	@Override
	public void setRetryCount(long index) {
		// Removes any queued code-2 message, including a pending PIN or bank-info request, before
		// queuing this one.
		handler.removeMessages(2);
		Message msg = Message.obtain();
		msg.what = 2;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		extras.putBoolean("getBankInfo", false);
		msg.setData(extras);
		handler.sendMessage(msg);
	}

	@Override
	public void setTimeoutMs(long index) {
		Message msg = Message.obtain();
		msg.what = 6;
		Bundle extras = new Bundle();
		extras.putLong("listenerId", index);
		extras.putString("factor", generateFactor());
		msg.setData(extras);
		// The message carries csn in obj, so it is dropped when csn is null or empty, for example
		// after initMode has cleared it.
		if (!TextUtils.isEmpty(csn)) {
			msg.obj = csn;
			handler.sendMessage(msg);
		} else {
			HpLogger.logInfo(TAG, "csn already clear. ignore");
		}
	}

	@Override
	public void onSwiperReady() {
		Iterator<SwipeListener> iterator = listeners.values()
				.iterator();
		while (iterator.hasNext()) {
			iterator.next().onSwiperReady();
		}
	}

	@Override
	public void reset() {
		HpLogger.logInfo(TAG, "send clear factor");
		Message msg = Message.obtain();
		msg.what = clearMessageId;
		handler.sendMessage(msg);
	}

	@Override
	public void stopSwiping(long index) {
		// Called from the screen's thread: the worker is blocked in the swipe it stops.
		if (driver != null) {
			driver.stopSwipe();
		}
	}

	@Override
	public boolean isIcSupported() {
		SwiperType type = getCardType();
		// A null card type (no session) matches none of these types and gives false.
		return type == SwiperType.BBPOS_VOICE || type == SwiperType.NEWLAND_BLUETOOTH
				|| type == SwiperType.GJACK_VOICE_IC;
	}

	@Override
	public boolean supportsAmountDisplay() {
		return getCardType() == SwiperType.NEWLAND_BLUETOOTH;
	}

	@Override
	public boolean isConnected() {
		return driver.isSwiping();
	}

}
