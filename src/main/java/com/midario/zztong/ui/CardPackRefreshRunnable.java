/*
 * Loads the given card list into the adapter, then formats the tips text with 10 minus the list
 * size; 3 cards give 7.
 */
package com.midario.zztong.ui;

import java.util.List;

class CardPackRefreshRunnable implements Runnable {

	private final CardPackManagerActivity activity;
	private final List cards;
	
	CardPackRefreshRunnable(CardPackManagerActivity ma, List cards) {
		activity = ma;
		this.cards = cards;
	}
	
	@Override
	public void run() {
		activity.cardAdapter.setData(this.cards,
				activity.getResources());
		activity.explainView.setText(String.format(activity.getResources()
				.getString(StringResourceIds.tips_left_card),
				10 - cards.size()));
	}
}
