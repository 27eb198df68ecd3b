/*
 * Turns edits in the sub-bank search text into a delayed query. Each change removes any pending
 * message 1001 on inputHelper and posts a new one carrying the text, so only text left unchanged
 * for one second reaches ComposeMessageHandler.
 */
package com.midario.zztong.ui;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

class BankTextWatcher implements TextWatcher {

	final ComposeBaseInfo info;
	
	BankTextWatcher(ComposeBaseInfo base) {
		info = base;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With no bank, or a bank with sub-bank flag "1" and code "-1", a select-bank dialog is
		// shown and nothing is queued.
		if (info.selectedBank == null || ("1".equals(info.selectedBank.getSubBankFlag()) && "-1".equals(info.selectedBank.getCode()))) {
			String title = info.getString(StringResourceIds.tip);
			String msg = info.getString(StringResourceIds.select_bank_tip);
			info.showCancelableDialog(info, title, msg);
		} else {
			info.inputHelper.removeMessages(1001);
			Message msg = info.inputHelper.obtainMessage();
			msg.what = 1001;
			msg.obj = s.toString();
			info.inputHelper.sendMessageDelayed(msg, 1000L);
		}
	}

}
