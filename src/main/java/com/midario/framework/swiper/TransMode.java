/*
 * SUPER_TRANS makes buildCommandString send raw text bytes instead of decoding hex.
 */
package com.midario.framework.swiper;

public enum TransMode {
	NORMAL_TRANS, SUPER_TRANS
}
