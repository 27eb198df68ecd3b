package com.midario.zztong.ui;

import android.content.DialogInterface;

/**
 * Card package screen: the server's error dialog ends the operation in progress.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	private final FastTransferActivity activity;

	ConfirmDeleteListener(FastTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.resetState();
	}
}
