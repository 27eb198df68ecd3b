/*
 * Tests card payments started from the home tab's keypad: a full transfer with PIN, signature and
 * its receipt in the bills list, the minimum amount check, cancelling at the PIN pad, and a
 * balance enquiry. readyToCollect and enterPin are shared with other test classes. The first logs
 * in as demo03, plugs and binds a reader by id, and returns a new home tab; the second types a PIN
 * on VPOS's on-screen pad. Host.newPayingRun runs before each test.
 */
package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.zztong.hp.device.BluetoothSupport;

import standin.SimulatedCard;

@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

	@Before
	public void setUp() throws Exception {
		Host.newPayingRun();
	}

	/** Logged in with the audio reader chosen and bound, on the home tab. */
	static InputPaymentAmount readyToCollect(String readerId) throws Exception {
		// Row 1 is used unless a row is given.
		return readyToCollect(readerId, 1);
	}

	/** Logged in with the reader of a row of the reader screen chosen and bound, on the home tab. */
	static InputPaymentAmount readyToCollect(String readerId, int row) throws Exception {
		InputPaymentAmount home = Screens.home("demo03", "abc123");
		Host.plugReader(readerId);
		// Screens.open stops the home screen while the reader screen covers it.
		SwipeDevice devices = Screens.open(home, SwipeDevice.class, null);
		chooseAudioReader(devices, row);
		// This waits until the support class reports the plugged reader's id before looking for
		// the bind dialog.
		Backend.waitFor(() -> readerId.equals(BluetoothSupport.getCsn()));
		Screens.dialog(devices.getString(StringResourceIds.message_alert_bindswiper))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(BluetoothSupport::isDeviceReady);
		// A fresh home tab is opened over the reader screen rather than going back to the first
		// one.
		return Screens.open(devices, InputPaymentAmount.class, null);
	}

	/** Picks the reader in the jack (row 1 magnetic, 2 chip) on the reader screen, and waits for the app to read its id. */
	static void chooseAudioReader(SwipeDevice devices, int row) throws Exception {
		((ListView) devices.findViewById(ViewIds.rg_device_type)).setItemChecked(row, true);
		tap(devices, ViewIds.nextButton);
		// The reader counts as chosen once the swiper manager reports a version.
		Backend.waitFor(() -> SwiperFactory.getManager().getVersion() != null);
	}

	/** Types the PIN on the card screen's on-screen pad once it shows, then OK. */
	static void enterPin(VPOS vpos, String pin) throws Exception {
		// The pad view is not there at first, so its absence is waited out.
		Backend.waitFor(() -> vpos.findViewById(ViewIds.pwdView) != null);
		View pad = vpos.findViewById(ViewIds.pwdView);
		for (char digit : pin.toCharArray()) {
			// Each key is found by its tag, which is the digit as text, so "123456" clicks six
			// keys in order.
			pad.findViewWithTag(String.valueOf(digit)).performClick();
		}
		// The OK key's tag is the app's ok string, not a digit.
		pad.findViewWithTag(vpos.getString(StringResourceIds.ok)).performClick();
	}

	@Test
	public void cardTransferWithTheAudioReader() throws Exception {
		InputPaymentAmount home = readyToCollect("ZZT2000001");
		SimulatedCard.present("6222021234567890128=30122011234500000", "123456");
		// Tapping 5, 0 and OK enters 50, which the result and signature screens show as 50.00.
		tap(home, ViewIds.hpKbNum5);
		tap(home, ViewIds.hpKbNum0);
		tap(home, ViewIds.hpKbOk);
		VPOS vpos = next(home, VPOS.class);
		enterPin(vpos, "123456");
		TransferSuccessed done = next(vpos, TransferSuccessed.class);
		assertEquals("50.00", Screens.text(done, ViewIds.amount_no));
		tap(done, ViewIds.signature_container);
		SignatureActivity sign = next(done, SignatureActivity.class);
		assertEquals("50.00", Screens.text(sign, ViewIds.tfMoney));
		View pad = sign.findViewById(ViewIds.hpSigView);
		// A down, move and up sequence draws one stroke from (10,10) to (60,40), so the pad has
		// something to save.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		tap(sign, ViewIds.btn_save);
		// The signature screen's result is delivered to done for the request done started, since
		// the test passes it on by hand.
		shadowOf(done).receiveResult(shadowOf(done).getNextStartedActivityForResult().intent,
				shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		// nextButton becomes visible only after done has taken in the signature result.
		Backend.waitFor(() -> done.findViewById(ViewIds.nextButton).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, done.findViewById(ViewIds.nextButton).getVisibility());
		// The signed slip is the receipt history shows.
		HpFunctionActivity functions = Screens.open(done, HpFunctionActivity.class, null);
		tap(functions, ViewIds.cashflow);
		QueryBills bills = next(functions, QueryBills.class);
		tap(bills, ViewIds.queryButton);
		Backend.waitFor(() -> bills.bills != null && !bills.bills.isEmpty());
		// Bill amounts are held in hundredths, so 50.00 is 5000.
		assertEquals(5000, bills.bills.get(0).getAmount());
		((ListView) bills.findViewById(ViewIds.queryBillsListView)).performItemClick(null, 1, 0);
		TransferSuccessed receipt = next(bills, TransferSuccessed.class);
		ImageView slip = (ImageView) receipt.findViewById(ViewIds.iv_detail);
		// The receipt's slip image loads after the screen opens, so the test waits for a drawable
		// before checking visibility.
		Backend.waitFor(() -> slip.getDrawable() != null);
		assertEquals(View.VISIBLE, slip.getVisibility());
	}

	@Test
	public void amountBelowTheMinimumIsRefused() throws Exception {
		InputPaymentAmount home = readyToCollect("ZZT2000002");
		tap(home, ViewIds.hpKbNum5);
		tap(home, ViewIds.hpKbOk);
		// Tapping only 5 gives an amount of 5, below the 10.0 that the refusal message is
		// formatted with.
		assertEquals(home.getString(StringResourceIds.min_transfer_alert, 10.0), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingThePinPadCancelsTheTransfer() throws Exception {
		InputPaymentAmount home = readyToCollect("ZZT2000003");
		SimulatedCard.present("6222021234567890128=30122011234500000", "123456");
		tap(home, ViewIds.hpKbNum5);
		tap(home, ViewIds.hpKbNum0);
		tap(home, ViewIds.hpKbOk);
		VPOS vpos = next(home, VPOS.class);
		Backend.waitFor(() -> vpos.findViewById(ViewIds.pwdView) != null);
		// The cancel key is found by the cancel string as its tag, and VPOS must then finish.
		vpos.findViewById(ViewIds.pwdView).findViewWithTag(vpos.getString(StringResourceIds.cancel)).performClick();
		Backend.waitFor(vpos::isFinishing);
		assertEquals(true, vpos.isFinishing());
	}

	@Test
	public void balanceEnquiryShowsTheCardsBalance() throws Exception {
		InputPaymentAmount home = readyToCollect("ZZT2000004");
		SimulatedCard.present("6228481234567890126=30122011234500000", "222222");
		tap(home, ViewIds.tab_function);
		HpFunctionActivity functions = next(home, HpFunctionActivity.class);
		tap(functions, ViewIds.balanceInquiry);
		VPOS vpos = next(functions, VPOS.class);
		enterPin(vpos, "222222");
		BalanceEnquiry balance = next(vpos, BalanceEnquiry.class);
		// Everything except digits and dots is stripped before comparing, so labels or signs
		// around the balance are ignored.
		assertEquals("888.88", Screens.text(balance, ViewIds.balanceTextView).replaceAll("[^0-9.]", ""));
		// Back on the balance screen must bring a home tab up again.
		balance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(balance, InputPaymentAmount.class);
	}
}
