package com.newland.mtype.module.common.emv;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the reader's chip-card kernel.
 */
public class EmvModule {
	private Object onlinePinConfig;

	public void setOnlinePinConfig(Object config) {
		onlinePinConfig = config;
	}

	public EmvTransController getEmvTransController(EmvControllerListener listener) {
		return new EmvTransController(listener);
	}
}
