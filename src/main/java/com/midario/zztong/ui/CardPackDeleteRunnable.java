/*
 * Applies a finished card deletion on screen: it removes the item at index, resets cardIndex to
 * -1, rewrites the tips text and shows a success toast.
 */
package com.midario.zztong.ui;

import com.midario.framework.AppSettings;

class CardPackDeleteRunnable implements Runnable {

	private final CardPackManagerActivity activity;
	private final int index;
	
	CardPackDeleteRunnable(CardPackManagerActivity ma, int index) {
		activity = ma;
		this.index = index;
	}
	
	@Override
	public void run() {
		activity.cardAdapter.removeItem(index);
		activity.cardIndex = -1;
		// With 4 cards left after removal, the text is formatted with 10 - 4 = 6.
		activity.explainView.setText(String.format(
				activity.getResources().getString(
						StringResourceIds.tips_left_card),
				10
						- activity.cardAdapter.getCount()));
		AppSettings
				.showToast(
						activity,
						activity.getResources().getString(
								StringResourceIds.notify_delete_card_success));
		
	}

}
