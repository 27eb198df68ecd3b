package com.newland.mtype.event;

import android.os.Handler;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * receives a reader's events.
 */
public interface DeviceEventListener<T extends DeviceEvent> {
	void onEvent(T event, Handler handler);

	Handler getUIHandler();
}
