/*
 * On a view click, closes its AlertDialog first and then has VPOS refresh its amount display.
 */
package com.midario.zztong.ui;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissCallListener implements View.OnClickListener {
	final AlertDialog dialog;

	final VPOS vpos;

	DialogDismissCallListener(final VPOS act, final AlertDialog dialog) {
		this.vpos = act;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		vpos.updateAmountDisplay();
	}

}
