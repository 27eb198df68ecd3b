package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * which tracks to read.
 */
public enum SwiperReadModel {
	READ_SECOND_TRACK, READ_THIRD_TRACK, READ_IC_SECOND_TRACK
}
