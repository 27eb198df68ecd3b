package com.midario.zztong.ui;

import android.content.DialogInterface;

/**
 * Any button ends the session: the changed password has to be used to log in again.
 */
class LoginRedirectListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	LoginRedirectListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		tong.goToLogin();
	}
}
