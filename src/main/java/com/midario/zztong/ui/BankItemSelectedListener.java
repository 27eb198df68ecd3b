/*
 * Writes the spinner's pick into ModifyCashCard's shared selection fields, then shows or hides
 * three row pairs (layout plus divider line) from the bank's flags. Of the three, only the
 * province rows start a query here.
 */
package com.midario.zztong.ui;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.BankInfo;

/**
 * Shows the province, area and sub-bank rows the picked bank asks for and loads its provinces. A
 * change of bank clears the area and sub-bank chosen for the last one.
 */
class BankItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ModifyCashCard card;

	BankItemSelectedListener(ModifyCashCard card) {
		this.card = card;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		BankInfo previous = card.selectedBank;
		card.selectedBank = (BankInfo) parent.getAdapter().getItem(position);
		// Code "-1" marks a placeholder entry: selectedBank still holds it, but nothing is
		// cleared, shown or hidden.
		if ("-1".equals(card.selectedBank.getCode())) {
			return;
		}
		// Codes are compared, so the first pick (previous null) or the same bank again keeps the
		// earlier province, area and sub-bank.
		if (previous != null && !previous.getCode().equals(card.selectedBank.getCode())) {
			card.selectedProvince = null;
			card.clearArea();
			card.clearSubBank();
		}
		// A flag counts only when it equals "1"; null or any other value hides the rows.
		boolean province = "1".equals(card.selectedBank.getProvinceFlag());
		card.provincesLayout.setVisibility(province ? View.VISIBLE : View.GONE);
		card.provincesLine.setVisibility(province ? View.VISIBLE : View.GONE);
		if (province) {
			card.queryProvinceList(card.selectedBank.getCode());
		}
		boolean area = "1".equals(card.selectedBank.getAreaFlag());
		card.cityLayout.setVisibility(area ? View.VISIBLE : View.GONE);
		card.cityLine.setVisibility(area ? View.VISIBLE : View.GONE);
		boolean subBank = "1".equals(card.selectedBank.getSubBankFlag());
		card.subBankLayout.setVisibility(subBank ? View.VISIBLE : View.GONE);
		card.subBankLine.setVisibility(subBank ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		card.selectedBank = null;
	}
}
