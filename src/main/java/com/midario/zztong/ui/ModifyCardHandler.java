/*
 * Turns each delayed search message, whose obj holds the typed text, into a query on the owning
 * ModifyCashCard. The screen is held through a WeakReference, so a queued message holds no strong
 * reference to it.
 */
package com.midario.zztong.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Runs the searches the watchers put off: sub-banks (1001) and areas (1002) of the chosen bank.
 */
class ModifyCardHandler extends Handler {
	private final WeakReference<ModifyCashCard> cardRef;

	ModifyCardHandler(ModifyCashCard card) {
		cardRef = new WeakReference<ModifyCashCard>(card);
	}

	@Override
	public void handleMessage(Message msg) {
		ModifyCashCard card = cardRef.get();
		String text = ((String) msg.obj).trim();
		// Nothing is queried once the screen is gone, before a bank is picked, or when the text is
		// blank after trimming, e.g. "  ".
		if (card == null || card.selectedBank == null || TextUtils.isEmpty(text)) {
			return;
		}
		if (msg.what == 1001) {
			card.querySubBankList(card.selectedBank.getCode(), text);
		} else if (msg.what == 1002) {
			// The area search narrows by province id only when a province is chosen, else passes
			// null.
			card.queryBankAreaList(card.selectedBank.getCode(), text,
					card.selectedProvince == null ? null : String.valueOf(card.selectedProvince.getId()));
		}
	}
}
