package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * how a track read ended.
 */
public enum SwipResultType {
	SUCCESS, READTRACK_TIMEOUT, SWIP_FAILED
}
