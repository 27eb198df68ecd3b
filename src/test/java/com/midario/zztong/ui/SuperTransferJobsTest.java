/*
 * Tests the super transfer and credit card repayment forms, and the rate choice screen that starts
 * a payment. payOnTheReader takes a filled form through VPOS: it confirms the fee dialog, types
 * the PIN, fills the real-name screen and returns TradingResults. Each test first calls
 * TransferJobsTest.readyToCollect to log in and bind a reader, and SimulatedCard.present sets the
 * card and PIN the reader will give.
 */
package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static com.midario.zztong.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.midario.zztong.hp.Muiltate;
import com.midario.zztong.hp.R;
import com.midario.zztong.hp.model.RateItem;
import com.midario.zztong.hp.model.RateList;

import standin.SimulatedCard;

@RunWith(RobolectricTestRunner.class)
public class SuperTransferJobsTest {

	@Before
	public void setUp() throws Exception {
		Host.newPayingRun();
	}

	/** The super transfer form, opened from the Functions tab. */
	static SuperTransferAccounts openForm(InputPaymentAmount home) throws Exception {
		HpFunctionActivity functions = Screens.open(home, HpFunctionActivity.class, null);
		tap(functions, ViewIds.fastTransfer);
		return next(functions, SuperTransferAccounts.class);
	}

	/** Confirms the fee on the card screen, enters the PIN and gives the payer's real name. */
	private static TradingResults payOnTheReader(SuperTransferAccounts form, String pin, String total) throws Exception {
		VPOS vpos = next(form, VPOS.class);
		// The fee dialog is told apart by its okButton, since another alert dialog may be the
		// latest before it shows.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(ViewIds.okButton) != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Grouping commas are removed first, so a shown 1,002.00 would compare as 1002.00.
		assertEquals(total, ((TextView) confirm.findViewById(ViewIds.totalTextView)).getText().toString().replace(",", ""));
		confirm.findViewById(ViewIds.okButton).performClick();
		TransferJobsTest.enterPin(vpos, pin);
		RealNameAuthentication realName = next(vpos, RealNameAuthentication.class);
		type(realName, ViewIds.householder_name, "钱七");
		type(realName, ViewIds.householder_ID_number, "110101199001011237");
		type(realName, ViewIds.householder_phone_number, "13600000008");
		tap(realName, ViewIds.realNameAuthenticationbt);
		return next(realName, TradingResults.class);
	}

	@Test
	public void superTransferWithThePayeesCardReadAndTheRealNameCheck() throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect("ZZT5000001");
		SuperTransferAccounts form = openForm(home);
		SimulatedCard.present("6227001234567890125=30122011234500000", "654321");
		tap(form, ViewIds.swipeCard);
		SwipeCard payeeCard = next(form, SwipeCard.class);
		Backend.waitFor(payeeCard::isFinishing);
		// The test delivers the finished card screen's result code and intent to the form, for the
		// request the form started.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(payeeCard).getResultCode(), shadowOf(payeeCard).getResultIntent());
		// The read card comes back masked: the first six and last four digits are kept, and the
		// nine between them are shown as stars.
		assertEquals("622700*********0125", Screens.text(form, ViewIds.receiverCardNo));
		// The masked number is replaced with the full one before the form is sent.
		type(form, ViewIds.receiverCardNo, "6227001234567890125");
		type(form, ViewIds.receiverName, "赵六");
		type(form, ViewIds.transferAmount, "100");
		((CheckBox) form.findViewById(ViewIds.cbAgree)).setChecked(false);
		// With the agreement unchecked, the form must show super_transfer_error_5 in an alert
		// instead of going on.
		tap(form, ViewIds.nextButton);
		assertEquals(form.getString(StringResourceIds.super_transfer_error_5),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((CheckBox) form.findViewById(ViewIds.cbAgree)).setChecked(true);
		// The card screen let the reader go: the app asks for one, and the user picks it again.
		tap(form, ViewIds.nextButton);
		// The app asks for a reader here. Row 1 is then picked on a new reader screen, and the
		// form is sent again.
		Screens.dialog(form.getString(StringResourceIds.inputswiper));
		TransferJobsTest.chooseAudioReader(Robolectric.buildActivity(SwipeDevice.class).setup().get(), 1);
		// A different card and PIN are presented for paying than the payee card read earlier.
		SimulatedCard.present("6225881234567890127=30122011234500000", "111111");
		tap(form, ViewIds.nextButton);
		// An amount of 100 must show a total of 102.00 on the fee dialog.
		TradingResults result = payOnTheReader(form, "111111", "102.00");
		assertEquals("交易成功", Screens.text(result, ViewIds.tv_transaction_status));
	}

	@Test
	public void creditCardRepayment() throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect("ZZT5000003");
		SimulatedCard.present("6222021234567890128=30122011234500000", "123456");
		HpFunctionActivity functions = Screens.open(home, HpFunctionActivity.class, null);
		tap(functions, ViewIds.repayment_CreditCard);
		SuperTransferAccounts form = next(functions, SuperTransferAccounts.class);
		type(form, ViewIds.receiverCardNo, "6225881234567890127");
		type(form, ViewIds.receiverName, "钱七");
		type(form, ViewIds.transferAmount, "50");
		tap(form, ViewIds.nextButton);
		// A repayment of 50 must likewise show a total of 52.00.
		TradingResults result = payOnTheReader(form, "123456", "52.00");
		// The result screen's title must be the repayment string, which tells this flow apart from
		// a transfer.
		assertEquals(result.getString(StringResourceIds.repayment_Creditcard), Screens.text(result, ViewIds.title));
		assertEquals("交易成功", Screens.text(result, ViewIds.tv_transaction_status));
	}

	@Test
	public void ratesScreenStartsTheTransferWithTheDefaultRate() throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect("ZZT5000002");
		ArrayList<RateItem> items = new ArrayList<RateItem>();
		items.add(new RateItem("标准费率", false));
		// Only the second item is flagged true, and the test expects the group's checked id to be
		// 1.
		items.add(new RateItem("优惠费率", true));
		Intent intent = new Intent(home, Muiltate.class);
		intent.putExtra("rates", new RateList(items));
		// The 30.0 passed here must reach VPOS as 3000 in Transfer_Amount_Key, which is the amount
		// times 100.
		intent.putExtra("amount", 30.0);
		Muiltate rates = Screens.open(home, Muiltate.class, intent);
		RadioGroup group = (RadioGroup) rates.findViewById(R.id.muulitRate);
		assertEquals(1, group.getCheckedRadioButtonId());
		tap(rates, R.id.btn_confirmRate);
		VPOS vpos = next(rates, VPOS.class);
		assertEquals(3000L, vpos.getIntent().getLongExtra("Transfer_Amount_Key", 0));
	}
}
