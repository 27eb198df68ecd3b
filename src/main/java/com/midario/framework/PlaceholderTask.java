package com.midario.framework;

import java.util.TimerTask;

/**
 * Stands in for the exit task until the first back press schedules a real one.
 */
final class PlaceholderTask extends TimerTask {
	@Override
	public void run() {
	}
}
