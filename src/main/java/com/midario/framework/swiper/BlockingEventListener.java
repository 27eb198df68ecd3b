/*
 * Turns a device-event callback into a blocking wait: awaitEvent blocks on the private lock until
 * onEvent stores the event and notifies it.
 */
package com.midario.framework.swiper;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

class BlockingEventListener<T extends DeviceEvent> implements DeviceEventListener<T> {
	T event;
	final NewlandBluetoothSwiper owner;
	private final Object lock;
	private boolean eventReceived;

	BlockingEventListener(NewlandBluetoothSwiper owner) {
		this.owner = owner;
		this.lock = new Object();
		this.eventReceived = false;
	}

	void awaitEvent() throws InterruptedException {
		synchronized (lock) {
			// An event that arrives before awaitEvent sets this flag first, so the later call
			// returns without waiting instead of missing the notify.
			if (!eventReceived) {
				lock.wait();
			}
		}
	}

	@Override
	public void onEvent(T domainEvent, Handler handler) {
		this.event = domainEvent;
		synchronized (lock) {
			eventReceived = true;
			lock.notify();
		}
	}

	@Override
	public Handler getUIHandler() {
		return null;
	}

}
