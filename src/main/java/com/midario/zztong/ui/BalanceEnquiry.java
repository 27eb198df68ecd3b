/*
 * Shows a balance-inquiry result read from the intent extras. The balance, which comes in
 * hundredths, is divided by 100 before formatting, so 12345 shows as the format of 123.45. The
 * card number is formatted, and the bank name is shown with the logo looked up for it. Finishing
 * this screen opens the transfer screen instead.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.state.BankLogoResolver;

public class BalanceEnquiry extends ZZTong {

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	public void finishActivity() {
		openTransferScreen(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.balance_inquiry);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		
		((TextView) findViewById(ViewIds.title)).setText(StringResourceIds.balanceenquiry_title);
		((TextView)findViewById(ViewIds.balanceTextView)).setText(HexCodec.formatAmount(bundle.getDouble("balance") / 100d));
		((TextView)findViewById(ViewIds.cardNoTextView)).setText(HexCodec.formatCardNumber(bundle.getString("cardNo")));
		// One bank name serves as both the label and the key for the logo lookup.
		String bankName = bundle.getString("bankName");
		((TextView)findViewById(ViewIds.bank_name)).setText(bankName);
		((ImageView)findViewById(ViewIds.bank_logo)).setImageResource(BankLogoResolver.getLogoResource(bankName));
		((TextView)findViewById(ViewIds.single_debit_card_limit)).setText(bundle.getString("bankType"));

	}

}
