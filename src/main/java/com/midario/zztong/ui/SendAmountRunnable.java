package com.midario.zztong.ui;

import java.util.Hashtable;

/**
 * Once the reader is checked: opens the card-transfer screen (action 8) for the amount, in cents.
 */
class SendAmountRunnable implements Runnable {
	final ZZTong tong;
	final double amount;

	SendAmountRunnable(final ZZTong tong, final double amount) {
		this.tong = tong;
		this.amount = amount;
	}

	@Override
	public void run() {
		Hashtable<String, Object> extras = new Hashtable<String, Object>();
		extras.put("action", Byte.valueOf((byte) 8));
		extras.put("Transfer_Amount_Key", Long.valueOf(Math.round(amount * 100)));
		tong.launchActivity(tong, VPOS.class, extras);
	}
}
