/*
 * Closes whichever ZZTong dialog delivered the click, for any button, and does nothing else.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	ConfirmDismissListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
