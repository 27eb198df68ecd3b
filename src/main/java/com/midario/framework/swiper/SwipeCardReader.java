/*
 * Contract for a card reader: a blocking swipe, encrypted APDU exchanges, record reads, card info,
 * stopping and releasing the device, plus queries for connection and reader type.
 */
package com.midario.framework.swiper;

import java.util.Hashtable;

public interface SwipeCardReader {

	public abstract SwipeResult startSwipe(String dynamicData, int step);

	public abstract String exchangeEncryptedApdu(String path, String keyId, String eksn);

	public abstract boolean checkAccess(TransMode mode);

	public abstract boolean isSwiping();

	public abstract Hashtable<String, String> getCardInfo();

	public abstract String readRecord();

	public abstract boolean stopSwipe();

	public abstract boolean releaseDevice();

	public abstract boolean isAvailable();

	public SwiperConnectionType getSwiperType();

	public SwiperType getMagType();
}
