package com.newland.mtype;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the reader waited in vain for the user.
 */
public class ProcessTimeoutException extends DeviceRTException {
	public ProcessTimeoutException(String message) {
		super(-2, message);
	}
}
