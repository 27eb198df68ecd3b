/*
 * Opens the system wireless settings screen on any dialog button.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.midario.framework.BaseActivity;

class WirelessSettingsClickListener implements DialogInterface.OnClickListener {
	final ZZTong owner;
	final BaseActivity activity;

	/**
	 * Fields are assigned crosswise: the second argument goes to activity, which onClick uses to
	 * start the settings screen.
	 */
	WirelessSettingsClickListener(final ZZTong activity, final BaseActivity owner) {
		this.owner = activity;
		this.activity = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

}
