/*
 * Forwards the encrypted PIN from the PIN screen to the swiper, showing a wait message before
 * sending.
 */
package com.midario.zztong.ui;

import android.os.SystemClock;

import com.midario.framework.HpLogger;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.zztong.hp.klf.PasswordListener;

final class PasswordInputListener implements PasswordListener {
	final VPOS vpos;

	PasswordInputListener(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void onPasswordEntered(final int length, final String sEncryptPwd) {
		// An empty entry acts like closing the screen: a null PIN is sent and VPOS.onClick(null)
		// runs, without the time check.
		if (length == 0) {
			SwiperFactory.getManager().sendPinCommand(null, this.vpos.getTimeout());
			this.vpos.onClick(null);
			return;
		}
		// ignore repeated submits within 4 seconds
		if ((SystemClock.elapsedRealtime() - VPOS.pendingAmount) < 4000) {
			HpLogger.logError("Test", "不能连续操作-------------");
			return;
		}
		// The shared static VPOS.pendingAmount keeps this accepted submit's elapsed-time stamp for
		// the next check.
		VPOS.pendingAmount = SystemClock.elapsedRealtime();
		this.vpos.showMessage(vpos, vpos.getString(StringResourceIds.pleasewait));

		SwiperFactory.getManager().sendPinCommand(sEncryptPwd, this.vpos.getTimeout());
		HpLogger.logInfo("PWDScreenActivity", "pwd=***");
	}

}
