package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

import standin.SimulatedCard;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * waits, on the reader's own thread, for the card standin.SimulatedCard holds and says whether it
 * went to the chip reader or the stripe reader.
 */
public class CardReader {
	private volatile boolean cancelled;

	public void openCardReader(String prompt, final ModuleType[] accepted, final long timeout, final TimeUnit unit,
			final DeviceEventListener<OpenCardReaderEvent> listener) {
		cancelled = false;
		new Thread("CardReader") {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + unit.toMillis(timeout);
				while (SimulatedCard.getTrack2() == null && !cancelled && System.currentTimeMillis() < end) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
				OpenCardReaderEvent event;
				if (cancelled) {
					event = new OpenCardReaderEvent(null, true, null);
				} else if (SimulatedCard.getTrack2() == null) {
					event = new OpenCardReaderEvent(null, false, new ProcessTimeoutException("no card"));
				} else {
					ModuleType part = SimulatedCard.getChipApps() != null ? ModuleType.COMMON_ICCARD : ModuleType.COMMON_SWIPER;
					event = new OpenCardReaderEvent(new ModuleType[] { part }, false, null);
				}
				listener.onEvent(event, null);
			}
		}.start();
	}

	public void cancelCardRead() {
		cancelled = true;
	}

	public void closeCardReader() {
		cancelled = true;
	}
}
