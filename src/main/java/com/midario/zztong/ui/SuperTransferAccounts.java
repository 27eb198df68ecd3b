/*
 * Collects a receiver card number, receiver name and amount for a transfer. When the launching
 * extra "action" is 16, the screen is relabelled for credit card repayment. swipeCard starts a
 * SUPER_TRANS transaction, and a RESULT_OK for request code 1 fills the card field from its
 * "account" extra. transfer validates the fields and shows the first error. Otherwise
 * submitTransfer checks the device and passes VPOS a Hashtable with the action, the amount in fen
 * and a TransferAccount. The right bar opens FastTransferActivity with the matching action.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.HpLogger;
import com.midario.framework.async.HexCodec;
import com.midario.framework.swiper.TransMode;
import com.midario.zztong.hp.model.TransferAccount;
import com.midario.zztong.hp.config.ZZTConfig;

import java.util.Hashtable;

public class SuperTransferAccounts extends ZZTong {
	private EditText cardNoEdit, receiverNameEdit, amountEdit;
	private CheckBox agreeCheckBox;

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	// 直接返回左上角的按钮。
	@Override
	public void onPlugOff() {
		onLeftBarClick((View) null);
	}
	
	
	/**
	 * onCreate passes this layout to setContentView before super.onCreate runs.
	 */
	protected int getLayoutId() {
		return LayoutIds.super_transfer_account;
	}

	protected void initViews() {
		// getExtras() is null for an intent with no extras, so callers must always pass "action";
		// getByte gives 0 when only that key is absent.
		transactionType = getIntent().getExtras().getByte("action");
		TextView title = (TextView) findViewById(ViewIds.title);
		title.setText(StringResourceIds.super_transfer);

		((ImageView) findViewById(ViewIds.right_bar))
				.setImageResource(DrawableResources.more);

		cardNoEdit = (EditText) findViewById(ViewIds.receiverCardNo);
		receiverNameEdit = (EditText) findViewById(ViewIds.receiverName);
		amountEdit = (EditText) findViewById(ViewIds.transferAmount);
		agreeCheckBox = (CheckBox) findViewById(ViewIds.cbAgree);

		findViewById(ViewIds.btnAgreement).setOnClickListener(this);
		findViewById(ViewIds.nextButton).setOnClickListener(this);
		findViewById(ViewIds.swipeCard).setOnClickListener(this);

		HpLogger.logError("jjyang", "CreditCardRepay:" + transactionType);

		// action 16: credit card repayment
		if (transactionType == 16) {
			HpLogger.logError("jjyang", "CreditCardRepay----:" + transactionType);
			title.setText(StringResourceIds.repayment_Creditcard);
			// INVISIBLE hides the agreement row but keeps the space it takes in the layout.
			findViewById(ViewIds.agreeSuperLL).setVisibility(View.INVISIBLE);

			((TextView) findViewById(ViewIds.btnAgreement))
					.setText(getResources().getString(
							StringResourceIds.repayment_explain));

			((TextView) findViewById(ViewIds.label_amount))
					.setText(StringResourceIds.repayment_amount);

			((Button) findViewById(ViewIds.nextButton))
					.setText(getResources().getString(
							StringResourceIds.Immediately_repayment));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with data replaces the card number, so a cancelled swipe keeps whatever
		// was typed; other request codes go to the base class.
		if (1 == requestCode) {
			if (Activity.RESULT_OK == resultCode && data != null) {
				String acctNo = data.getStringExtra("account");
				cardNoEdit.setText(acctNo);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == ViewIds.nextButton) {
			transfer(view);
		} else if (id == ViewIds.btnAgreement) {
			Intent intent = new Intent(this, ShowHtml.class);
			intent.putExtra("ShowHtml_Title_Key",
					getString(StringResourceIds.super_transfer_agreement));
			intent.putExtra("ShowHtml_Html_Path_Key", ZZTConfig.agreementUrl);
			startActivity(intent);
		} else if (ViewIds.swipeCard == id) {
			startTransaction(TransMode.SUPER_TRANS, new SuperTransferSwipeRunnable(SuperTransferAccounts.this));
		}
		// super.onClick runs after every branch, so the base class also sees each click, including
		// the three handled above.
		super.onClick(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(getLayoutId());
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onRightBarClick(View view) {
		Intent intent = new Intent(this, FastTransferActivity.class);
		// Any action other than 16 is sent as 15, so the next screen only ever receives one of
		// these two values.
		if (transactionType == 16) {
			intent.putExtra("action", (byte) 16);
		} else {
			intent.putExtra("action", (byte) 15);
		}
		startActivity(intent);
	}

	private void showErrorDialog(int resId) {
		// The dialog cannot be cancelled by back or an outside touch; the OK button with a null
		// listener just dismisses it.
		new AlertDialog.Builder(this)
				.setTitle(StringResourceIds.tip)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null).setMessage(resId)
				.show();
	}

	private void submitTransfer() {
		if (checkDevice(this, true)) {
			double amount = Double.parseDouble(amountEdit.getText().toString());
			Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
			HpLogger.logError("gotoSuperTrans", "action----:" + transactionType);
			if (transactionType == 16) {
				hashtable.put("action", (byte) 16);
			} else {
				hashtable.put("action", (byte) 15);
			}

			// The amount is scaled by 100 and rounded to a long: "12.345" becomes 1234.5 and then
			// 1235. "0.29" gives 28.999999999999996 and rounds back to 29.
			hashtable.put("Transfer_Amount_Key", Math.round(amount * 100)); // 单位为分，取整
			TransferAccount account = new TransferAccount();
			// Spaces are stripped so a number typed in groups is sent as digits only.
			account.setAccountNo(cardNoEdit.getText().toString().replace(" ", ""));
			account.setName(receiverNameEdit.getText().toString());
			account.setBankCode(HexCodec.getBankCode(cardNoEdit.getText().toString()));
			hashtable.put("Transfer_To_Accounts_Key", account);

			launchActivity(SuperTransferAccounts.this, VPOS.class, hashtable);
		}
	}

	/**
	 * Checks run in a fixed order and the first failure wins: empty card number, invalid card
	 * number, empty name, invalid name, an empty or lone "." amount, and an unticked agreement.
	 * Only when all pass does submitTransfer run.
	 */
	public void transfer(View view) {
		int errorId = 0;
		boolean hasError = false;

		String cardNo = cardNoEdit.getText().toString().replace(" ", "");
		String receiverName = receiverNameEdit.getText().toString();
		String s = amountEdit.getText().toString();

		if (TextUtils.isEmpty(cardNo)) {
			errorId = StringResourceIds.super_transfer_error_1;
			hasError = true;
		} else if (!HexCodec.isValidCardNo(cardNo)) {
			errorId = StringResourceIds.super_transfer_error_2;
			hasError = true;
		} else if (TextUtils.isEmpty(receiverName)) {
			errorId = StringResourceIds.super_transfer_error_3;
			hasError = true;
		} else if (!HexCodec.isValidName(receiverName)) {
			errorId = StringResourceIds.input_right_user_name_tip;
			hasError = true;
		} else if (TextUtils.isEmpty(s) || ".".equals(s)) {
			errorId = StringResourceIds.super_transfer_error_4;
			hasError = true;
		} else if (!agreeCheckBox.isChecked()) {
			errorId = StringResourceIds.super_transfer_error_5;
			hasError = true;
		}

		if (hasError) {
			showErrorDialog(errorId);
		} else {
			submitTransfer();
		}
	}
}
