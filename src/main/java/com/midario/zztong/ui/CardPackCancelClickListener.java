/*
 * Dialog button handler that dismisses the dialog and then finishes the card pack activity through
 * its finishActivity method.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class CardPackCancelClickListener implements DialogInterface.OnClickListener {

	private final CardPackManagerActivity activity;
	
	
	CardPackCancelClickListener(CardPackManagerActivity ma) {
		activity = ma;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finishActivity();
	}

}
