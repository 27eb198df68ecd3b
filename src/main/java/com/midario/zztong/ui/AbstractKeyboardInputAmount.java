/*
 * Keeps the amount typed on an on-screen keypad and passes confirmation to a subclass. Each key
 * click in onClick sends one character to nextAmount, which works out the next amount string from
 * amountText. setAmount then stores that string and shows it formatted in amountView. The string
 * starts as "0.00" and is reset to it by the delete key and by a new intent. Subclasses supply
 * onConfirm for the OK key and afterInit, which runs once the views are wired.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.account.AccountStore;

public abstract class AbstractKeyboardInputAmount extends ZZTong implements View.OnClickListener {
	
	protected TextView amountView;
	
	/**
	 * Raw typed amount, such as "12." or "3.5"; "0.00" means nothing has been entered yet, and the
	 * first digit replaces it instead of being appended.
	 */
	private String amountText;
	
	private TextView shopNameView;
	
	View deleteButton;
	
	/**
	 * '-' is backspace. Removing a trailing dot also removes the digit before it, so "12." becomes
	 * "1", and a result that would be empty falls back to "0.00". A rejected key returns the
	 * amount unchanged.
	 */
	private String nextAmount(char nextDigit) {
		String amount = amountText;
		if ('-' == nextDigit) {
			if ("0.00".equals(amount) || amount.length() == 1) {
				amount = "0.00";
			} else {
				if ('.' == amount.charAt(amount.length() - 1)) {
					if (2 == amount.length()) {
						amount = "0.00";
					} else {
						amount = amount.substring(0, amount.length() - 2);
					}
				} else {
					amount = amount.substring(0, amount.length() - 1);
				}
			}
		}else{
			int index = amount.indexOf(".");
			// Without a dot, a digit is taken only while the string has fewer than 7 characters,
			// which caps the whole part at 7 digits; a dot key always gets past this check.
			if(index!=-1||'.'==nextDigit||amount.length()<7){
				if ('0' == nextDigit) {
				if ("0.00".equals(amount)) {
					return "0.00";
				} else {
					if (index == -1) {
						return amount+nextDigit;
					} else {
						// Allows at most two decimal digits: with "12.3" the dot is at 2 and
						// length-2 is 2, so "12.34" results; with "12.34" length-2 is 3 and the
						// key is ignored.
						if(index>=amount.length()-2){
							return amount+nextDigit;
						}
					}
				}
				}

			if ('1' <= nextDigit && '9' >= nextDigit) {
				if ("0.00".equals(amount)) {
					return "" + nextDigit;
				} else {
					if (index == -1) {
						return amount+nextDigit;
					} else {
						if(index>=amount.length()-2){
							return amount+nextDigit;
						}
					}
				}
			}

			if ('.' == nextDigit) {
				if ("0.00".equals(amount)) {
					// Keeps a leading zero so the entry reads "0." and still parses as 0.
					return "0.";
				} else {
					if (!amount.contains(".")) {
						return amount + ".";
					}
				}
			}
		}
		}
		return amount;
	}
	
	private void setAmount(String amount){
		amountText = amount;
		// Double.parseDouble accepts a trailing dot, so a partial entry such as "5." displays as
		// 5.
		amountView.setText(HexCodec.formatAmount(Double.parseDouble(amountText)));
	}
	
	private void initViews(){
		selectTab(TextAlignment.CENTER);
		amountView = (TextView)findViewById(ViewIds.tv_input_amount);
		amountText = "0.00";
		shopNameView = (TextView)findViewById(ViewIds.shopname);
		String shopName = AccountStore.getShopName();
		if (TextUtils.isEmpty(shopName)) {
			shopNameView.setVisibility(View.INVISIBLE);
		} else {
			shopNameView.setText(shopName);
		}
		
		findViewById(ViewIds.left_bar).setVisibility(View.GONE);
		findViewById(ViewIds.right_bar).setVisibility(View.GONE);
		
		findViewById(ViewIds.hpKbNum1).setOnClickListener(this);
		findViewById(ViewIds.hpKbNum2).setOnClickListener(this);
		findViewById(ViewIds.hpKbNum3).setOnClickListener(this);
		findViewById(ViewIds.hpKbNum4).setOnClickListener(this);
		findViewById(ViewIds.hpKbNum5).setOnClickListener(this);
		findViewById(ViewIds.hpKbNum6).setOnClickListener(this);
		findViewById(ViewIds.hpKbNum7).setOnClickListener(this);
		findViewById(ViewIds.hpKbNum8).setOnClickListener(this);
		findViewById(ViewIds.hpKbNum9).setOnClickListener(this);
		findViewById(ViewIds.hpKbNum0).setOnClickListener(this);

		findViewById(ViewIds.hpKbDouble0).setOnClickListener(this);
		findViewById(ViewIds.hpKbCancle).setOnClickListener(this);
		findViewById(ViewIds.hpKbOk).setOnClickListener(this);
		findViewById(ViewIds.hpKbDot).setOnClickListener(this);
		deleteButton=findViewById(ViewIds.iv_delete);
		deleteButton.setOnClickListener(this);
		findViewById(ViewIds.hpKbCancle).setOnLongClickListener(new LongClickAmountListener(this));
		amountView.addTextChangedListener(new AmountTextWatcher(this));
		resetAmount();
	}
	
	protected void resetAmount(){
		amountText = "0.00";
		amountView.setText("0.00");	
	}
	
	protected abstract boolean onConfirm();
	
	protected abstract void afterInit();
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		
		if (id == ViewIds.hpKbNum1) {
			setAmount(nextAmount('1'));
		} else if (id == ViewIds.hpKbNum2) {
			setAmount(nextAmount('2'));
		} else if (id == ViewIds.hpKbNum3) {
			setAmount(nextAmount('3'));
		} else if (id == ViewIds.hpKbNum4) {
			setAmount(nextAmount('4'));
		} else if (id == ViewIds.hpKbNum5) {
			setAmount(nextAmount('5'));
		} else if (id == ViewIds.hpKbNum6) {
			setAmount(nextAmount('6'));
		} else if (id == ViewIds.hpKbNum7) {
			setAmount(nextAmount('7'));
		} else if (id == ViewIds.hpKbNum8) {
			setAmount(nextAmount('8'));
		} else if (id == ViewIds.hpKbNum9) {
			setAmount(nextAmount('9'));
		} else if (id == ViewIds.hpKbNum0) {
			setAmount(nextAmount('0'));
		} else if (id == ViewIds.hpKbDot) {
			setAmount(nextAmount('.'));
		} else if (id == ViewIds.hpKbCancle) {
			setAmount(nextAmount('-'));
		} else if (id == ViewIds.hpKbDouble0) {
			// Each step is stored before the next one is worked out; from "5.1" the first step
			// gives "5.10" and the second is ignored.
			setAmount(nextAmount('0'));
			setAmount(nextAmount('0'));
		} else if (id == ViewIds.iv_delete) {
			resetAmount();
		} else if (id == ViewIds.hpKbOk) {
				if (onConfirm()) {
					return;
				}
						
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.hp_zzt_keyboard);
		super.onCreate(savedInstanceState);
		initViews();
		// Runs after initViews, so subclasses find amountView and the key listeners already in
		// place.
		afterInit();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resetAmount();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String shopName = AccountStore.getShopName();
		if (TextUtils.isEmpty(shopName)) {
			shopNameView.setVisibility(View.INVISIBLE);
		} else {
			shopNameView.setText(shopName);
			// Made visible again because initViews or an earlier resume may have hidden it.
			shopNameView.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

}
