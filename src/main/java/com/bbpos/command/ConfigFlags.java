package com.bbpos.command;

import android.content.Context;

/**
 * The reader's protocol settings and the state of a settings update. While busy is set an update
 * owns the reader and ordinary requests are refused.
 */
final class ConfigFlags {
	/** First byte of the check-card, KSN and cancel requests. */
	static final byte MARKER = 0x01;
	/** First byte of an APDU request (0x76). */
	static final byte commandPrefix = 0x00;
	/** Sent with the version request (0x50). */
	static final byte deviceMode = 0x01;
	/** What the reader answers (0x4B) when its optional feature is on. */
	static final byte[] EXPECTED_RESPONSE = { 0x4F, 0x4B };

	static final int DEFAULT_OPTION_COUNT = 0;

	static volatile boolean busy = false;
	static int optionCount = DEFAULT_OPTION_COUNT;
	static boolean useRawData = false;
	static boolean featureEnabled = false;

	static EmvReader reader;
	static DeviceConnection connection;
	static CardSession cardSession;
	static Context context;

	private ConfigFlags() {
	}

	/** Back to the settings a reader starts with. */
	static void reload() {
		optionCount = DEFAULT_OPTION_COUNT;
		useRawData = false;
	}

	static void finishUpdate(boolean success) {
		busy = false;
		Logger.log("update finished: " + success);
	}

	static void cancelUpdate() {
		busy = false;
		Logger.log("update cancelled");
	}

	static void setFeatureEnabled(boolean enabled) {
		featureEnabled = enabled;
	}
}
