package com.midario.zztong.ui;

import android.content.DialogInterface;

import com.midario.zztong.hp.device.BluetoothSupport;

/**
 * Passes the swiper id BluetoothSupport holds at click time to bindSwiper.
 */
class ReadSwiperIdListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	ReadSwiperIdListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final String swiperId = BluetoothSupport.getCsn();
		this.tong.bindSwiper(swiperId);
	}

}
