package com.newland.mtype;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the connection to the reader has ended.
 */
public class ConnectionCloseEvent extends AbstractProcessDeviceEvent {
	public ConnectionCloseEvent(boolean success) {
		super(success, false, null);
	}
}
