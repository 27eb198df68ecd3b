package com.midario.zztong.ui;

/**
 * A click queued until the version check passes: opens registration.
 */
class LoginStepTwoRunnable implements Runnable {
	final LoginActivity login;

	LoginStepTwoRunnable(final LoginActivity login) {
		this.login = login;
	}

	@Override
	public void run() {
		login.openRegister();
	}
}
