package com.newland.mtype;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the parts of the reader.
 */
public enum ModuleType {
	COMMON_CARDREADER, COMMON_SWIPER, COMMON_ICCARD, COMMON_EMV, COMMON_PININPUT, COMMON_LCD
}
