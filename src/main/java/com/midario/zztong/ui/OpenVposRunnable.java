package com.midario.zztong.ui;

import java.util.Hashtable;

/**
 * Once the reader is checked: opens the card screen with the given extras (its action first).
 */
class OpenVposRunnable implements Runnable {
	final ZZTong tong;
	final Hashtable<String, Object> extras;

	OpenVposRunnable(final ZZTong tong, final Hashtable<String, Object> extras) {
		this.tong = tong;
		this.extras = extras;
	}

	@Override
	public void run() {
		tong.launchActivity(tong, VPOS.class, extras);
	}
}
