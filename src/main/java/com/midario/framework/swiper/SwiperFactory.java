/*
 * Keeps one shared ApiSwiper and fits it with a new reader session for a chosen SwiperType.
 * NEWLAND_BLUETOOTH, GJACK_VOICE_MAG and BBPOS_VOICE get sessions. Both voice types are wrapped in
 * EncryptingSwiper, and the BBPOS one also gets the manager itself.
 */
package com.midario.framework.swiper;

import android.content.Context;

public class SwiperFactory {

	private static SwiperController manager = new ApiSwiper();

	public static SwiperController getManager() {
		return manager;
	}

	public static boolean initSwiper(Context context, SwiperType type, String address) {
		SwipeSession session = null;
		boolean isReady;
		if (null != SwiperFactory.manager) {
			// release the current session before creating a new one
			SwiperFactory.manager.initMode(null);
			// Any other type, such as KOAL_VOICE, leaves session null and returns false. The old
			// session has already been released by then.
			switch (type) {
			case NEWLAND_BLUETOOTH:
				session = new NewlandBluetoothSwiper(context.getApplicationContext(), address);
				break;
			case GJACK_VOICE_MAG:
				session = new EncryptingSwiper(
						new CSwiperCardReader(context.getApplicationContext()));
				break;
			case BBPOS_VOICE:
				session = new EncryptingSwiper(new BbposVoiceSwiper(
						context.getApplicationContext(), SwiperFactory.manager));
				break;
			default:
				break;
			}
			// A session is installed only when available. Otherwise the manager is left with no
			// session.
			if (session != null && session.isAvailable()) {
				SwiperFactory.manager.setSession(session);
				isReady = true;
			} else {
				isReady = false;
			}
		} else {
			isReady = false;
		}
		return isReady;
	}

}
