package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.List;

import standin.SimulatedCard;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * runs a chip-card transaction with the card standin.SimulatedCard holds. Like the real kernel it
 * calls the listener on its own thread, and only once the calling thread is waiting: a card with
 * one application goes online at once, a card with several asks which to use.
 */
public class EmvTransController {
	private final EmvControllerListener listener;
	private volatile boolean cancelled;

	EmvTransController(EmvControllerListener listener) {
		this.listener = listener;
	}

	public void startEmv(int transType, int step, final BigDecimal amount, boolean forceOnline) {
		final Thread caller = Thread.currentThread();
		cancelled = false;
		new Thread("EmvTransController") {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + 5000;
				while (caller.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						return;
					}
				}
				String track2 = SimulatedCard.getTrack2();
				List<String> apps = SimulatedCard.getChipApps();
				if (track2 == null || apps == null) {
					listener.onError(EmvTransController.this, new IllegalStateException("no chip card"));
					return;
				}
				EmvTransInfo info = new EmvTransInfo(track2, amount);
				if (apps.size() > 1) {
					listener.onRequestSelectApplication(EmvTransController.this, info);
				} else {
					listener.onRequestOnline(EmvTransController.this, info);
				}
				listener.onEmvFinished(!cancelled, info);
			}
		}.start();
	}

	public void cancelEmv() {
		cancelled = true;
	}
}
