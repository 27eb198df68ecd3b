package com.bbpos.command;

/**
 * Hex conversion for the reader's messages.
 */
public final class ByteUtils {
	/** The reader in use, set when it is constructed. */
	static EmvReader reader;

	private ByteUtils() {
	}

	/** "0A1b" gives 0A 1B; the length must be even. */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Upper-case hex. */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
		}
		return sb.toString();
	}
}
