package com.bbpos.command;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Reads BER-TLV data given as hex. Besides the EMV tags, the reader's online data carries three of
 * its own: the masked card number and the random number (ASCII), and the encrypted track 2
 * equivalent.
 */
public final class TlvParser {
	public static final String TAG_MASKED_PAN = "C4";
	public static final String TAG_ENC_TRACK2_EQ = "C2";
	public static final String TAG_TRACK2_RANDOM = "C3";

	private TlvParser() {
	}

	/**
	 * Each element under its tag in lower case (value as hex); the reader's own tags also under
	 * maskedPAN, encTrack2Eq and encTrack2EqRandomNumber.
	 */
	static Hashtable<String, String> parse(String hex) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		for (Parameter p : parseList(hex)) {
			result.put(p.tag.toLowerCase(Locale.US), p.value);
			if (TAG_MASKED_PAN.equalsIgnoreCase(p.tag)) {
				result.put("maskedPAN", new String(ByteUtils.hexToBytes(p.value)));
			} else if (TAG_ENC_TRACK2_EQ.equalsIgnoreCase(p.tag)) {
				result.put("encTrack2Eq", p.value);
			} else if (TAG_TRACK2_RANDOM.equalsIgnoreCase(p.tag)) {
				result.put("encTrack2EqRandomNumber", new String(ByteUtils.hexToBytes(p.value)));
			}
		}
		return result;
	}

	/** The elements in order; the length field is kept as it was written (1 to 3 bytes). */
	static List<Parameter> parseList(String hex) {
		List<Parameter> list = new ArrayList<Parameter>();
		byte[] data = ByteUtils.hexToBytes(hex);
		int at = 0;
		while (at < data.length) {
			int tagStart = at;
			if ((data[at++] & 0x1F) == 0x1F) {
				while ((data[at++] & 0x80) != 0) {
				}
			}
			int lengthStart = at;
			int length = data[at++] & 0xFF;
			if (length > 0x80) {
				int count = length & 0x7F;
				length = 0;
				for (int i = 0; i < count; i++) {
					length = (length << 8) | (data[at++] & 0xFF);
				}
			}
			list.add(new Parameter(hexOf(data, tagStart, lengthStart), hexOf(data, lengthStart, at),
					hexOf(data, at, at + length)));
			at += length;
		}
		return list;
	}

	private static String hexOf(byte[] data, int from, int to) {
		byte[] part = new byte[to - from];
		System.arraycopy(data, from, part, 0, part.length);
		return ByteUtils.toHexString(part);
	}
}
