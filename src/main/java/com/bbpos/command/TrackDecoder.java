package com.bbpos.command;

import java.util.Hashtable;

/**
 * The block a reader sends after a magnetic swipe. Each field is one length byte and its bytes:
 * the card number, the service code and the random number the track was encrypted with (ASCII),
 * then the encrypted track 2.
 */
public final class TrackDecoder {
	private final Hashtable<String, String> trackData = new Hashtable<String, String>();

	TrackDecoder(ResponseParser parser, byte[] block) {
		int at = 0;
		String[] names = { "PAN", "serviceCode", "randomNumber", "encTrack2" };
		for (String name : names) {
			int length = block[at] & 0xFF;
			byte[] field = new byte[length];
			System.arraycopy(block, at + 1, field, 0, length);
			at += 1 + length;
			trackData.put(name, "encTrack2".equals(name) ? ByteUtils.toHexString(field) : new String(field));
		}
	}

	Hashtable<String, String> getTrackData() {
		return trackData;
	}

	/** The block for a swipe, as a reader builds it. */
	public static byte[] encode(String pan, String serviceCode, String randomNumber, byte[] encTrack2) {
		byte[][] fields = { pan.getBytes(), serviceCode.getBytes(), randomNumber.getBytes(), encTrack2 };
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (byte[] field : fields) {
			out.write(field.length);
			out.write(field, 0, field.length);
		}
		return out.toByteArray();
	}
}
