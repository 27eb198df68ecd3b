package com.midario.zztong.hp.ui;

import android.view.View;

/**
 * Each click on the field opens the owner's sub-bank dialog.
 */
class SubBankClickListener implements View.OnClickListener {

	final HPSubBankEditView owner;

	SubBankClickListener(HPSubBankEditView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showDialog();
	}
}
