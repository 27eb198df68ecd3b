/*
 * Starts LoginActivity from Welcome and then finishes Welcome, so Back does not return to it.
 */
package com.midario.zztong.ui;

import android.content.Intent;

class WelcomeToLoginRunnable implements Runnable {
	final Welcome welcome;

	WelcomeToLoginRunnable(final Welcome welcome) {
		this.welcome = welcome;
	}

	@Override
	public void run() {
		welcome.startActivity(new Intent(welcome, LoginActivity.class));
		welcome.finish();
	}
}
