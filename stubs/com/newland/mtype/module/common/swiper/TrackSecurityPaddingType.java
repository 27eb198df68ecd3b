package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * how tracks are padded before encryption.
 */
public enum TrackSecurityPaddingType {
	STANDARD_MODEL
}
