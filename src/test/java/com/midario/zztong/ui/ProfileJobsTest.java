/*
 * Exercises the account and profile screens against the backend. It covers the account tab and its
 * daily limit, changing the login password, the field checks on the password form, a two-step
 * phone change, changing the settlement card, and function rows that need a reader. SMS codes are
 * read back from the server with codeSentTo, keyed by phone and purpose, after waiting for the
 * request to reach it. Most tests log in with Screens.home first.
 */
package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static com.midario.zztong.ui.Screens.text;
import static com.midario.zztong.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.midario.zztong.hp.account.AccountStore;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * The backend started for the test, kept so SMS codes sent by the app can be read from it.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start(RuntimeEnvironment.getApplication());
	}

	@Test
	public void accountTabShowsAccountAndLimits() throws Exception {
		tap(Screens.home("demo03", "abc123"), ViewIds.tab_account);
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("demo03", text(account, ViewIds.textview_account));
		// The tap is repeated inside the wait, each pass checking whether a screen was started, so
		// a tap made before the screen is ready is simply tried again.
		Backend.waitFor(() -> {
			tap(account, ViewIds.ll_Cash_limit);
			return shadowOf(account).peekNextStartedActivity() != null;
		});
		TransferCashLimitManagement limits = next(account, TransferCashLimitManagement.class);
		// Only digits and dots are kept, so any label or currency sign around the amount does not
		// affect the comparison.
		assertEquals("50000.00", text(limits, ViewIds.dayTotal_transfer_limit).replaceAll("[^0-9.]", ""));
	}

	@Test
	public void changePasswordThenOnlyTheNewOneWorks() throws Exception {
		Screens.home("demo05", "abc123");
		BaseInfo info = Robolectric.buildActivity(BaseInfo.class).setup().get();
		tap(info, ViewIds.ll_update_password);
		ModifyLoginPassword modify = next(info, ModifyLoginPassword.class);
		// Requests the SMS code, and the wait below lasts until the server has recorded it for
		// this phone and purpose.
		tap(modify, ViewIds.getmassagecode);
		Backend.waitFor(() -> server.codeSentTo("13800000005", "modifyPwd") != null);
		type(modify, ViewIds.input_old_password, "abc123");
		type(modify, ViewIds.input_new_password, "xyz789");
		type(modify, ViewIds.sure_new_password, "xyz789");
		type(modify, ViewIds.messagecode, server.codeSentTo("13800000005", "modifyPwd"));
		tap(modify, ViewIds.btn_confirm);
		// Confirming the success dialog leads back to the login screen.
		Screens.dialog(modify.getString(StringResourceIds.update_password_tip_Success)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(modify, LoginActivity.class);
		// Logging in with the new password must work.
		Screens.home("demo05", "xyz789");
		// A separate login with the old password must be refused with the wrong-password dialog.
		LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(old, ViewIds.textview_account, "demo05");
		type(old, ViewIds.textview_pwd, "abc123");
		tap(old, ViewIds.button_login);
		Screens.dialog("密码错误");
	}

	@Test
	public void changePasswordChecksItsFields() throws Exception {
		ModifyLoginPassword modify = Robolectric.buildActivity(ModifyLoginPassword.class).setup().get();
		// Each row is typed into the four fields below, in order: old password, new password,
		// confirmation, SMS code. The fifth value names the string resource expected for the
		// refusal. The rows cover an empty old password, an empty new one, a two-character new
		// one, a mismatched confirmation and an empty code.
		String[][] cases = { { "", "xyz789", "xyz789", "1", "alert_input_oldpdw" },
				{ "abc123", "", "", "1", "alert_input_newpdw" },
				{ "abc123", "xy", "xy", "1", "illegal_input_password" },
				{ "abc123", "xyz789", "xyz780", "1", "input_error_reset_zzt_pwd_tip" },
				{ "abc123", "xyz789", "xyz789", "", "input_right_message_code_tip" } };
		Screens.refusals(modify, new int[] { ViewIds.input_old_password, ViewIds.input_new_password,
				ViewIds.sure_new_password, ViewIds.messagecode }, ViewIds.btn_confirm, cases);
	}

	@Test
	public void changePhone() throws Exception {
		Screens.home("demo04", "abc123");
		BaseInfo info = Robolectric.buildActivity(BaseInfo.class).setup().get();
		tap(info, ViewIds.ll_update_phone);
		ModifyPhone modify = next(info, ModifyPhone.class);
		// The current number is typed before the code is requested for it.
		type(modify, ViewIds.original_mobile_number, "13800000004");
		tap(modify, ViewIds.getmassagecode);
		Backend.waitFor(() -> server.codeSentTo("13800000004", "oldPhone") != null);
		type(modify, ViewIds.surepassword, "abc123");
		type(modify, ViewIds.messagecode, server.codeSentTo("13800000004", "oldPhone"));
		tap(modify, ViewIds.btn_confirm);
		Newphone newPhone = next(modify, Newphone.class);
		// Giving the current number as the new one is refused with a toast, with no new code
		// requested.
		type(newPhone, ViewIds.original_mobile_number, "13800000004");
		type(newPhone, ViewIds.messagecode, "123456");
		tap(newPhone, ViewIds.btn_confirm);
		assertEquals(newPhone.getString(StringResourceIds.original_mobile_or_new_phone), ShadowToast.getTextOfLatestToast());
		type(newPhone, ViewIds.original_mobile_number, "13700000004");
		tap(newPhone, ViewIds.getmassagecode);
		Backend.waitFor(() -> server.codeSentTo("13700000004", "newPhone") != null);
		type(newPhone, ViewIds.messagecode, server.codeSentTo("13700000004", "newPhone"));
		tap(newPhone, ViewIds.btn_confirm);
		Screens.dialog(newPhone.getString(StringResourceIds.update_phone_tip_Success)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("13700000004", AccountStore.getPhone());
		BaseInfo shown = next(newPhone, BaseInfo.class);
		// The new number 13700000004 is shown with only its first three and last four digits.
		assertEquals("137 **** 0004", ((TextView) shown.findViewById(ViewIds.tv_phone)).getText().toString());
	}

	@Test
	public void changeSettlementCard() throws Exception {
		Screens.home("demo03", "abc123");
		// With no reader plugged in, the reader prompt appears during the card change.
		Host.unplugReader();
		CashCardManager manager = Robolectric.buildActivity(CashCardManager.class).setup().get();
		Backend.waitFor(() -> text(manager, ViewIds.bank_name).length() > 0);
		assertEquals("中国工商银行", text(manager, ViewIds.bank_name));
		tap(manager, ViewIds.modify_cardbt);
		ModifyCashCard modify = next(manager, ModifyCashCard.class);
		Spinner banks = (Spinner) modify.findViewById(ViewIds.spinner1);
		// Five banks mean the list has loaded, and index 3 is chosen.
		Backend.waitFor(() -> banks.getAdapter().getCount() == 5);
		banks.setSelection(3);
		type(modify, ViewIds.cardNO, "6227001234567890125");
		tap(modify, ViewIds.button_send_verifycode);
		Backend.waitFor(() -> server.codeSentTo("13800000003", "changeBindCard") != null);
		type(modify, ViewIds.editText_SMS_verifyCode, server.codeSentTo("13800000003", "changeBindCard"));
		// The reader prompt is dismissed with its negative button, and saving goes ahead without a
		// reader.
		Screens.dialog(modify.getString(StringResourceIds.inputswiper)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		tap(modify, ViewIds.saveChangebt);
		Screens.dialog(modify.getString(StringResourceIds.update_ModifyCashCard_Success)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CashCardManager again = Robolectric.buildActivity(CashCardManager.class).setup().get();
		Backend.waitFor(() -> text(again, ViewIds.bank_name).length() > 0);
		// A new manager screen must show the bank chosen at index 3 instead of the earlier one.
		assertEquals("中国邮政储蓄银行", text(again, ViewIds.bank_name));
	}

	@Test
	public void functionRowsNeedAReader() throws Exception {
		InputPaymentAmount home = Screens.home("demo01", "abc123");
		Host.unplugReader();
		HpFunctionActivity functions = Screens.open(home, HpFunctionActivity.class, null);
		// The bills row opens its screen without a reader, while the fast transfer row shows the
		// reader prompt.
		tap(functions, ViewIds.cashflow);
		next(functions, QueryBills.class);
		tap(functions, ViewIds.fastTransfer);
		Screens.dialog(functions.getString(StringResourceIds.inputswiper));
	}
}
