/*
 * Builds a PIN pad entirely in code: an amount line, a prompt, a line of dots and a three-column
 * grid of keys. Every key shares one click handler, which tells keys apart by their tag. Typed
 * digits build up in a StringBuilder and reach the PasswordListener only when OK is pressed. The
 * dots are redrawn after every click.
 */
package com.midario.zztong.hp.klf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.zztong.ui.StringResourceIds;

/**
 * The on-screen PIN pad: the amount, the PIN shown as dots, digit keys, delete, close and OK. At
 * most six digits are taken.
 */
public class PWDScreen extends LinearLayout implements View.OnClickListener {
	static final int MAX_DIGITS = 6;

	private final TextView amountView;
	private final TextView pinView;
	private final StringBuilder pin = new StringBuilder();
	private PasswordListener passwordListener;
	private CloseListener closeListener;

	public PWDScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		amountView = new TextView(context);
		amountView.setGravity(Gravity.CENTER);
		addView(amountView);
		TextView prompt = new TextView(context);
		prompt.setText(StringResourceIds.input_6_card_pin_tip);
		addView(prompt);
		pinView = new TextView(context);
		pinView.setGravity(Gravity.CENTER);
		addView(pinView);
		GridLayout keys = new GridLayout(context);
		keys.setColumnCount(3);
		// The grid fills row by row, so these twelve labels give four rows of three, with cancel
		// and OK beside 0. The delete key added after them starts a fifth row.
		String[] labels = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
				context.getString(StringResourceIds.cancel), "0", context.getString(StringResourceIds.ok) };
		for (String label : labels) {
			Button key = new Button(context);
			key.setText(label);
			key.setTag(label);
			key.setOnClickListener(this);
			keys.addView(key);
		}
		Button delete = new Button(context);
		delete.setText("←");
		delete.setTag("del");
		delete.setOnClickListener(this);
		keys.addView(delete);
		addView(keys);
	}

	/** Shows (View.VISIBLE) or hides the amount, given in yuan. */
	public void showAmount(int visibility, String amount) {
		amountView.setVisibility(visibility);
		amountView.setText("¥ " + amount);
	}

	public void setPwdClickListener(PasswordListener listener) {
		passwordListener = listener;
	}

	public void setCloseListener(CloseListener listener) {
		closeListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Delete is matched first by its tag. Digit labels are one character long. A label equal
		// to the OK string sends the PIN, and the remaining key, cancel, goes to the close
		// listener.
		String key = (String) v.getTag();
		if ("del".equals(key)) {
			if (pin.length() > 0) {
				pin.deleteCharAt(pin.length() - 1);
			}
		} else if (key.length() == 1) {
			// Digits typed after the sixth are dropped without notice.
			if (pin.length() < MAX_DIGITS) {
				pin.append(key);
			}
		} else if (key.equals(getContext().getString(StringResourceIds.ok))) {
			if (passwordListener != null) {
				// The PIN is not cleared after sending, so pressing OK again sends the same
				// digits.
				passwordListener.onPasswordEntered(pin.length(), pin.toString());
			}
		} else if (closeListener != null) {
			closeListener.onCloseClicked();
		}
		// One dot per digit: after the third digit, the line shows three dots.
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < pin.length(); i++) {
			dots.append('●');
		}
		pinView.setText(dots);
	}
}
