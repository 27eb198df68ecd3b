/*
 * Handles a tap in the area dialog's list: it closes the owner's dialog first, then passes the
 * adapter's item at the tapped position to the owner's listener, if one is set.
 */
package com.midario.zztong.hp.ui;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.BankArea;

class BankAreaItemClickListener implements AdapterView.OnItemClickListener {

	final HPBankAreaEditView owner;

	BankAreaItemClickListener(HPBankAreaEditView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.dismissDialog();
		if(owner.listener!=null){
			owner.listener.onBankSelected((BankArea)parent.getAdapter().getItem(position));
		}
	}
}
