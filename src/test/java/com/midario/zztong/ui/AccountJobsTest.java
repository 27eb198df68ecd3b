package com.midario.zztong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.midario.zztong.hp.account.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		Backend.start(RuntimeEnvironment.getApplication());
	}

	private LoginActivity login(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(ViewIds.textview_account)).setText(account);
		((TextView) login.findViewById(ViewIds.textview_pwd)).setText(password);
		login.findViewById(ViewIds.button_login).performClick();
		return login;
	}

	@Test
	public void logInOpensHomeTab() throws Exception {
		LoginActivity login = login("demo01", "abc123");
		Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(InputPaymentAmount.class.getName(), next.getComponent().getClassName());
		assertEquals("demo01", AccountStore.getAccount());
		assertEquals("13800000001", AccountStore.getPhone());
	}

	@Test
	public void wrongPasswordShowsServersRefusal() throws Exception {
		LoginActivity login = login("demo01", "wrong99");
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("密码错误", shadowOf(dialog).getMessage().toString());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginChecksFieldsBeforeSending() throws Exception {
		login("", "abc123");
		assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.no_input_account),
				ShadowToast.getTextOfLatestToast());
		login("demo01", "");
		assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.no_input_password),
				ShadowToast.getTextOfLatestToast());
		login("demo01", "ab");
		assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.illegal_input_password),
				ShadowToast.getTextOfLatestToast());
	}
}
