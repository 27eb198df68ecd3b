package com.midario.zztong.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Drives screens as a user does: types into fields, taps, and follows the screen each tap opens. */
final class Screens {

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for the screen to open another, and opens it as the system would. */
	static <T extends Activity> T next(Activity screen, Class<T> expected) throws Exception {
		Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
		}
		return open(screen, expected, intent);
	}

	private static final Map<Activity, ActivityController<?>> started = new HashMap<Activity, ActivityController<?>>();

	/** Opens a screen over another, which goes to the background as Android's screens do. */
	static <T extends Activity> T open(Activity below, Class<T> type, Intent intent) {
		ActivityController<?> belowController = started.remove(below);
		if (belowController != null) {
			belowController.pause().stop();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.put(controller.get(), controller);
		return controller.get();
	}

	/** Waits for a dialog with this message to show. */
	static AlertDialog dialog(String message) throws Exception {
		Backend.waitFor(() -> showing(message) != null);
		AlertDialog dialog = showing(message);
		if (dialog == null) {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			throw new AssertionError("no dialog \"" + message + "\"; latest: "
					+ (latest == null ? null : shadowOf(latest).getMessage()));
		}
		return dialog;
	}

	private static AlertDialog showing(String message) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}
}
