/*
 * Tests registration: a full sign-up that types the SMS code recorded by BackendServer and then
 * chooses to submit later, and the checks the register form makes on each field. setUp keeps the
 * server that Backend.start returns, so a test can read the code sent to a phone number for a
 * given purpose. openRegister reaches RegisterActivity by tapping register on a new login screen.
 */
package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static com.midario.zztong.ui.Screens.text;
import static com.midario.zztong.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start(RuntimeEnvironment.getApplication());
	}

	private RegisterActivity openRegister() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, ViewIds.button_register);
		return next(login, RegisterActivity.class);
	}

	@Test
	public void registerThenLaterOpensAccount() throws Exception {
		RegisterActivity register = openRegister();
		type(register, ViewIds.editText_phone, "13900000002");
		tap(register, ViewIds.button_send_verifycode);
		// The code shows up on the server only after the send completes. Waiting on codeSentTo for
		// this phone and the register purpose makes sure it exists before it is typed.
		Backend.waitFor(() -> server.codeSentTo("13900000002", "register") != null);
		type(register, ViewIds.editText_account, "shop02");
		type(register, ViewIds.editText_password, "pass1234");
		type(register, ViewIds.editText_confirm_password, "pass1234");
		type(register, ViewIds.editText_SMS_verifyCode, server.codeSentTo("13900000002", "register"));
		tap(register, ViewIds.registerButton);
		RegisterResultActivity result = next(register, RegisterResultActivity.class);
		assertEquals("shop02", text(result, ViewIds.register_result_account));
		// Choosing to submit later must lead straight to AccountActivity.
		tap(result, ViewIds.registerSubmitLaterButton);
		assertNotNull(next(result, AccountActivity.class));
	}

	@Test
	public void registerChecksEachField() throws Exception {
		RegisterActivity register = openRegister();
		// Each row gives account, password, confirm and phone in the order of the fields array,
		// then the name of the string the toast must show. Each row breaks one rule: for example,
		// "9bad" must give illegal_input_account. The last row has all four fields valid, so only
		// the missing verify code is left to report.
		String[][] cases = { { "", "pass1234", "pass1234", "13900000003", "no_input_account" },
				{ "9bad", "pass1234", "pass1234", "13900000003", "illegal_input_account" },
				{ "shop03", "", "pass1234", "13900000003", "no_input_password" },
				{ "shop03", "pass1234", "pass9999", "13900000003", "input_error_reset_zzt_pwd_tip" },
				{ "shop03", "pass1234", "pass1234", "1390", "input_right_phone_tip" },
				{ "shop03", "pass1234", "pass1234", "13900000003", "no_input_verifycode" } };
		Screens.refusals(register, new int[] { ViewIds.editText_account, ViewIds.editText_password,
				ViewIds.editText_confirm_password, ViewIds.editText_phone }, ViewIds.registerButton, cases);
	}
}
