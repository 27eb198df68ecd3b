package com.newland.mtype.module.common.pin;

import standin.ReaderCrypto;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * names a key slot and the factor its working key is derived from.
 */
public class WorkingKey {
	private final int index;
	private final byte[] data;

	public WorkingKey(int index, byte[] data) {
		this.index = index;
		this.data = data;
	}

	/** The factor as the stand-in server sees it: upper-case hex. */
	String factor() {
		return ReaderCrypto.hex(data);
	}
}
