package com.midario.zztong.ui;

import android.content.DialogInterface;

class CardPackDialogClickListener implements DialogInterface.OnClickListener {

	private final CardPackManagerActivity activity;
	
	CardPackDialogClickListener(CardPackManagerActivity ma) {
		activity = ma;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The activity finishes only if the error came during a query (status 0); the state is
		// reset either way.
		byte status = activity.status;
		activity.resetState();
		if (status == 0) {
			activity.finishActivity();
		}
	}

}
