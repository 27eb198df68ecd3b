package com.midario.framework;

import java.util.TimerTask;

/**
 * Ends the double-back-exit window: after it runs, a back press prompts again instead of exiting.
 */
final class ExitResetTask extends TimerTask {
	final BaseActivity activity;

	ExitResetTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BaseActivity.exitPrompted = false;
	}
}
