/*
 * How a reader is connected; CSwiperCardReader reports VOICE.
 */
package com.midario.framework.swiper;

public enum SwiperConnectionType {
	VOICE, BLUETOOTH;
}
