/*
 * Each run first waits for the reader through requestAndWait, then counts the chunk and sends it
 * as a 0x4A request; either step failing posts DEVICE_BUSY.
 */
package com.bbpos.command;

/**
 * Sends one chunk of the reader's data buffer (message 0x4A).
 */
final class SendChunkTask implements Runnable {
	private final EmvReader reader;
	private final byte[] chunk;
	private final int size;

	SendChunkTask(EmvReader reader, byte[] chunk, int size) {
		this.reader = reader;
		this.chunk = chunk;
		this.size = size;
	}

	@Override
	public void run() {
		if (!reader.requestAndWait()) {
			reader.postErrorCode(ErrorCode.DEVICE_BUSY);
			return;
		}
		// Counted before sending, so a chunk whose send fails still advances chunkIndex.
		reader.chunkIndex++;
		Logger.log("chunk of " + size + " bytes");
		if (!reader.sendRequest(new Command((byte) 0x4A, chunk))) {
			reader.postErrorCode(ErrorCode.DEVICE_BUSY);
		}
	}
}
