package com.midario.zztong.ui;

import java.util.List;

/**
 * Card package screen: shows the cards the query returned.
 */
class RefreshCardListRunnable implements Runnable {
	private final FastTransferActivity activity;
	private final List<String> cards;

	RefreshCardListRunnable(FastTransferActivity activity, List<String> cards) {
		this.activity = activity;
		this.cards = cards;
	}

	@Override
	public void run() {
		activity.cardAdapter.setData(cards, activity.getResources());
	}
}
