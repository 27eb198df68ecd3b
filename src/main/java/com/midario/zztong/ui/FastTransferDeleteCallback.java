/*
 * Passes a card adapter's delete request, by list index, on to FastTransferActivity.deleteCard.
 */
package com.midario.zztong.ui;

import com.midario.zztong.hp.adapter.CardDeleteListener;

class FastTransferDeleteCallback implements CardDeleteListener {
	private final FastTransferActivity activity;

	FastTransferDeleteCallback(FastTransferActivity fa) {
		activity = fa;
	}

	@Override
	public void onDeleteCard(int index) {
		activity.deleteCard(index);
	}
}
