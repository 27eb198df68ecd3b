/*
 * Starts the launcher with no server address saved, fills the address dialog it opens with a host
 * and port, and confirms it. It then checks that AppSettings holds the full service URL and that
 * the login screen is the next activity started.
 */
package com.midario.zztong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.midario.framework.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherAsksForServerThenOpensLogin() {
		// Clearing the saved URL first means the dialog found below comes from this launch, which
		// has no server set.
		AppSettings.serverUrl = "";
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		((EditText) dialog.findViewById(ViewIds.et_domain)).setText("127.0.0.1");
		((EditText) dialog.findViewById(ViewIds.et_port)).setText("8099");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper runs two seconds ahead, so any delayed work after the click, such as
		// starting the next screen, is done before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The typed host and port become one URL: the http scheme, host, colon, port and the
		// service path.
		assertEquals("http://127.0.0.1:8099/hpaySft/", AppSettings.serverUrl);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
