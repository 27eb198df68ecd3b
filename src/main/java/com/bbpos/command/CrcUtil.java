package com.bbpos.command;

/**
 * Check values: the LRC and checksum some reader messages end with, and the CRC of every frame.
 */
public final class CrcUtil {

	private CrcUtil() {
	}

	/** XOR of all bytes. */
	public static byte computeLrc(byte[] data) {
		byte lrc = 0;
		for (byte b : data) {
			lrc ^= b;
		}
		return lrc;
	}

	/** Sum of all bytes, low 8 bits. */
	public static int computeChecksum(byte[] data) {
		int sum = 0;
		for (byte b : data) {
			sum += b & 0xFF;
		}
		return sum & 0xFF;
	}

	/** CRC-16/CCITT: polynomial 0x1021, start 0xFFFF. */
	static int computeCrc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
