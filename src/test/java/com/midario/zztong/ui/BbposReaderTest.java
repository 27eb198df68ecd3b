/*
 * Pays 50.00 with cards presented through SimulatedCard: a striped card, a stripe with no service
 * code, a bad swipe followed by a retry, and a chip card with two applications to choose from.
 * Each test starts a fresh paying run, reaches the amount keypad through
 * TransferJobsTest.readyToCollect with a reader id of its own, and ends on the success screen.
 */
package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SimulatedCard;

/** The BBPOS audio-jack EMV reader, the third row of the reader screen, paying as a user does. */
@RunWith(RobolectricTestRunner.class)
public class BbposReaderTest {

	@Before
	public void setUp() throws Exception {
		// The backend, the phone's location and the card screen's pending amount are all set again
		// before each payment flow.
		Host.newPayingRun();
	}

	/** Types 50.00 on the home tab and enters the PIN once the card screen asks for it. */
	private static VPOS pay50(InputPaymentAmount home, String pin) throws Exception {
		// Keys 5 and 0 followed by OK enter the amount that the success screen later shows as
		// 50.00.
		tap(home, ViewIds.hpKbNum5);
		tap(home, ViewIds.hpKbNum0);
		tap(home, ViewIds.hpKbOk);
		// next returns the card screen started by the OK key, and the PIN is entered there once
		// that screen asks for it.
		VPOS vpos = next(home, VPOS.class);
		TransferJobsTest.enterPin(vpos, pin);
		return vpos;
	}

	@Test
	public void magneticCardTransfer() throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect("88000001", 2);
		// Service code 101: a card without a chip, which the reader reads from the stripe.
		SimulatedCard.present("6222021234567890128=30121011234500000", "123456");
		TransferSuccessed done = next(pay50(home, "123456"), TransferSuccessed.class);
		assertEquals("50.00", Screens.text(done, ViewIds.amount_no));
	}

	@Test
	public void aStripeWithoutServiceCodeIsRead() throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect("88000004", 2);
		// A track with no service code after the separator still has to end on the success screen.
		SimulatedCard.present("6222021234567890128=3012", "123456");
		next(pay50(home, "123456"), TransferSuccessed.class);
	}

	@Test
	public void aBadSwipeOffersAnotherTry() throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect("88000003", 2);
		// A track with no separator at all is a bad swipe, so the card screen opens the
		// no-response dialog instead of asking for the PIN.
		SimulatedCard.present("6222021234567890128", "123456");
		tap(home, ViewIds.hpKbNum5);
		tap(home, ViewIds.hpKbNum0);
		tap(home, ViewIds.hpKbOk);
		VPOS vpos = next(home, VPOS.class);
		AlertDialog retry = Screens.dialog(vpos.getString(StringResourceIds.card_no_response));
		// The good card is presented before retry is clicked, so the read that the click starts
		// finds the valid track.
		SimulatedCard.present("6222021234567890128=30121011234500000", "123456");
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// pay50 is not reused here, because the amount was typed before the retry.
		TransferJobsTest.enterPin(vpos, "123456");
		next(vpos, TransferSuccessed.class);
	}

	@Test
	public void chipCardTransferWithTheApplicationChosen() throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect("88000002", 2);
		SimulatedCard.presentChip("6227001234567890125=30122201234500000", "654321", "A0000003330101 DEBIT",
				"A0000003330102 CREDIT");
		VPOS vpos = pay50(home, "654321");
		// Waits until the latest alert dialog is showing and has a list view, which is the
		// application choice that comes after the PIN.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
		// Two presented applications give two rows, and row 0, the first one presented, is chosen.
		assertEquals(2, apps.getListView().getCount());
		shadowOf(apps).clickOnItem(0);
		TransferSuccessed done = next(vpos, TransferSuccessed.class);
		assertEquals("50.00", Screens.text(done, ViewIds.amount_no));
	}
}
