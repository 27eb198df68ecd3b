/*
 * Outcome of a single swipe, carried in SwipeResult.status.
 */
package com.midario.framework.swiper;

public enum SwipeResultCode {
	SWIPE_OK, SWIPE_ERROR, SWIPE_CANCEL, SWIPE_TIMEOUT;
}
