package com.midario.zztong.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.midario.framework.AppSettings;
import com.midario.zztong.hp.config.ZZTConfig;

import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** The stand-in server, started once for the test run, and the app pointed at it. */
final class Backend {
	private static BackendServer server;

	static synchronized BackendServer start(Context context) throws Exception {
		ShadowDialog.reset();
		if (server == null) {
			server = BackendServer.start(0, "stubs/standin/backend-data.txt");
		}
		AppSettings.getInstance().saveServer(context, ZZTConfig.env.serverUrlKey,
				"http://127.0.0.1:" + server.getPort() + "/hpaySft/", "");
		return server;
	}

	/** Runs the main looper, its clock going with real time, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app run for a while with nothing to wait for. */
	static void pause(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
