/*
 * Stores the picked province on ComposeBaseInfo and decides whether the area choice survives. A
 * non-empty "bank_province_name_backup" extra is blanked and the area is kept, so only the first
 * pick after a restore keeps it; any other pick clears the area, as does having nothing selected.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.midario.framework.HpLogger;
import com.midario.zztong.hp.model.BankProvince;

class ProvinceSpinnerListener implements AdapterView.OnItemSelectedListener {

	final ComposeBaseInfo info;
	
	ProvinceSpinnerListener(ComposeBaseInfo base) {
		info = base;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The cast needs the spinner's adapter to hold BankProvince items.
		info.selectedProvince = (BankProvince)parent.getAdapter().getItem(position);
		HpLogger.logError("devuser", "mSelectedProvinceListener---position:"+position);
		HpLogger.logError("devuser", "ComposeBaseInfo:"+info.selectedProvince.getName());
		Intent intent = info.getIntent();
		String	bankProvinceName = intent.getStringExtra("bank_province_name_backup");
		HpLogger.logError("ComposeBaseInfo", "bankProvinceName:"+bankProvinceName);
		if (!TextUtils.isEmpty(bankProvinceName)) {
			intent.putExtra("bank_province_name_backup", "");
		} else {
			info.clearArea();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		info.selectedArea = null;
		info.clearArea();
	}

}
