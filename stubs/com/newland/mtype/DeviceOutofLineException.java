package com.newland.mtype;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the reader is not connected.
 */
public class DeviceOutofLineException extends DeviceRTException {
	public DeviceOutofLineException(String message) {
		super(-1, message);
	}
}
