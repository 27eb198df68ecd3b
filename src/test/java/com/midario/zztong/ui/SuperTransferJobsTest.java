package com.midario.zztong.ui;

import static com.midario.zztong.ui.Screens.next;
import static com.midario.zztong.ui.Screens.tap;
import static com.midario.zztong.ui.Screens.type;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

	@Test
	public void superTransferWithRealNameCheck() throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect("ZZT5000001");
		SimulatedCard.present("6225881234567890127=30122011234500000", "111111");
		HpFunctionActivity functions = Screens.open(home, HpFunctionActivity.class, null);
		tap(functions, ViewIds.fastTransfer);
		SuperTransferAccounts form = next(functions, SuperTransferAccounts.class);
		type(form, ViewIds.receiverCardNo, "6227001234567890125");
		type(form, ViewIds.receiverName, "赵六");
		type(form, ViewIds.transferAmount, "100");
		((CheckBox) form.findViewById(ViewIds.cbAgree)).setChecked(true);
		tap(form, ViewIds.nextButton);
		VPOS vpos = next(form, VPOS.class);
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(ViewIds.okButton) != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("102.00", ((TextView) confirm.findViewById(ViewIds.totalTextView)).getText().toString().replace(",", ""));
		confirm.findViewById(ViewIds.okButton).performClick();
		TransferJobsTest.enterPin(vpos, "111111");
		RealNameAuthentication realName = next(vpos, RealNameAuthentication.class);
		type(realName, ViewIds.householder_name, "钱七");
		type(realName, ViewIds.householder_ID_number, "110101199001011237");
		type(realName, ViewIds.householder_phone_number, "13600000008");
		tap(realName, ViewIds.realNameAuthenticationbt);
		TradingResults result = next(realName, TradingResults.class);
		assertEquals("交易成功", Screens.text(result, ViewIds.tv_transaction_status));
	}

	@Test
	public void ratesScreenStartsTheTransferWithTheDefaultRate() throws Exception {
		InputPaymentAmount home = TransferJobsTest.readyToCollect("ZZT5000002");
		ArrayList<RateItem> items = new ArrayList<RateItem>();
		items.add(new RateItem("标准费率", false));
		items.add(new RateItem("优惠费率", true));
		Intent intent = new Intent(home, Muiltate.class);
		intent.putExtra("rates", new RateList(items));
		intent.putExtra("amount", 30.0);
		Muiltate rates = Screens.open(home, Muiltate.class, intent);
		RadioGroup group = (RadioGroup) rates.findViewById(R.id.muulitRate);
		assertEquals(1, group.getCheckedRadioButtonId());
		tap(rates, R.id.btn_confirmRate);
		VPOS vpos = next(rates, VPOS.class);
		assertEquals(3000L, vpos.getIntent().getLongExtra("Transfer_Amount_Key", 0));
	}
}
