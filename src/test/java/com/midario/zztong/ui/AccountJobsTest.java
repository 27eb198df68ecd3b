/*
 * Drives the account screens end to end under Robolectric against a BackendServer started before
 * each test. Screens helpers tap, type and find the next started screen, and Backend.waitFor polls
 * until asynchronous work has landed. The accounts demo01 and demo02 and their phone numbers must
 * be known to the server.
 */
package com.midario.zztong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;

import com.midario.framework.AppSettings;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.config.ZZTConfig;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start(RuntimeEnvironment.getApplication());
	}

	@Test
	public void logInOpensHomeTab() throws Exception {
		LoginActivity login = Screens.logIn("demo01", "abc123");
		// Login completes asynchronously, so the test polls until a next activity has been started
		// before taking it.
		Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(InputPaymentAmount.class.getName(), next.getComponent().getClassName());
		// AccountStore holds the login name and the phone the server gave for it.
		assertEquals("demo01", AccountStore.getAccount());
		assertEquals("13800000001", AccountStore.getPhone());
	}

	@Test
	public void aPhoneWithoutMobileDataLogsInOverWifi() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi is reported connected; the test has no assertion beyond Screens.home
		// completing.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Screens.home("demo01", "abc123");
	}

	@Test
	public void wrongPasswordShowsServersRefusal() throws Exception {
		LoginActivity login = Screens.logIn("demo01", "wrong99");
		// The server's refusal text appears in a dialog and no screen is started.
		Screens.dialog("密码错误");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginChecksFieldsBeforeSending() throws Exception {
		// Each bad input is checked by the latest toast: empty account, empty password, then "ab",
		// which gets the illegal password message.
		Screens.logIn("", "abc123");
		assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.no_input_account),
				ShadowToast.getTextOfLatestToast());
		Screens.logIn("demo01", "");
		assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.no_input_password),
				ShadowToast.getTextOfLatestToast());
		Screens.logIn("demo01", "ab");
		assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.illegal_input_password),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.tap(login, ViewIds.button_forgetpwd);
		FindPasswordActivity find = Screens.next(login, FindPasswordActivity.class);
		Screens.type(find, ViewIds.accountnumber, "demo02");
		Screens.tap(find, ViewIds.button_send_verifycode);
		// The code is read back only once the server has a record for phone 13800000002 with
		// purpose resetPwd, the phone of demo02.
		Backend.waitFor(() -> server.codeSentTo("13800000002", "resetPwd") != null);
		Screens.type(find, ViewIds.newpassword, "new456");
		Screens.type(find, ViewIds.surepassword, "new456");
		Screens.type(find, ViewIds.editText_SMS_verifyCode, server.codeSentTo("13800000002", "resetPwd"));
		Screens.tap(find, ViewIds.confirmButton);
		// The reset counts as done when the screen finishes; the new password must then log in.
		Backend.waitFor(find::isFinishing);
		LoginActivity again = Screens.logIn("demo02", "new456");
		assertNotNull(Screens.next(again, InputPaymentAmount.class));
	}

	@Test
	public void logOutReturnsToLogin() throws Exception {
		// Logs in first so there is a stored phone for logout to clear.
		Screens.next(Screens.logIn("demo01", "abc123"), InputPaymentAmount.class);
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		Screens.tap(account, ViewIds.iv_out);
		Screens.next(account, LoginActivity.class);
		assertEquals(null, AccountStore.getPhone());
	}

	@Test
	public void olderAppIsOfferedTheUpdate() throws Exception {
		// The version and VerifyVersionOK are set so the check runs and sees an older app; the
		// finally block restores only the version.
		String version = AppSettings.version;
		AppSettings.version = "0.9";
		AppSettings.getInstance().putValue("VerifyVersionOK", false);
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// The title is the update text formatted with "1.0", the version the server offers.
			assertEquals(login.getString(StringResourceIds.updatetitle, "1.0"),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			AppSettings.version = version;
		}
	}

	@Test
	public void aboutShowsVersionAndItsNotes() throws Exception {
		HpAboutActivity about = Robolectric.buildActivity(HpAboutActivity.class).setup().get();
		assertEquals(about.getString(StringResourceIds.current_version_number) + AppSettings.versionName,
				Screens.text(about, ViewIds.current_version_number));
		Screens.tap(about, ViewIds.ll_Version_instruction);
		VersionInstruction notes = Screens.next(about, VersionInstruction.class);
		// The notes load asynchronously, so the test waits for non-empty text before comparing it
		// with the server's description.
		Backend.waitFor(() -> Screens.text(notes, ViewIds.version_description).length() > 0);
		assertEquals("支持刷卡收款、余额查询、超值转账和信用卡还款", Screens.text(notes, ViewIds.version_description));
	}

	@Test
	public void helpOpensItsPage() throws Exception {
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		Screens.tap(account, ViewIds.ll_Help_center);
		ShowHtml page = Screens.next(account, ShowHtml.class);
		WebView web = (WebView) page.findViewById(ViewIds.userServiceWebView);
		// The web view must have loaded ZZTConfig.accountManageHtmlUrl, and the help.html asset
		// must exist.
		assertEquals(ZZTConfig.accountManageHtmlUrl, shadowOf(web).getLastLoadedUrl());
		assertNotNull(page.getAssets().open("help.html"));
	}

	@Test
	public void bottomTabsSwitchScreens() throws Exception {
		InputPaymentAmount home = Screens.next(Screens.logIn("demo01", "abc123"), InputPaymentAmount.class);
		Screens.tap(home, ViewIds.tab_function);
		HpFunctionActivity functions = Screens.next(home, HpFunctionActivity.class);
		Screens.tap(functions, ViewIds.tab_account);
		AccountActivity account = Screens.next(functions, AccountActivity.class);
		Screens.tap(account, ViewIds.tab_transfer);
		Screens.next(account, InputPaymentAmount.class);
	}
}
