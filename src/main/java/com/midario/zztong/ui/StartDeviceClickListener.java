/*
 * Starts the device activity from ZZTong only when checkReady(tong, true) passes; otherwise the
 * click does nothing.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class StartDeviceClickListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	StartDeviceClickListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (this.tong.checkReady(tong, true)) {
			tong.startActivity(tong.getStartDeviceIntent());
		}
	}

}
