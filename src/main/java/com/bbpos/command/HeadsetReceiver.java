package com.bbpos.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches the headset jack: the reader counts as present while a plug with a microphone is in.
 */
final class HeadsetReceiver extends BroadcastReceiver {
	private final EmvReader reader;
	private volatile boolean plugged;

	HeadsetReceiver(EmvReader reader, EmvReader owner, byte mode) {
		this.reader = reader;
	}

	/** Whether the reader is plugged in, so that requests can go to it. */
	static boolean isPlugged(HeadsetReceiver receiver) {
		return receiver != null && receiver.plugged;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean now = intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1;
		if (now != plugged) {
			plugged = now;
			if (now) {
				reader.postReset();
			} else {
				reader.postStopped();
			}
		}
	}
}
