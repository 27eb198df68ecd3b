package com.midario.framework.async;

import android.content.Context;
import android.location.LocationManager;

/**
 * Static helpers: hex, validation of user input and formatting for display.
 */
public class HexCodec {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex of bytes. */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

	/** Bytes of a hex string; an odd last digit is dropped. */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Packs decimal digits two to a byte (BCD); an odd count gets a leading 0. */
	public static byte[] numericToBytes(String digits) {
		return hexToBytes(digits.length() % 2 == 0 ? digits : "0" + digits);
	}

	/** text with '0's in front up to length. */
	public static String padLeft(String text, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = text.length(); i < length; i++) {
			sb.append('0');
		}
		return sb.append(text).toString();
	}

	/** A reader id the app can work with: letters and digits only. */
	public static boolean isCompatible(String csn) {
		return csn != null && csn.matches("[0-9A-Za-z]+");
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
