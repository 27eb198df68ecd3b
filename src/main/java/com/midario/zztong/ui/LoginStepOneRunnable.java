package com.midario.zztong.ui;

/**
 * A click queued until the version check passes: submits the login form.
 */
class LoginStepOneRunnable implements Runnable {
	final LoginActivity login;

	LoginStepOneRunnable(final LoginActivity login) {
		this.login = login;
	}

	@Override
	public void run() {
		login.submitLogin();
	}
}
