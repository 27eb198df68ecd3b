/*
 * A plain EditText card number field; the constructor attaches a BankCardViewTextWatcher, which
 * owns and updates ignoreChange and formattedText.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HPBankCardEditView extends EditText{

	boolean ignoreChange = false;
	String formattedText = "";
	
	public HPBankCardEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupWatcher();
	}

	public void setupWatcher() {
		addTextChangedListener(new BankCardViewTextWatcher(this));
	}
	
}
