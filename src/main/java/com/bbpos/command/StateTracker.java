package com.bbpos.command;

/**
 * Follows the reader's messages: remembers the last one and hands each to the ResponseParser.
 */
final class StateTracker {
	private final ResponseParser parser;
	private byte commandId = -1;

	StateTracker(EmvReader reader) {
		this.parser = new ResponseParser(reader);
	}

	/** Forgets the last message, so a repeat of it is handled in full. */
	synchronized void reset() {
		commandId = -1;
		parser.reset();
	}

	synchronized byte getCommandId() {
		return commandId;
	}

	void setCommand(Command command) {
		synchronized (this) {
			commandId = command.getCommandCode();
		}
		parser.handleResponse(command);
	}
}
