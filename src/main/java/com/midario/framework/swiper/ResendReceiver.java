/*
 * Serves as the final receiver of the service's ordered connection-state broadcast, keeping the
 * triggering intent. If no receiver set swiper_result to true, it posts a ResendTask on the main
 * looper 200 ms later, which repeats the service's handling.
 */
package com.midario.framework.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.midario.framework.HpLogger;

class ResendReceiver extends BroadcastReceiver {

	final SwiperDetectService service;
	final Intent originalIntent;

	ResendReceiver(SwiperDetectService service, Intent incoming) {
		this.service = service;
		originalIntent = incoming;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Passing true makes an empty bundle when none exists. A missing swiper_result then reads
		// as false and causes a resend.
		Bundle extras = getResultExtras(true);
		if (!extras.getBoolean("swiper_result")) {
			HpLogger.logInfo("SwiperDetectService", "resend");
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new ResendTask(this), 200);
		}
	}
}
