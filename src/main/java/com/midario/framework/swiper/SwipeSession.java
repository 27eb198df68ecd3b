/*
 * A card reader extended with session state, a key, and exchanges that report an OperationResult.
 */
package com.midario.framework.swiper;

public interface SwipeSession extends SwipeCardReader {

	public abstract boolean isFinished();

	public abstract OperationResult startExchange(String cmd, int type);

	public abstract OperationResult tryExchange(String cmd, int type);

	public abstract SwipeResult swipeCard(String dynamicData, int type);

	public abstract void setKey(String key);

	public abstract boolean isOpen();
}
