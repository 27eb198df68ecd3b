/*
 * Dialog button handler that opens the system location settings screen and then dismisses the
 * dialog.
 */
package com.midario.zztong.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class GpsSettingsClickListener implements DialogInterface.OnClickListener {

	final ZZTong activity;
	
	GpsSettingsClickListener(ZZTong activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			activity.startActivity(intent);
			dialog.dismiss();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
