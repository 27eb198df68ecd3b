package com.midario.zztong.ui;

import android.content.Intent;
import android.view.View;

import com.midario.framework.swiper.TransMode;

/**
 * Reads the new card's number with the reader: once the reader is checked, SwipeCard opens for a
 * result (request code 1).
 */
class SwipeCardClickListener implements View.OnClickListener, Runnable {
	final ModifyCashCard card;

	SwipeCardClickListener(ModifyCashCard card) {
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		card.startTransaction(TransMode.SUPER_TRANS, this);
	}

	@Override
	public void run() {
		card.startActivityForResult(new Intent(card, SwipeCard.class), 1);
	}
}
