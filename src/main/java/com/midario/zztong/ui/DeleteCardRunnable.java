/*
 * Removes the card at the given adapter position and shows a success toast; the position must
 * still point at the deleted card when this runs on the screen.
 */
package com.midario.zztong.ui;

import com.midario.framework.AppSettings;

/**
 * Card package screen: removes the deleted card's row.
 */
class DeleteCardRunnable implements Runnable {
	private final FastTransferActivity activity;
	private final int index;

	DeleteCardRunnable(FastTransferActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void run() {
		activity.cardAdapter.removeItem(index);
		AppSettings.showToast(activity,
				activity.getString(StringResourceIds.notify_delete_card_success));
	}
}
