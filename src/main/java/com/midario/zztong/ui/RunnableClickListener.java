/*
 * For any button, runs the supplied task directly inside the click callback, without dismissing
 * the dialog.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class RunnableClickListener implements DialogInterface.OnClickListener {
	final VPOS vpos;
	final Runnable task;

	RunnableClickListener(final VPOS act, final Runnable task) {
		this.vpos = act;
		this.task = task;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.task.run();
	}

}
