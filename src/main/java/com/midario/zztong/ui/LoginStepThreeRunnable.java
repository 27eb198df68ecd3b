package com.midario.zztong.ui;

/**
 * A click queued until the version check passes: opens password recovery.
 */
class LoginStepThreeRunnable implements Runnable {
	final LoginActivity login;

	LoginStepThreeRunnable(final LoginActivity login) {
		this.login = login;
	}

	@Override
	public void run() {
		login.openFindPassword();
	}
}
