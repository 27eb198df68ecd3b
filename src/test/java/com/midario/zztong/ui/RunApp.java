/*
 * Walks the app from Welcome to the login screen, following each activity the current screen
 * starts and printing what it shows; it checks nothing. print flattens the window's view tree
 * through texts, which recurses into groups. The loop idles the main looper between screens so
 * timed moves to the next screen can happen.
 */
package com.midario.zztong.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app from its launcher with Robolectric as the host: answers Welcome's server dialog with
 * the stand-in server's address (-Dport, default 8099), and prints what each screen shows until the
 * login screen is up. Run: mvn -q test -Dtest=RunApp -Dport=8099
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Activity screen = Robolectric.buildActivity(Welcome.class).setup().get();
		print(screen);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The fields are filled only when Welcome showed its server dialog. Without one, the walk
		// goes on as it is.
		if (dialog != null) {
			((EditText) dialog.findViewById(ViewIds.et_domain)).setText("127.0.0.1");
			((EditText) dialog.findViewById(ViewIds.et_port)).setText(System.getProperty("port", "8099"));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		while (!(screen instanceof LoginActivity)) {
			// This advances the main looper's clock by two seconds, so posts delayed up to that
			// long run before the check for a started activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// If no screen started in that time, the walk ends, so a screen that stays put stops
			// the loop instead of leaving it spinning.
			if (next == null) {
				break;
			}
			// The named activity is built with the same intent, so its extras reach it as they
			// would from the system.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			print(screen);
		}
		// Background work gets a second, then what it posted to the main looper is run, so the
		// last print shows the final screen after it has updated.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		print(screen);
	}

	private static void print(Activity screen) {
		StringBuilder sb = new StringBuilder("== " + screen.getClass().getSimpleName() + ":");
		texts(screen.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	private static void texts(View view, StringBuilder sb) {
		// A view that is not visible is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
