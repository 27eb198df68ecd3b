package com.bbpos.command;

/**
 * A message with a code and data: a request from the phone, or something the reader reports. type
 * is 0 the first time a message is sent and counts up when it is sent again.
 */
public class Command extends Packet {
	private final byte code;
	private final byte type;
	private final byte[] data;

	public Command(byte code, byte[] data) {
		this(code, (byte) 0, data);
	}

	public Command(byte code, byte type, byte[] data) {
		this.code = code;
		this.type = type;
		this.data = data == null ? new byte[0] : data;
	}

	public byte getCommandCode() {
		return code;
	}

	public byte getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	/** The first data byte, where a report carries its status; 0 without data. */
	public byte getStatus() {
		return data.length > 0 ? data[0] : 0;
	}

	@Override
	byte kind() {
		return KIND_COMMAND;
	}

	@Override
	byte[] body() {
		byte[] body = new byte[data.length + 2];
		body[0] = code;
		body[1] = type;
		System.arraycopy(data, 0, body, 2, data.length);
		return body;
	}
}
