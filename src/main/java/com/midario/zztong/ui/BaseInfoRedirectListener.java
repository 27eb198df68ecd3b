package com.midario.zztong.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Any button returns to the basic information screen, which shows the new phone number.
 */
class BaseInfoRedirectListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	BaseInfoRedirectListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		Intent intent = new Intent(tong, BaseInfo.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tong.startActivity(intent);
		tong.finish();
	}
}
