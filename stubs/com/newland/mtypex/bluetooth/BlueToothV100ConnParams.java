package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the Bluetooth address of the reader.
 */
public class BlueToothV100ConnParams implements DeviceConnParams {
	private final String address;

	public BlueToothV100ConnParams(String address) {
		if (address == null || !address.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
			throw new IllegalArgumentException("bad bluetooth address: " + address);
		}
		this.address = address;
	}

	@Override
	public String toString() {
		return address;
	}
}
