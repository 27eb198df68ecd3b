package com.bbpos.command;

import java.util.Hashtable;

/**
 * Unwraps a message sent as FF 61, payload length (2 bytes), payload, LRC: finalMessage is the
 * payload as hex.
 */
final class MessageDecoder {
	private final Hashtable<String, String> decoded = new Hashtable<String, String>();

	MessageDecoder(ResponseParser parser, byte[] message) {
		int length = ((message[2] & 0xFF) << 8) | (message[3] & 0xFF);
		byte[] payload = new byte[length];
		System.arraycopy(message, 4, payload, 0, length);
		decoded.put("finalMessage", ByteUtils.toHexString(payload));
	}

	Hashtable<String, String> getDecodedData() {
		return decoded;
	}
}
