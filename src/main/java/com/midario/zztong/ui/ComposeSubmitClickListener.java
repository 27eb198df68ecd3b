/*
 * Submit button handler: once validation and the device check both pass, it submits the form if
 * the "address" setting is non-empty, and otherwise requests the address first.
 */
package com.midario.zztong.ui;

import android.text.TextUtils;
import android.view.View;

import com.midario.framework.AppSettings;

class ComposeSubmitClickListener implements View.OnClickListener {

	final ComposeBaseInfo info;
	
	ComposeSubmitClickListener(ComposeBaseInfo base) {
		info = base;
	}
	
	@Override
	public void onClick(View v) {
		// checkDeviceSkipUpload runs only after validateInput passes.
		if (this.info.validateInput() && this.info.checkDeviceSkipUpload(this.info, true)) {
			if (!TextUtils.isEmpty((String) AppSettings.getInstance().getValue(
					"address"))) {
				this.info.submitInfo();
			} else {
				this.info.requestAddress();
			}
		}
	}

}
