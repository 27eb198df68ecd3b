/*
 * Closes the dialog for any button; no other action follows on the ZZTong screen or elsewhere.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	DismissOnlyListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
