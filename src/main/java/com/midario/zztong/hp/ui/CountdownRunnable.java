package com.midario.zztong.hp.ui;

/**
 * One second of a VerificationCodeButton's countdown: shows the seconds left after the button's
 * text and, at zero, gives the button back.
 */
class CountdownRunnable implements Runnable {
	final VerificationCodeButton button;

	CountdownRunnable(VerificationCodeButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		button.elapsedSeconds++;
		int left = button.countdownSeconds - button.elapsedSeconds;
		if (left <= 0) {
			button.reset();
		} else {
			button.setText(button.originalText + "(" + left + ")");
			button.handler.postDelayed(this, 1000);
		}
	}
}
