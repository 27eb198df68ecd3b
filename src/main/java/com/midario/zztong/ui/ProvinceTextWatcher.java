/*
 * Delays area searches on the area search text. Each change removes any pending message 1002 and
 * posts a new one with the text after one second, which ComposeMessageHandler turns into an area
 * query.
 */
package com.midario.zztong.ui;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.midario.framework.HpLogger;

class ProvinceTextWatcher implements TextWatcher {

	final ComposeBaseInfo info;
	
	ProvinceTextWatcher(ComposeBaseInfo base) {
		info = base;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		HpLogger.logError("devuser", "area"+info.selectedBank.getProvinceFlag());
		// If the bank needs a province and none is selected, or the selected one has id -1, a
		// select-province dialog is shown and nothing is queued.
		if (info.selectedBank.getProvinceFlag().equals("1") && (info.selectedProvince == null || -1 == info.selectedProvince.getId())) {
			String title = info.getString(StringResourceIds.tip);
			String msg = info.getString(StringResourceIds.select_Province_tip);
			info.showCancelableDialog(info, title, msg);
		} else {
			info.inputHelper.removeMessages(1002);
			Message msg = info.inputHelper.obtainMessage();
			msg.what = 1002;
			msg.obj = s.toString();
			info.inputHelper.sendMessageDelayed(msg, 1000L);
		}
	}

}
