/*
 * Dismisses the ZZTong dialog on any button press; the which value does not change the outcome.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	DismissClickListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
