package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the PIN the user typed, as an encrypted PIN block.
 */
public class PinInputEvent extends AbstractProcessDeviceEvent {
	private final byte[] encryptedPin;

	PinInputEvent(byte[] encryptedPin, boolean userCanceled, Throwable exception) {
		super(encryptedPin != null, userCanceled, exception);
		this.encryptedPin = encryptedPin;
	}

	public byte[] getEncrypPin() {
		return encryptedPin;
	}
}
