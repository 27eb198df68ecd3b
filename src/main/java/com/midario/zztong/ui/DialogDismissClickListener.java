/*
 * On a view click, closes its AlertDialog and then calls VPOS.onClick with a null view argument.
 */
package com.midario.zztong.ui;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
	final AlertDialog dialog;

	final VPOS vpos;

	DialogDismissClickListener(final VPOS act, final AlertDialog dialog) {
		this.vpos = act;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		vpos.onClick(null);
	}

}
