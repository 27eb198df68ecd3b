/*
 * Whatever button was pressed, closes the dialog first, then calls VPOS.onClick passing a null
 * view.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class DismissAndRetryListener implements DialogInterface.OnClickListener {
	final VPOS vpos;

	DismissAndRetryListener(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		vpos.onClick(null);
	}

}
