package com.midario.zztong.hp;

import android.content.Intent;

import com.midario.zztong.ui.VPOS;

/**
 * Rate screen, once the reader is checked: opens the card-transfer screen (action 8) for the
 * amount, in cents.
 */
class ConfirmRateTask implements Runnable {
	final Muiltate activity;

	ConfirmRateTask(Muiltate activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, VPOS.class);
		intent.putExtra("action", (byte) 8);
		intent.putExtra("Transfer_Amount_Key", Math.round(activity.amount * 100));
		activity.startActivity(intent);
	}
}
