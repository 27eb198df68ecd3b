/*
 * Reader models that ApiSwiper checks for IC and amount support. The factory builds sessions for
 * three of them.
 */
package com.midario.framework.swiper;

public enum SwiperType {
	KOAL_VOICE, KOAL_BLUETOOTH, NEWLAND_BLUETOOTH, GJACK_VOICE_MAG, GJACK_VOICE_IC, BBPOS_VOICE
}
