package com.midario.zztong.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches the areas for what is typed, once typing has paused for a second.
 */
class BankBranchWatcher implements TextWatcher {
	final ModifyCashCard card;

	BankBranchWatcher(ModifyCashCard card) {
		this.card = card;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		card.modifyCardHandler.removeMessages(1002);
		card.modifyCardHandler.sendMessageDelayed(card.modifyCardHandler.obtainMessage(1002, s.toString()), 1000L);
	}
}
