/*
 * Watches the amount field and, after each edit, sets the visibility of the keyboard's delete
 * button; the two earlier callbacks do nothing.
 */
package com.midario.zztong.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button only while an amount is entered.
 */
class AmountTextWatcher implements TextWatcher {
	final AbstractKeyboardInputAmount keyboard;

	AmountTextWatcher(final AbstractKeyboardInputAmount keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the exact text "0.00" hides it, so "0" or an empty field still shows the button.
		keyboard.deleteButton.setVisibility("0.00".equals(s.toString()) ? View.INVISIBLE : View.VISIBLE);
	}
}
