package com.midario.zztong.hp.adapter;

/**
 * Hears that the delete button of a card in the card package was pressed.
 */
public interface CardDeleteListener {
	void onDeleteCard(int index);
}
