/*
 * Handles a pick from the sub-bank dialog's list: closes the dialog, then hands the picked
 * sub-bank to the owner's listener when one is set.
 */
package com.midario.zztong.hp.ui;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.BankInfo;

class SubBankItemClickListener implements AdapterView.OnItemClickListener {

	final HPSubBankEditView owner;

	SubBankItemClickListener(HPSubBankEditView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.dismissDialog();
		if(owner.listener!=null){
			// The adapter's items must be BankInfo entries, or this cast fails.
			owner.listener.onSubBankSelected((BankInfo)parent.getAdapter().getItem(position));
		}
	}
}
