/*
 * Keeps ModifyCashCard.selectedProvince in step with the province spinner; ModifyCardHandler's
 * area search reads it.
 */
package com.midario.zztong.ui;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.BankProvince;

/**
 * Tracks the chosen province; choosing another one clears the area.
 */
class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
	final ModifyCashCard card;

	ProvinceSelectedListener(ModifyCashCard card) {
		this.card = card;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		BankProvince previous = card.selectedProvince;
		card.selectedProvince = (BankProvince) parent.getAdapter().getItem(position);
		// Ids are compared, so picking the same province again, or the first pick when none was
		// set, keeps the chosen area.
		if (previous != null && previous.getId() != card.selectedProvince.getId()) {
			card.clearArea();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		card.selectedProvince = null;
	}
}
