/*
 * An HPEditText card number field that groups digits in fours; its ignoreChange and formattedText
 * fields are read and written by the BankCardTextWatcher attached in the constructor.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.midario.framework.ui.HPEditText;

public class HPBankCardEdit extends HPEditText{

	boolean ignoreChange = false;
	String formattedText = "";
	
	public HPBankCardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupWatcher();
	}

	public void setupWatcher() {
		addTextChangedListener(new BankCardTextWatcher(this));
	}
	
}
