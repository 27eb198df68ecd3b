package com.bbpos.command;

/**
 * The answer to one message: the id of the message it answers and a status. 0x00 accepts; 0xF0 to
 * 0xF6 are the reader's conditions (see EmvReader.handleResponse); NAK asks for the message again.
 */
public class Response extends Packet {
	public static final byte NAK = (byte) 0xFF;

	private final byte commandId;
	private final byte status;

	public Response(byte commandId, byte status) {
		this.commandId = commandId;
		this.status = status;
	}

	public byte getCommandId() {
		return commandId;
	}

	public byte getStatus() {
		return status;
	}

	@Override
	byte kind() {
		return KIND_RESPONSE;
	}

	@Override
	byte[] body() {
		return new byte[] { commandId, status };
	}
}
