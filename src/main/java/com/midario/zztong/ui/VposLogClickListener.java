/*
 * Handles a VPOS dialog button; the which argument plays no part, so every button behaves alike,
 * and the dialog is not dismissed before finishActivity runs.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

import com.midario.framework.HpLogger;

/**
 * Logs each click, then finishes the screen like VposCallbackListener.
 */
class VposLogClickListener implements DialogInterface.OnClickListener {
	final VPOS vpos;

	VposLogClickListener(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		HpLogger.logInfo("-------", "onClick!");
		vpos.finishActivity();
	}

}
