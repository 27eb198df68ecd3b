/*
 * Any button press ends the ZZTong activity via finish; the which argument is not consulted.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final ZZTong tong;

	FinishClickListener(final ZZTong act) {
		this.tong = act;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		tong.finish();
	}

}
