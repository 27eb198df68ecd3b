/*
 * Passes a card adapter's delete request, by list index, on to CardPackManagerActivity.deleteCard.
 */
package com.midario.zztong.ui;

import com.midario.zztong.hp.adapter.CardDeleteListener;

class CardPackDeleteCallback implements CardDeleteListener {
	private final CardPackManagerActivity activity;
	CardPackDeleteCallback(CardPackManagerActivity ma) {
		activity = ma;
	}
	@Override
	public void onDeleteCard(int index) {
		activity.deleteCard(index);
	}
}
