package com.midario.zztong.ui;

import android.content.DialogInterface;

/**
 * Any button opens the merchant data form, which a merchant who has uploaded nothing fills first.
 */
class QualificationsConfirmListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	QualificationsConfirmListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		tong.startActivity(tong.buildBaseInfoIntent());
	}
}
