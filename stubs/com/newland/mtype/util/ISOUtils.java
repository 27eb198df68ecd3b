package com.newland.mtype.util;

import standin.ReaderCrypto;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * hex conversion.
 */
public class ISOUtils {
	/** null gives null. */
	public static String hexString(byte[] bytes) {
		return bytes == null ? null : ReaderCrypto.hex(bytes);
	}

	public static byte[] hex2byte(String hex) {
		return ReaderCrypto.unhex(hex);
	}
}
