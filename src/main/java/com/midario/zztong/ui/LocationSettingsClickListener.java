/*
 * Opens the system location source settings from ZZTong, then dismisses the dialog.
 */
package com.midario.zztong.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	LocationSettingsClickListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// If no activity handles the settings intent, the exception is printed and the dialog
			// stays open, since dismiss only follows a successful startActivity.
			final Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			tong.startActivity(i);
			dialog.dismiss();
		} catch (final ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
