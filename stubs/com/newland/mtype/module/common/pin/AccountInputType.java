package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the one choice the app makes.
 */
public enum AccountInputType {
	UNUSE_ACCT
}
