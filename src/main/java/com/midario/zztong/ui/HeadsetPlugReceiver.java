/*
 * Turns the reader connection broadcast into a ZZTong status update: a disconnect of the active
 * reader type is fed to onSwipeResult as status 5, then the manager is re-initialised for that
 * type.
 */
package com.midario.zztong.ui;

import com.midario.framework.AppSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midario.framework.HpLogger;
import com.midario.framework.swiper.SwiperConnectionType;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.zztong.hp.config.ZZTConfig;

/** 耳机插拔监听广播 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

	final ZZTong tong;
	
	public HeadsetPlugReceiver(final ZZTong tong) {
		this.tong=tong;
	}
	
	private void handleDisconnect(SwiperConnectionType connectionType) {
		tong.onSwipeResult(0,5,null,false);
		SwiperFactory.getManager().initMode(connectionType);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("swiper_connect_state")) {
			boolean connectState = intent.getBooleanExtra("swiper_connect_state", false);
			int swiperType = intent.getIntExtra("swiper_type", -1);
			// A missing swiper_type extra reads as -1, and such broadcasts are dropped without a
			// log or a result.
			if(-1==swiperType) {
				return;
			}
			SwiperConnectionType connectionType = SwiperConnectionType.values()[swiperType];
			if(!connectState){
				SwiperConnectionType curType=SwiperFactory.getManager().getSwiperMode();	
				// Disconnects of a type other than the manager's current mode are only logged.
				if(connectionType==curType){
					this.handleDisconnect(connectionType);
				}
			}
			HpLogger.logInfo(tong.tag, "HeadsetPlugReceiver CHANNEL:"
					+ AppSettings.channel + "state: " + connectState+" swiperType:"+connectionType);
			// Creates the result bundle if none exists, so ordered-broadcast senders see
			// swiper_result set.
			getResultExtras(true).putBoolean("swiper_result", true);
		}
	}
}
