package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.midario.zztong.hp.adapter.CardPackageAdapter;

import standin.SimulatedCard;

/** The cards the reader keeps after a transfer: listed and deleted through the card service. */
@RunWith(RobolectricTestRunner.class)
public class CardPackageJobsTest {

	@Before
	public void setUp() throws Exception {
		Host.newPayingRun();
	}

	/** Waits for the screen's card list to show count cards. */
	private static void waitForCards(CardPackageAdapter cards, int count) throws Exception {
		Backend.waitFor(() -> cards.getCount() == count);
		assertEquals(count, cards.getCount());
	}

	/** Opens the card package with the super transfer form's title bar button. */
	private static FastTransferActivity openPackage(SuperTransferAccounts form) throws Exception {
		tap(form, ViewIds.right_bar);
		return next(form, FastTransferActivity.class);
	}

	/** Taps the delete button of a row of the card list, in delete mode. */
	private static void delete(CardPackageAdapter cards, ListView list, int row) {
		cards.setDeleteShown(true);
		cards.getView(row, null, list).findViewById(ViewIds.btnDelete).performClick();
	}

	@Test
	public void savedCardIsListedAndDeletedFromTheSuperTransferScreen() throws Exception {
		SuperTransferAccounts form = SuperTransferJobsTest.openForm(RecordsJobsTest.collect("ZZT6000001"));
		FastTransferActivity pack = openPackage(form);
		waitForCards(pack.cardAdapter, 1);
		assertEquals("6222021234567890128", pack.cardAdapter.getCardInfo(0));
		tap(pack, ViewIds.tabs_iv);
		tap(pack, ViewIds.right_bar);
		delete(pack.cardAdapter, (ListView) pack.findViewById(ViewIds.Card_package_list), 0);
		waitForCards(pack.cardAdapter, 0);
		assertEquals(pack.getString(StringResourceIds.notify_delete_card_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void packageOpenedAgainAsksForTheReaderLetGoThenListsTheCards() throws Exception {
		SuperTransferAccounts form = SuperTransferJobsTest.openForm(RecordsJobsTest.collect("ZZT6000004"));
		FastTransferActivity pack = openPackage(form);
		waitForCards(pack.cardAdapter, 1);
		pack.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		FastTransferActivity again = openPackage(form);
		Screens.dialog(again.getString(StringResourceIds.inputswiper)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TransferJobsTest.chooseAudioReader(Screens.open(again, SwipeDevice.class, null), 1);
		Screens.back(again);
		waitForCards(again.cardAdapter, 1);
	}

	@Test
	public void cardPackageManagerListsAndDeletesTheLastCard() throws Exception {
		InputPaymentAmount home = RecordsJobsTest.collect("ZZT6000002");
		CardPackManagerActivity pack = Screens.open(home, CardPackManagerActivity.class, null);
		waitForCards(pack.cardAdapter, 1);
		delete(pack.cardAdapter, (ListView) pack.findViewById(ViewIds.lvAccount), 0);
		waitForCards(pack.cardAdapter, 0);
		assertEquals(pack.getString(StringResourceIds.notify_delete_card_success), ShadowToast.getTextOfLatestToast());
		// Opened again, the empty package is listed as no card, and the screen stays.
		CardPackManagerActivity again = Robolectric.buildActivity(CardPackManagerActivity.class).setup().get();
		Backend.waitFor(() -> again.status == -1);
		assertEquals(0, again.cardAdapter.getCount());
		assertEquals(false, again.isFinishing());
	}

	@Test
	public void aStaleDeleteAndAnotherReadersMacAreRefused() throws Exception {
		InputPaymentAmount home = RecordsJobsTest.collect("ZZT6000003");
		FastTransferActivity stale = Screens.open(home, FastTransferActivity.class, null);
		waitForCards(stale.cardAdapter, 1);
		CardPackManagerActivity manager = Robolectric.buildActivity(CardPackManagerActivity.class).setup().get();
		waitForCards(manager.cardAdapter, 1);
		delete(manager.cardAdapter, (ListView) manager.findViewById(ViewIds.lvAccount), 0);
		waitForCards(manager.cardAdapter, 0);
		// The card is gone from the reader: the list shown earlier offers it still.
		delete(stale.cardAdapter, (ListView) stale.findViewById(ViewIds.Card_package_list), 0);
		Backend.waitFor(() -> stale.getString(StringResourceIds.notify_delete_card_overrun).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(stale.getString(StringResourceIds.notify_delete_card_overrun), ShadowToast.getTextOfLatestToast());
		assertEquals(1, stale.cardAdapter.getCount());
		// Another reader in the jack than the one the app read: its MAC of the reply does not match.
		SimulatedCard.setReaderId("ZZT6000099");
		FastTransferActivity other = Robolectric.buildActivity(FastTransferActivity.class).setup().get();
		Screens.dialog(other.getString(StringResourceIds.notify_exeception));
	}
}
