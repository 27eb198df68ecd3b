package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * a card reached the reader (which part read it), or the wait ended without one.
 */
public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
	private final ModuleType[] opened;

	OpenCardReaderEvent(ModuleType[] opened, boolean userCanceled, Throwable exception) {
		super(opened != null, userCanceled, exception);
		this.opened = opened;
	}

	public ModuleType[] getOpenedCardReaders() {
		return opened;
	}
}
