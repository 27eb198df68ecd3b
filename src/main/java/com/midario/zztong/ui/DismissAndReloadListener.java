package com.midario.zztong.ui;

import android.content.DialogInterface;

/**
 * Card package screen: after a failed exchange, ends the operation and queries the cards again.
 */
class DismissAndReloadListener implements DialogInterface.OnClickListener {
	private final FastTransferActivity activity;

	DismissAndReloadListener(FastTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.resetState();
		activity.queryCard();
	}
}
