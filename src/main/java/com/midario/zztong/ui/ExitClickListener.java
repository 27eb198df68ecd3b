/*
 * Finishes the ZZTong activity for any dialog button, without calling dismiss on the dialog first.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	ExitClickListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		tong.finish();
	}

}
