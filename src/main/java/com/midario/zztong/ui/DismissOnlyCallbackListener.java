/*
 * Handles every button the same way: dismiss the dialog, then call VPOS.onClick with a null view.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class DismissOnlyCallbackListener implements DialogInterface.OnClickListener {
	final VPOS vpos;

	DismissOnlyCallbackListener(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		vpos.onClick(null);
	}

}
