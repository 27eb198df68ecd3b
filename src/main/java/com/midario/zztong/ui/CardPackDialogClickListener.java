package com.midario.zztong.ui;

import android.content.DialogInterface;

class CardPackDialogClickListener implements DialogInterface.OnClickListener {

	private final CardPackManagerActivity activity;
	
	CardPackDialogClickListener(CardPackManagerActivity ma) {
		activity = ma;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// State is reset first; the activity finishes only if status is 0 afterwards.
		activity.resetState();
		if (activity.status == 0) {
			activity.finishActivity();
		}
	}

}
