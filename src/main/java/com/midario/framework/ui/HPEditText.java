package com.midario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The framework's text field, the base of the app's own fields (HPBankCardEdit, MoneyEdit).
 */
public class HPEditText extends EditText {

	public HPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
