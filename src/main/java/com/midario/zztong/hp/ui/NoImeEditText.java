/*
 * An EditText that tells the system it is not a text editor, so no soft keyboard is attached when
 * it gains focus.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoImeEditText extends EditText{

	public NoImeEditText(Context context) {
		super(context);
	}

	public NoImeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoImeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return false;
	}
}
