/*
 * Dismisses and clears VPOS's dialog field if set; if dismiss throws, the error is printed and the
 * field is still nulled.
 */
package com.midario.zztong.ui;

import com.midario.framework.HpLogger;

class VPOSDismissIcAppRunnable implements Runnable {
	final VPOS vpos;

	VPOSDismissIcAppRunnable(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void run() {
		try {
			if (vpos.dialog != null) {
				HpLogger.logInfo("", "actually dismiss mSelectICApp dialog");
				vpos.dialog.dismiss();
				vpos.dialog = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			vpos.dialog = null;
		}
	}

}
