package com.midario.zztong.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Card package screen: shows the bill rows added after the adapter was set.
 */
class RefreshHandler extends Handler {
	private final FastTransferActivity activity;

	RefreshHandler(FastTransferActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.billAdapter != null) {
			activity.billAdapter.notifyDataSetChanged();
		}
	}
}
