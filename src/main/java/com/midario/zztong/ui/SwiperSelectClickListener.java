/*
 * Chooses how a card reader is set up, depending on two flags.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.midario.framework.swiper.SwiperType;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.device.BluetoothSupport;

class SwiperSelectClickListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	SwiperSelectClickListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Without the isKlfDevice flag, the Bluetooth device list opens for a result under request
		// code 101.
		if (!ZZTConfig.isKlfDevice) {
			final Intent serverIntent = new Intent(this.tong, BTDeviceListActivity.class);
			this.tong.startActivityForResult(serverIntent, 101);
		} else if (!BluetoothSupport.isSupported()) {
			final Intent intent = new Intent(tong, SwipeDevice.class);
			tong.startActivity(intent);
		} else {
			// Otherwise the first entry of swipe_model selects the SwiperType by ordinal, e.g. 2
			// selects SwiperType.values()[2].
			final int[] model = tong.getResources().getIntArray(IntegerResources.swipe_model);
			final SwiperType swiperType = SwiperType.values()[model[0]];
			this.tong.selectSwiper(swiperType);
		}
	}

}
