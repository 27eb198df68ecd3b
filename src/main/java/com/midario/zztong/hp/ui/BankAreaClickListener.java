/*
 * Opens the owning area field's selection dialog whenever the view this listener is attached to is
 * clicked.
 */
package com.midario.zztong.hp.ui;

import android.view.View;

class BankAreaClickListener implements View.OnClickListener {

	final HPBankAreaEditView owner;

	BankAreaClickListener(HPBankAreaEditView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showDialog();
	}
}
