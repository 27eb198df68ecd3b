/*
 * Displays transfer limits that arrive as string extras on the launching Intent. onCreate binds
 * eight value views, hides the right bar, sets the title and then calls showLimits, which reads
 * the extras and writes them into the views. The left bar closes the screen through
 * ZZTong.finishActivity.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 转账展示限制额页面
 * 
 *
 */
public class TransferCashLimitManagement extends ZZTong {
	private TextView titleView;
	private ImageView leftBarView;
	private ImageView rightBarView;
	
	/**
	 * Raw limit strings copied from the Intent by showLimits. They are used only for its blank
	 * checks and for display.
	 */
	String dayLimit = null;
	String monthLimit = null;
	String debitCardLimit = null;
	String creditCardLimit = null;
	String dayTotalLimit = null;
	String monthTotalLimit = null;
	String icDebitCardLimit = null;
	String icCreditCardLimit = null;
	private TextView dayLimitView;
	private TextView monthLimitView;
	private TextView debitCardLimitView;
	private TextView creditCardLimitView;
	private TextView dayTotalLimitView;
	private TextView monthTotalLimitView;
	private TextView icDebitCardLimitView;
	private TextView icCreditCardLimitView;
	
	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// This onClick does not call super.onClick, so the left bar is the only click handled on
		// this screen.
		int id = v.getId();

		if (id == ViewIds.left_bar) {
			super.finishActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.transfer_cash_limit_management);
		super.onCreate(savedInstanceState);
		dayLimitView = (TextView) findViewById(ViewIds.day_transfer_limit);
		monthLimitView = (TextView) findViewById(ViewIds.month_transfer_limit);
		debitCardLimitView = (TextView) findViewById(ViewIds.single_debit_card_limit);
		creditCardLimitView = (TextView) findViewById(ViewIds.single_credit_limit);
		dayTotalLimitView = (TextView) findViewById(ViewIds.dayTotal_transfer_limit);
		monthTotalLimitView = (TextView) findViewById(ViewIds.monthTotal_transfer_limit);
		icDebitCardLimitView = (TextView) findViewById(ViewIds.singleIC_debit_card_limit);
		icCreditCardLimitView = (TextView) findViewById(ViewIds.singleIC_credit_limit);
		titleView = (TextView) findViewById(ViewIds.title);
		leftBarView = (ImageView) findViewById(ViewIds.left_bar);
		rightBarView = (ImageView) findViewById(ViewIds.right_bar);
		rightBarView.setVisibility(View.GONE);
		leftBarView.setOnClickListener(this);

		titleView.setText(getString(StringResourceIds.Cash_limit));
		showLimits();
	}

	private void showLimits() {
			// The extras are read again on every call. Any missing key yields null.
			dayLimit = getIntent().getStringExtra("dayLimit");
			monthLimit = getIntent().getStringExtra("monthLimit");
			debitCardLimit = getIntent().getStringExtra("debitCardLimit");
			creditCardLimit = getIntent().getStringExtra("creditCardLimit");
			dayTotalLimit = getIntent().getStringExtra("dayTotalLimit");
			monthTotalLimit = getIntent().getStringExtra("monthTotalLimit");
			icDebitCardLimit = getIntent().getStringExtra("icDebitCardLimit");
			icCreditCardLimit= getIntent().getStringExtra("icCreditCardLimit");
			
			// All eight views are filled only when the day, month, debit-card and credit-card
			// limits are each non-null and not blank. If any one of them fails, nothing is shown,
			// including the total and IC limits. The total and IC limits are never checked, so
			// they may be null, which a TextView shows as empty text.
			if (null != dayLimit && dayLimit.trim().length() > 0
					&& null != monthLimit && monthLimit.trim().length() > 0
					&& null != debitCardLimit && debitCardLimit.trim().length() > 0
					&& null != creditCardLimit && creditCardLimit.trim().length() > 0) {
				dayLimitView.setText(dayLimit);
				monthLimitView.setText(monthLimit);
				debitCardLimitView.setText(debitCardLimit);
				creditCardLimitView.setText(creditCardLimit);
				dayTotalLimitView.setText(dayTotalLimit);
				monthTotalLimitView.setText(monthTotalLimit);
				icDebitCardLimitView.setText(icDebitCardLimit);
				icCreditCardLimitView.setText(icCreditCardLimit);
				
			}
	}

}
