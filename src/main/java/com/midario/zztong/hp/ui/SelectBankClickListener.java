/*
 * Opens the owning bank picker's popup, anchored under the clicked view.
 */
package com.midario.zztong.hp.ui;

import android.view.View;

class SelectBankClickListener implements View.OnClickListener {

	final HPSelectBankView owner;

	SelectBankClickListener(HPSelectBankView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showPopup(v);
	}
}
