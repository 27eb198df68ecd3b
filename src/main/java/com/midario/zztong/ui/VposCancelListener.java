/*
 * Calls VPOS.finishActivity for any dialog button, without dismissing the dialog first.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class VposCancelListener implements DialogInterface.OnClickListener {
	final VPOS vpos;

	VposCancelListener(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		vpos.finishActivity();
	}

}
