package com.bbpos.command;

import java.io.IOException;

/**
 * The receiving side of the link: reads the reader's frames on its own thread. Answers go to
 * EmvReader.handleResponse, the reader's own messages to EmvReader.dispatchRequest.
 */
final class CardSession {
	private final EmvReader reader;
	private Thread thread;

	CardSession(EmvReader reader) {
		this.reader = reader;
	}

	synchronized void start() {
		if (thread == null) {
			thread = new Thread("CardSession") {
				@Override
				public void run() {
					readFrames();
				}
			};
			thread.setDaemon(true);
			thread.start();
		}
	}

	synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	void reconfigure() {
		stop();
		start();
	}

	private void readFrames() {
		while (!Thread.currentThread().isInterrupted()) {
			DeviceConnection.Link link = DeviceConnection.link;
			try {
				if (link == null) {
					Thread.sleep(50);
					continue;
				}
				Packet packet = Packet.read(link.fromDevice());
				if (packet instanceof Response) {
					reader.handleResponse((Response) packet);
				} else if (packet instanceof Command) {
					reader.dispatchRequest((Command) packet);
				}
				// A damaged frame is dropped: unanswered, the reader sends it again.
			} catch (IOException e) {
				Logger.log("link closed: " + e);
				if (DeviceConnection.link == link) {
					return;
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
