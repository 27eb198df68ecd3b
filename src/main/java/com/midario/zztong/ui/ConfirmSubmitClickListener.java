/*
 * Upload confirmation handler: after the device check passes it stores the card serial from
 * BluetoothSupport and sets hasCsn, then starts the upload if the "address" setting is non-empty
 * or requests the address otherwise.
 */
package com.midario.zztong.ui;

import android.text.TextUtils;
import android.view.View;

import com.midario.framework.AppSettings;
import com.midario.zztong.hp.device.BluetoothSupport;

class ConfirmSubmitClickListener implements android.view.View.OnClickListener {

	final ConfirmUploadInfo info;
	
	ConfirmSubmitClickListener(ConfirmUploadInfo info) {
		this.info = info;
	}
	
	@Override
	public void onClick(View v) {
		if (info.checkDeviceSkipUpload(info, true)) {
				info.csn = BluetoothSupport.getCsn();
		    	// hasCsn follows Bluetooth support, not whether getCsn returned a value.
		    	if (BluetoothSupport.isSupported()) {
			    	info.hasCsn = true;
		    	} else {
		    		info.hasCsn = false;
		    	}

	    		if (!TextUtils.isEmpty((String) AppSettings.getInstance().getValue(
						"address"))) {
					info.startUpload();
	    		} else {
					info.requestAddress();
	    		}
		}
	}

}
