package com.bbpos.command;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The sending side of the link to the reader. A request is sent and waited for until the reader
 * answers it; without an answer, or after a NAK, it is sent again, up to MAX_SENDS times.
 */
public class DeviceConnection {

	/**
	 * The two directions to the reader. On a phone an audio modem carries them through the headset
	 * jack; a stand-in reader can take its place.
	 */
	public interface Link {
		InputStream fromDevice();

		OutputStream toDevice();
	}

	/** The link frames go over; while there is none, no reader can be reached. */
	public static volatile Link link;

	static final long ANSWER_WAIT_MS = 1000;
	static final int MAX_SENDS = 3;

	private final EmvReader reader;
	private final Object answerLock = new Object();
	private final Object sendLock = new Object();
	private volatile byte currentCommandId = -1;
	private boolean answered;
	private boolean refused;
	private boolean stopped;
	private volatile boolean running;

	/**
	 * The context is the audio modem's; the link needs none. Without a link, the reader in the jack
	 * is reached through the simulated one of stubs/, which stands where the audio modem would be.
	 */
	DeviceConnection(EmvReader reader, Context context) {
		this.reader = reader;
		if (link == null) {
			link = new standin.SimulatedBbposReader();
		}
	}

	void start() {
		running = true;
	}

	void stop() {
		running = false;
		stopWaiting();
	}

	/** The framing settings changed: a request waiting for its answer gives up. */
	void reconfigure() {
		stopWaiting();
	}

	boolean isConnected() {
		return running && link != null;
	}

	/** The request waiting for its answer, or -1. */
	byte getCurrentCommandId() {
		return currentCommandId;
	}

	/** Sends a frame without waiting for an answer. */
	void send(Packet packet) {
		write(packet);
	}

	/** Sends a request and waits until the reader answers it; false when it never does. */
	boolean sendCommand(Command command) {
		if (!isConnected()) {
			return false;
		}
		synchronized (sendLock) {
			currentCommandId = command.getCommandCode();
			try {
				for (int sending = 0; sending < MAX_SENDS; sending++) {
					synchronized (answerLock) {
						answered = false;
						refused = false;
						stopped = false;
						if (!write(new Command(command.getCommandCode(), (byte) sending, command.getData()))) {
							return false;
						}
						long end = System.currentTimeMillis() + ANSWER_WAIT_MS;
						long left;
						while (!answered && !refused && !stopped && (left = end - System.currentTimeMillis()) > 0) {
							answerLock.wait(left);
						}
						if (answered) {
							return true;
						}
						if (stopped) {
							return false;
						}
					}
				}
				return false;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			} finally {
				currentCommandId = -1;
			}
		}
	}

	/** The reader's answer to a request; a NAK makes the request go again. */
	void receive(Response response) {
		synchronized (answerLock) {
			if (response.getCommandId() == currentCommandId) {
				if (response.getStatus() == Response.NAK) {
					refused = true;
				} else {
					answered = true;
				}
				answerLock.notifyAll();
			}
		}
	}

	/** The reader acknowledged the request in flight. */
	void acknowledge() {
		synchronized (answerLock) {
			answered = true;
			answerLock.notifyAll();
		}
	}

	/** A request waiting for its answer gives up. */
	void stopWaiting() {
		synchronized (answerLock) {
			stopped = true;
			answerLock.notifyAll();
		}
	}

	private boolean write(Packet packet) {
		Link current = link;
		if (current == null) {
			return false;
		}
		try {
			OutputStream out = current.toDevice();
			synchronized (out) {
				out.write(packet.toFrame());
				out.flush();
			}
			return true;
		} catch (IOException e) {
			Logger.log("send failed: " + e);
			return false;
		}
	}
}
