package com.midario.zztong.ui;

import android.content.DialogInterface;

/**
 * Any button goes back to login through goToLogin.
 */
class PrimaryActionListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	PrimaryActionListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.tong.goToLogin();
	}

}
