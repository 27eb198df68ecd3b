/*
 * Logs each broadcast it receives and hands it to the owning service's handleConnectIntent, where
 * all connection handling happens.
 */
package com.midario.framework.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midario.framework.HpLogger;
import com.midario.zztong.hp.config.ZZTConfig;

class ConnectStateReceiver extends BroadcastReceiver {

	final SwiperDetectService service;

	ConnectStateReceiver(SwiperDetectService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		HpLogger.logInfo("Test", "onReceive-----------------耳机监听 ------------"
				+ ZZTConfig.debugInfo);

		service.handleConnectIntent(intent);
	}
}
