/*
 * For any dialog button, dismisses the dialog and then calls VPOS.onClick with a null view
 * argument.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class DismissAndProceedListener implements DialogInterface.OnClickListener {
	final VPOS vpos;

	DismissAndProceedListener(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		vpos.onClick(null);
	}

}
