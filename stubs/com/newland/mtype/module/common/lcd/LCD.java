package com.newland.mtype.module.common.lcd;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the reader's screen. The simulated reader draws nothing, so there is nothing to clear.
 */
public class LCD {
	public void clearScreen() {
	}
}
