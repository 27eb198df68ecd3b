package com.midario.zztong.hp.ui;

import com.midario.zztong.hp.model.BankInfo;

/**
 * Gets the sub-bank picked from the sub-bank dialog's list.
 */
public interface AreaSelectListener {
	void onSubBankSelected(BankInfo subBank);
}
