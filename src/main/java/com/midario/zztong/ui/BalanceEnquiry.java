package com.midario.zztong.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.state.BankLogoResolver;

public class BalanceEnquiry extends ZZTong {

	@Override
	protected boolean hasBottomBar() {
		return false;
	}

	@Override
	public void onBackClick() {
		// Back returns to the home screen, not to the previous activity.
		backToHome(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResLayout.balance_inquiry);
		super.onCreate(savedInstanceState);
		// The extras are required; balance is in cents as a double, e.g. 12345 is shown as 123.45.
		Bundle bundle = getIntent().getExtras();
		
		((TextView) findViewById(ResId.title)).setText(ResString.balanceenquiry_title);
		((TextView)findViewById(ResId.balanceTextView)).setText(HexCodec.formatAmount((double)bundle.getDouble("balance") / 100d));
		((TextView)findViewById(ResId.cardNoTextView)).setText(HexCodec.formatCardNo(bundle.getString("cardNo")));
		// The same bank name picks both the label and the logo.
		String bankName = bundle.getString("bankName");
		((TextView)findViewById(ResId.bank_name)).setText(bankName);
		((ImageView)findViewById(ResId.bank_logo)).setImageResource(BankLogoResolver.getLogoResId(bankName));
		((TextView)findViewById(ResId.single_debit_card_limit)).setText(bundle.getString("bankType"));

	}

}
