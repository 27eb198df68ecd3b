/*
 * Callback the area field uses to report the BankArea picked from its dialog list.
 */
package com.midario.zztong.hp.ui;

import com.midario.zztong.hp.model.BankArea;

public interface BankAreaListener {

	public void onBankSelected(BankArea mBankArea);
	
}
