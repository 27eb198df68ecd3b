/*
 * Clears the owning swiper's initOk flag when the device connection closes, so that flag no longer
 * reports a completed initialization.
 */
package com.midario.framework.swiper;

import android.os.Handler;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;

class BluetoothCloseListener implements DeviceEventListener<ConnectionCloseEvent> {
	final NewlandBluetoothSwiper owner;

	BluetoothCloseListener(NewlandBluetoothSwiper owner) {
		this.owner = owner;
	}

	/**
	 * Both a successful and a failed close clear the flag; an event that reports neither leaves it
	 * unchanged.
	 */
	public void handleCloseEvent(ConnectionCloseEvent event, Handler handler) {
		if (event.isSuccess()) {
			owner.initOk = false;
		}

		if (event.isFailed()) {
			owner.initOk = false;
		}
	}

	@Override
	public Handler getUIHandler() {
		return null;
	}

	@Override
	public void onEvent(ConnectionCloseEvent event, Handler handler) {
		this.handleCloseEvent(event, handler);
	}

}
