package com.midario.zztong.ui;

import android.view.View;

/**
 * A long press on backspace clears the whole amount.
 */
class LongClickAmountListener implements View.OnLongClickListener {
	final AbstractKeyboardInputAmount keyboard;

	LongClickAmountListener(final AbstractKeyboardInputAmount keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public boolean onLongClick(final View v) {
		keyboard.resetAmount();
		return true;
	}
}
