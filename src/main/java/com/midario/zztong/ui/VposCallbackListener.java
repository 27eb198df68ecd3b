package com.midario.zztong.ui;

import android.content.DialogInterface;

/**
 * Any button press finishes the screen through finishActivity; the dialog is not dismissed here.
 */
class VposCallbackListener implements DialogInterface.OnClickListener {
	final VPOS vpos;

	VposCallbackListener(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		vpos.finishActivity();
	}

}
