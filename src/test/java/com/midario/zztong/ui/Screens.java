package com.midario.zztong.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	/**
	 * Fills the fields with each case's values, taps the button and checks the toast: the last value
	 * of a case names the string the screen is to show.
	 */
	static void refusals(Activity screen, int[] fields, int button, String[][] cases) {
		for (String[] c : cases) {
			for (int i = 0; i < fields.length; i++) {
				type(screen, fields[i], c[i]);
			}
			tap(screen, button);
			String expected = c[fields.length];
			int id = screen.getResources().getIdentifier(expected, "string", screen.getPackageName());
			org.junit.Assert.assertEquals(expected, screen.getString(id), ShadowToast.getTextOfLatestToast());
		}
	}

	/** A new login screen with the account and password typed and login tapped. */
	static LoginActivity logIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, ViewIds.textview_account, account);
		type(login, ViewIds.textview_pwd, password);
		tap(login, ViewIds.button_login);
		return login;
	}

	/** Logs in and waits for the home tab. */
	static InputPaymentAmount home(String account, String password) throws Exception {
		return next(logIn(account, password), InputPaymentAmount.class);
	}

	/**
	 * Waits for the screen to open the expected one, and opens it as the system would. Screens
	 * opened meanwhile by others (a closing screen going home) are passed over.
	 */
	static <T extends Activity> T next(Activity screen, Class<T> expected) throws Exception {
		Intent[] found = new Intent[1];
		List<Intent> others = new ArrayList<Intent>();
		Backend.waitFor(() -> {
			for (Intent intent; found[0] == null && (intent = shadowOf(screen).getNextStartedActivity()) != null;) {
				if (intent.getComponent() == null) {
					intent.setComponent(screen.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
				}
				if (expected.getName().equals(intent.getComponent().getClassName())) {
					found[0] = intent;
				} else {
					others.add(intent);
				}
			}
			return found[0] != null;
		});
		if (found[0] == null) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + others);
		}
		return open(screen, expected, found[0]);
	}

	private static final Map<Activity, ActivityController<?>> started = new HashMap<Activity, ActivityController<?>>();
	private static final Map<Activity, ActivityController<?>> stopped = new HashMap<Activity, ActivityController<?>>();

	/** Opens a screen over another, which goes to the background as Android's screens do. */
	static <T extends Activity> T open(Activity below, Class<T> type, Intent intent) {
		ActivityController<?> belowController = started.remove(below);
		if (belowController != null) {
			belowController.pause().stop();
			stopped.put(below, belowController);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.put(controller.get(), controller);
		return controller.get();
	}

	/** Comes back to a screen that another one covered: it starts again. */
	static void back(Activity below) {
		ActivityController<?> controller = stopped.remove(below);
		started.put(below, controller.restart().resume());
	}

	/** Waits for a dialog with this message to show. */
	static AlertDialog dialog(String message) throws Exception {
		Backend.waitFor(() -> showing(message) != null);
		AlertDialog dialog = showing(message);
		if (dialog == null) {
			List<String> shown = new ArrayList<String>();
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog) {
					shown.add(d.isShowing() + ":" + shadowOf((AlertDialog) d).getMessage());
				}
			}
			throw new AssertionError("no dialog \"" + message + "\"; shown: " + shown);
		}
		return dialog;
	}

	private static AlertDialog showing(String message) {
		AlertDialog newest = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				newest = (AlertDialog) d;
			}
		}
		return newest;
	}
}
