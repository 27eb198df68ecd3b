package com.bbpos.command;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A frame on the link to the reader, the same in both directions:
 * STX (0x02), kind ('C' command, 'R' response), body length (2 bytes, big-endian), body, and the
 * CRC-16 of kind, length and body (2 bytes, big-endian). The reader's side uses the same classes.
 */
public abstract class Packet {
	static final byte STX = 0x02;
	static final byte KIND_COMMAND = 'C';
	static final byte KIND_RESPONSE = 'R';

	abstract byte kind();

	abstract byte[] body();

	public final byte[] toFrame() {
		byte[] body = body();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(kind());
		out.write((body.length >> 8) & 0xFF);
		out.write(body.length & 0xFF);
		out.write(body, 0, body.length);
		byte[] covered = out.toByteArray();
		int crc = CrcUtil.computeCrc16(covered);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(STX);
		frame.write(covered, 0, covered.length);
		frame.write((crc >> 8) & 0xFF);
		frame.write(crc & 0xFF);
		return frame.toByteArray();
	}

	/**
	 * Reads the next frame, skipping anything before its STX. A frame whose CRC does not match, or
	 * of an unknown kind, gives null; the end of the stream throws EOFException.
	 */
	public static Packet read(InputStream in) throws IOException {
		int b;
		do {
			b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
		} while (b != STX);
		byte[] head = readFully(in, 3);
		int length = ((head[1] & 0xFF) << 8) | (head[2] & 0xFF);
		byte[] body = readFully(in, length);
		byte[] crc = readFully(in, 2);
		ByteArrayOutputStream covered = new ByteArrayOutputStream();
		covered.write(head, 0, 3);
		covered.write(body, 0, body.length);
		if (CrcUtil.computeCrc16(covered.toByteArray()) != (((crc[0] & 0xFF) << 8) | (crc[1] & 0xFF))) {
			return null;
		}
		if (head[0] == KIND_COMMAND && length >= 2) {
			byte[] data = new byte[length - 2];
			System.arraycopy(body, 2, data, 0, data.length);
			return new Command(body[0], body[1], data);
		} else if (head[0] == KIND_RESPONSE && length == 2) {
			return new Response(body[0], body[1]);
		}
		return null;
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		int done = 0;
		while (done < length) {
			int n = in.read(bytes, done, length - done);
			if (n < 0) {
				throw new EOFException();
			}
			done += n;
		}
		return bytes;
	}
}
