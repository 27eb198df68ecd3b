/*
 * Tests the record screens after one real payment: the bills list with a receipt opened from it,
 * and the withdrawal records with their totals. Each test first runs collect, which pays 20.00 on
 * a freshly bound reader, so both lists have data to show. setUp calls Host.newPayingRun before
 * each test.
 */
package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SimulatedCard;

@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

	@Before
	public void setUp() throws Exception {
		Host.newPayingRun();
	}

	/** A 20.00 transfer by demo03, which makes a bill and a withdrawal. */
	static InputPaymentAmount collect(String readerId) throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect(readerId);
		SimulatedCard.present("6222021234567890128=30122011234500000", "123456");
		// Tapping 2 then 0 makes the amount 20, and OK sends it on to the card screen.
		tap(home, ViewIds.hpKbNum2);
		tap(home, ViewIds.hpKbNum0);
		tap(home, ViewIds.hpKbOk);
		VPOS vpos = next(home, VPOS.class);
		TransferJobsTest.enterPin(vpos, "123456");
		next(vpos, TransferSuccessed.class);
		return home;
	}

	@Test
	public void billsListTodaysTransfersAndOpenTheReceipt() throws Exception {
		InputPaymentAmount home = collect("ZZT4000001");
		HpFunctionActivity functions = Screens.open(home, HpFunctionActivity.class, null);
		tap(functions, ViewIds.cashflow);
		QueryBills bills = next(functions, QueryBills.class);
		tap(bills, ViewIds.queryButton);
		ListView list = (ListView) bills.findViewById(ViewIds.queryBillsListView);
		// The list is filled only after the query returns, so the adapter may be null at first.
		// More than two rows are awaited before the totals text is checked.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertTrue(Screens.text(bills, ViewIds.tvItems).length() > 0);
		// Clicking position 1 opens that row's receipt on TransferSuccessed, whose amount must not
		// be empty.
		list.performItemClick(null, 1, 0);
		TransferSuccessed receipt = next(bills, TransferSuccessed.class);
		assertEquals(Screens.text(receipt, ViewIds.amount_no).isEmpty(), false);
	}

	@Test
	public void withdrawalRecordsShowTotals() throws Exception {
		InputPaymentAmount home = collect("ZZT4000002");
		AccountActivity account = Screens.open(home, AccountActivity.class, null);
		// The tap sits inside the wait, so it repeats on each poll until the account screen has
		// started some screen. peekNextStartedActivity leaves that intent in place for next to
		// take.
		Backend.waitFor(() -> {
			tap(account, ViewIds.ll_withdraw);
			return org.robolectric.Shadows.shadowOf(account).peekNextStartedActivity() != null;
		});
		QueryWithdrawRecordsActivity records = next(account, QueryWithdrawRecordsActivity.class);
		tap(records, ViewIds.queryButton);
		ListView list = (ListView) records.findViewById(ViewIds.queryBillsListView);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertTrue(Screens.text(records, ViewIds.tvWdAmounts).length() > 0);
	}
}
