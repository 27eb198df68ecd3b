package com.newland.mtype;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the reader's identity.
 */
public class DeviceInfo {
	private final String csn;

	DeviceInfo(String csn) {
		this.csn = csn;
	}

	public String getCSN() {
		return csn;
	}

	@Override
	public String toString() {
		return "csn=" + csn;
	}
}
