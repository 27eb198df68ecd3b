package com.bbpos.command;

/**
 * Runs while a multi-packet message is incomplete: acknowledges the last packet again, after a
 * pause, so that the reader goes on with the next one.
 */
final class ResendTask implements Runnable {
	static final long PAUSE_MS = 200;

	private final ResponseParser parser;

	ResendTask(ResponseParser parser) {
		this.parser = parser;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(PAUSE_MS);
		} catch (InterruptedException e) {
			return;
		}
		EmvReader.sendCommand(parser.getLastCommand());
	}
}
