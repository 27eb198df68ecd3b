package com.midario.zztong.ui;

import android.content.DialogInterface;

import com.midario.framework.AppSettings;

class MarketOrUrlClickListener implements DialogInterface.OnClickListener {
	final ZZTong owner;
	final ZZTong activity;
	final String fallbackUrl;

	/**
	 * Fields are filled crosswise: the second argument goes to activity, which onClick uses for
	 * the package name and both openUrl calls.
	 */
	MarketOrUrlClickListener(final ZZTong activity, final ZZTong owner, final String url) {
		this.owner = activity;
		this.activity = owner;
		this.fallbackUrl = url;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			final String url = "market://details?id=" + this.activity.getPackageName();
			AppSettings.getInstance().openUrl(this.activity, url, true);
		} catch (final Exception anfe) {
			try {
				AppSettings.getInstance().openUrl(this.activity, fallbackUrl, true);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

}
