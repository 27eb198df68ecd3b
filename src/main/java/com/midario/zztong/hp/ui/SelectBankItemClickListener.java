/*
 * Records a tapped bank as the picker's selection, showing its logo and name, then closes the
 * popup.
 */
package com.midario.zztong.hp.ui;

import android.view.View;
import android.widget.AdapterView;

class SelectBankItemClickListener implements AdapterView.OnItemClickListener {

	final HPSelectBankView owner;

	SelectBankItemClickListener(HPSelectBankView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Out-of-range positions leave the selection unchanged, but the popup is still dismissed.
		if(owner.banks!=null && position >= 0 && owner.banks.size() > position){
			owner.selectedIndex = position;
			owner.checkIcon.setVisibility(View.VISIBLE);
			owner.checkIcon.setImageResource(owner.banks.get(position).logoRes);
			owner.nameText.setText(owner.banks.get(position).name);
		}
		owner.popup.dismiss();
	}
}
