package com.midario.zztong.ui;

/**
 * Searches the areas for what is typed, once typing has paused for a second.
 */
class BankBranchWatcher extends BankNumberWatcher {

	BankBranchWatcher(ModifyCashCard card) {
		super(card, 1002);
	}
}
