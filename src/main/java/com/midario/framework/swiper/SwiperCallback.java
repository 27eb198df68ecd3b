/*
 * Declares a single no-argument callback, onComplete.
 */
package com.midario.framework.swiper;

public interface SwiperCallback {
	void onComplete();
}
