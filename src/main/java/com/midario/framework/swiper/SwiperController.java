/*
 * Controller over a swiper: it reports capabilities and state, and it takes timing settings such
 * as timeout, delay and retry count. It sends raw, APDU and PIN commands, each with its own
 * timeout, and it keeps SwipeListeners through setListener and removeListener. The session it
 * works through is set with setSession, and initMode selects the connection type that
 * getSwiperMode reports. It also extends UserInteraction and SwiperCallback.
 */
package com.midario.framework.swiper;

import com.midario.framework.swiper.base.UserInteraction;

public interface SwiperController extends UserInteraction, SwiperCallback {

	public abstract boolean isEnabled();

	public abstract void sendCommand(String cmd, long timeout);

	public abstract String getVersion();

	public abstract SwiperConnectionType getSwiperMode();

	public abstract SwiperType getCardType();

	public abstract boolean isModuleSupported(TransMode mode);

	public abstract void setSession(SwipeSession session);

	public abstract void setListener(SwipeListener listener);

	public abstract void setTimeout(long timeoutInMs);

	public abstract void setDelay(long delayInMs);

	public abstract void setRetryCount(long retry);

	public abstract boolean isReady();

	public abstract void reset();

	public abstract void sendApdu(String apdu, long timeout);

	public abstract void sendPinCommand(String command, long timeout);

	public abstract void removeListener(SwipeListener listener);

	public abstract boolean initMode(SwiperConnectionType swiperMode);

	public abstract boolean isConnected();

	public abstract boolean isBusy();

	public abstract String getErrorMessage();

	public abstract void startCommand(String command, long timeInMs);

	public abstract void setTimeoutMs(long timeInMs);

	/** Stops a swipe the reader is waiting for. */
	public abstract void stopSwiping(long timeInMs);

	/** Whether the reader in use reads chip cards. */
	public abstract boolean isIcSupported();

	/** Whether the reader in use shows the amount on its own screen. */
	public abstract boolean supportsAmountDisplay();
}
