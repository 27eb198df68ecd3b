package com.midario.zztong.ui;

import android.content.DialogInterface;

/**
 * Any button of this dialog ends the wait through stopSwiping.
 */
class CancelWaitClickListener implements DialogInterface.OnClickListener {
	final VPOS vpos;

	CancelWaitClickListener(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		vpos.stopSwiping();
	}

}
