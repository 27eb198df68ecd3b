/*
 * Reacts to a bank picked in a spinner by storing it on the shared ComposeBaseInfo and then
 * showing or hiding the province, city and sub-bank rows by the bank's three flags. A province
 * flag of "1" also starts a province query for the bank's code; any flag other than "1" clears the
 * matching selection. A non-empty "bank_name_backup" intent extra is then blanked and the earlier
 * area, sub-bank and province choices are kept, so only the first pick after a restore keeps them;
 * every other pick clears them.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.midario.framework.HpLogger;
import com.midario.zztong.hp.model.BankInfo;

class BankSpinnerListener implements AdapterView.OnItemSelectedListener {

	final ComposeBaseInfo info;
	
	BankSpinnerListener(ComposeBaseInfo base) {
		info = base;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		HpLogger.logError("devuser", "mMainBank---position:" +position);
		// The cast needs the spinner's adapter to hold BankInfo items.
		info.selectedBank = (BankInfo)parent.getAdapter().getItem(position);
		HpLogger.logError("devuser", "mMainBank:"+info.selectedBank.getName());
		if (info.selectedBank.getProvinceFlag().equals("1")) {
			info.provincesRow.setVisibility(View.VISIBLE);
			info.provincesLineView.setVisibility(View.VISIBLE);
			
			final String bankCode = info.selectedBank.getCode();
			info.queryProvinceList(bankCode);
		} else {
			info.selectedProvince = null;
			info.provincesRow.setVisibility(View.GONE);
			info.provincesLineView.setVisibility(View.GONE);
		}
		if (info.selectedBank.getAreaFlag().equals("1")) {
			info.cityRow.setVisibility(View.VISIBLE);
			info.cityLineView.setVisibility(View.VISIBLE);
		} else {
			info.clearArea();
			info.cityRow.setVisibility(View.GONE);
			info.cityLineView.setVisibility(View.GONE);
		}
		if (info.selectedBank.getSubBankFlag().equals("1")) {
			info.subBankRow.setVisibility(View.VISIBLE);
			info.subBankLineView.setVisibility(View.VISIBLE);
		} else {
			info.clearSubBank();
			info.subBankRow.setVisibility(View.GONE);
			info.subBankLineView.setVisibility(View.GONE);
		}
		
		
		Intent intent = info.getIntent();
		String	bankNameBackup = intent.getStringExtra("bank_name_backup");
		if (!TextUtils.isEmpty(bankNameBackup)) {
			intent.putExtra("bank_name_backup", "");
		} else {
			info.clearSubBank();
			info.clearArea();
			info.selectedProvince = null;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		info.selectedBank = null;
		info.selectedProvince = null;
		info.selectedArea = null;
		info.clearSubBank();
		info.clearArea();
	}

}
