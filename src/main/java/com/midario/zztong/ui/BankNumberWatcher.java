package com.midario.zztong.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches the sub-banks for what is typed, once typing has paused for a second.
 */
class BankNumberWatcher implements TextWatcher {
	final ModifyCashCard card;
	/** The search message ModifyCardHandler runs for this field. */
	private final int search;

	BankNumberWatcher(ModifyCashCard card) {
		this(card, 1001);
	}

	BankNumberWatcher(ModifyCashCard card, int search) {
		this.card = card;
		this.search = search;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		card.modifyCardHandler.removeMessages(search);
		card.modifyCardHandler.sendMessageDelayed(card.modifyCardHandler.obtainMessage(search, s.toString()), 1000L);
	}
}
