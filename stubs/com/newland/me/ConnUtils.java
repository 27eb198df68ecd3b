package com.newland.me;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the reader behind it is the simulated one of com.newland.mtype.Device.
 */
public class ConnUtils {
	public static DeviceManager getDeviceManager() {
		return new DeviceManager();
	}
}
