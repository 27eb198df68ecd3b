/*
 * On PIN-screen close, sends the swiper a null PIN with the VPOS timeout, then calls
 * VPOS.onClick(null).
 */
package com.midario.zztong.ui;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.zztong.hp.klf.CloseListener;

final class PasswordCloseListener implements CloseListener {
	final VPOS vpos;

	PasswordCloseListener(final VPOS act) {
		this.vpos = act;
	}

	@Override
	public void onCloseClicked() {
		SwiperFactory.getManager().sendPinCommand(null, this.vpos.getTimeout());
		this.vpos.onClick(null);
	}

}
