package com.midario.zztong.ui;

import android.content.Intent;

/**
 * Once the reader is checked: opens the payee form for a super transfer (15) or a card repayment
 * (16).
 */
class StartTransferRunnable implements Runnable {
	final ZZTong tong;
	final byte action;

	StartTransferRunnable(final ZZTong tong, final byte action) {
		this.tong = tong;
		this.action = action;
	}

	@Override
	public void run() {
		Intent intent = new Intent(tong, SuperTransferAccounts.class);
		intent.putExtra("action", action);
		tong.startActivity(intent);
	}
}
