/*
 * Shows the outcome of a transfer, or of a credit card repayment when the "action" extra is 16,
 * using a BillEntry passed in the "bill" Intent extra. onCreate binds the views and reads both
 * extras. It then calls showBill, which fills the text fields and picks the status icon, heading,
 * stamp and visible rows from the bill status: 1 for success, 0 for failure, 2 for processing. The
 * next button closes the screen, and every click is passed to ZZTong first.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.model.BillEntry;

/**
 * 转账交易结果展示
 * 
 *
 */
public class TradingResults extends ZZTong {
	private TextView amountView;
	private TextView cardNoOutView;
	private TextView cardNoInNameView;
	private TextView statusView;
	private TextView timeView;
	private TextView serialNoView;
	private TextView typeView;
	private TextView cardNoInView;
	private TextView transferAmountView;
	private TextView transferFeeView;
	private TableRow transferAmountRow;
	private TableRow transferFeeRow;
	private TableRow failedRow;
	private TextView failedView;
	private Button nextButton;
	private ImageView stampView;
	private TextView titleView;
	private ImageView leftBarView;
	private ImageView rightBarView;
	/**
	 * Stays null when the Intent has no "bill" extra, and showBill then leaves every view as the
	 * layout defines it.
	 */
	private BillEntry bill = null;

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The left bar is registered for clicks in onCreate but is not handled below, so only the
		// superclass can react to it.
		super.onClick(v);
		int id = v.getId();
		if (id == ViewIds.nextButton) {
			finish();
		} 
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.trans_super_successed_bill);
		super.onCreate(savedInstanceState);
		
		// transactionType is inherited from ZZTong and defaults to 7 when the extra is missing.
		// The value 16 switches the title and amount label to repayment wording after showBill.
		transactionType = getIntent().getByteExtra("action", (byte) 7);
		bill = (BillEntry) getIntent().getSerializableExtra("bill");

		amountView = (TextView) findViewById(ViewIds.tv_trans_Amount);
		cardNoOutView = (TextView) findViewById(ViewIds.tv_cardNoOut);
		statusView = (TextView) findViewById(ViewIds.tv_transaction_status);
		timeView = (TextView) findViewById(ViewIds.transTime);
		serialNoView = (TextView) findViewById(ViewIds.transSn);
		typeView = (TextView) findViewById(ViewIds.tv_trans_type);
		cardNoInView = (TextView) findViewById(ViewIds.tv_cardNoIn);
		cardNoInNameView = (TextView) findViewById(ViewIds.tv_cardNoIn_name);
		transferAmountView = (TextView) findViewById(ViewIds.tv_Transfer_accounts_Amount);
		transferFeeView = (TextView) findViewById(ViewIds.tv_Transfer_Fee);
		transferAmountRow = (TableRow) findViewById(ViewIds.tr_Transfer_accounts_Amount);
		transferFeeRow = (TableRow) findViewById(ViewIds.tr_Transfer_Feen);
		failedRow = (TableRow) findViewById(ViewIds.tr_failed);
		failedView = (TextView) findViewById(ViewIds.tv_failed);
		nextButton = (Button) findViewById(ViewIds.nextButton);
		stampView= (ImageView) findViewById(ViewIds.success_stmap);
		titleView = (TextView) findViewById(ViewIds.title);
		leftBarView = (ImageView) findViewById(ViewIds.left_bar);
		rightBarView = (ImageView) findViewById(ViewIds.right_bar);
		rightBarView.setVisibility(View.GONE);

		leftBarView.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Default title, which is replaced after showBill only when transactionType is 16.
		titleView.setText(StringResourceIds.super_transfer);
		
		// showBill runs before the repayment check, so typeView keeps the super_transfer text even
		// for type 16; only the title and amount label change.
		showBill();
		TextView label_amount = (TextView) findViewById(ViewIds.label_amount);
		if (transactionType == 16) {
			titleView.setText(StringResourceIds.repayment_Creditcard);
			label_amount.setText(StringResourceIds.repayment_amount);
		}

	}

	private void showBill() {
		if (bill != null) {
			// The recipient name comes from its own "card_in_name" extra, not from the bill.
			cardNoInNameView.setText(getIntent().getStringExtra("card_in_name"));
			// The headline amount is principal plus fee, both in cents. For example, amount 10000
			// and fee 250 give 10250 / 100.0 = 102.5 before formatting.
			amountView.setText(HexCodec.formatAmount((bill.getAmount() + bill.getFee()) / 100.0));
			cardNoOutView.setText(bill.getCardNoOut());
			timeView.setText(bill.getTransTime());
			serialNoView.setText(bill.getTransSn());
			typeView.setText(StringResourceIds.super_transfer);
			cardNoInView.setText(bill.getCardNoIn());
			
			// Only statuses 1, 0 and 2 change the layout. Any other value leaves the icon, stamp
			// and rows as laid out, with the text fields above already filled.
			if (bill.getStatus() == 1) {
				findViewById(ViewIds.iv_transfer_status).setBackgroundResource(DrawableResources.transfer_success);
				((TextView) findViewById(ViewIds.BusinessInformationText11)).setText(StringResourceIds.trans_success);
				
				// On success the status line shows the server's result message. On failure it
				// shows the fixed failure string, and the message goes into the failed row
				// instead.
				statusView.setText(bill.getResultMessage());
				stampView.setBackgroundResource(DrawableResources.successstamp);
				// On success the total is split back into separate transfer-amount and fee rows.
				transferAmountView.setText(HexCodec.formatAmount(bill.getAmount() / 100.0));
				transferFeeView.setText(HexCodec.formatAmount(bill.getFee() / 100.0));
				transferAmountRow.setVisibility(View.VISIBLE);
				transferFeeRow.setVisibility(View.VISIBLE);
				failedRow.setVisibility(View.GONE);
			} else if (bill.getStatus() == 0) {
				findViewById(ViewIds.iv_transfer_status).setBackgroundResource(DrawableResources.transfer_fail);
				((TextView) findViewById(ViewIds.BusinessInformationText11)).setText(StringResourceIds.trans_fail);
				statusView.setText(StringResourceIds.trans_fail);
				stampView.setBackgroundResource(DrawableResources.failstamp);
				failedView.setText(bill.getResultMessage());
				transferAmountRow.setVisibility(View.GONE);
				transferFeeRow.setVisibility(View.GONE);
				failedRow.setVisibility(View.VISIBLE);
			}  else if (bill.getStatus() == 2) {
				// Processing hides the status icon, the failure label and the stamp, but still
				// uses the failed row to show the result message.
				findViewById(ViewIds.iv_transfer_status).setVisibility(View.GONE);
				findViewById(ViewIds.tv_label_failed).setVisibility(View.GONE);
				((TextView) findViewById(ViewIds.BusinessInformationText11)).setText(StringResourceIds.trans_processing);
				statusView.setText(StringResourceIds.trans_processing);
				stampView.setVisibility(View.GONE);
				failedView.setText(bill.getResultMessage());
				transferAmountRow.setVisibility(View.GONE);
				transferFeeRow.setVisibility(View.GONE);
				failedRow.setVisibility(View.VISIBLE);
				
			}

		} 
	}

}
