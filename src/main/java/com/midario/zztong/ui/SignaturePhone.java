/*
 * Runs an on-screen numeric keypad that collects a phone number for SignatureActivity. All
 * thirteen keys share one onClick, which identifies a key by its view id's resource entry name
 * with the btn_number prefix removed. Digits are appended and Back deletes the last character.
 * Cancle returns RESULT_CANCELED. Send validates the number and returns it as extra "phone" on the
 * launching intent. The hardware back key is swallowed.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.midario.framework.async.HexCodec;

public class SignaturePhone extends ZZTong implements View.OnClickListener {
	private EditText phoneEdit = null;

	/**
	 * Every id here must keep the btn_number prefix in its resource name, because onClick decodes
	 * the key from that name.
	 */
	private void bindKeypadListeners() {
		findViewById(ViewIds.btn_number0).setOnClickListener(this);
		findViewById(ViewIds.btn_number1).setOnClickListener(this);
		findViewById(ViewIds.btn_number2).setOnClickListener(this);
		findViewById(ViewIds.btn_number3).setOnClickListener(this);
		findViewById(ViewIds.btn_number4).setOnClickListener(this);
		findViewById(ViewIds.btn_number5).setOnClickListener(this);
		findViewById(ViewIds.btn_number6).setOnClickListener(this);
		findViewById(ViewIds.btn_number7).setOnClickListener(this);
		findViewById(ViewIds.btn_number8).setOnClickListener(this);
		findViewById(ViewIds.btn_number9).setOnClickListener(this);
		findViewById(ViewIds.btn_numberBack).setOnClickListener(this);
		findViewById(ViewIds.btn_numberCancle).setOnClickListener(this);
		findViewById(ViewIds.btn_numberSend).setOnClickListener(this);
	}

	@Override
	protected boolean usesTitleBar() {
		return false;
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	public void onClick(View view) {
		// getResourceName gives a "package:type/entry" string such as one ending in
		// id/btn_number7; the text after "/" minus btn_number yields "7", "Back", "Cancle" or
		// "Send".
		String resourceName = view.getResources().getResourceName(view.getId());
		String key = resourceName.substring(resourceName.indexOf("/") + 1).replace("btn_number", "");

		if (TextUtils.isDigitsOnly(key)) {
			phoneEdit.getRootView().invalidate();
			phoneEdit.append(key);
			phoneEdit.getRootView().invalidate();
		} else if (key.equals("Back")) {
			String text = phoneEdit.getText().toString();
			if (text.length() > 0) {
				phoneEdit.setText(text.substring(0, text.length() - 1));
				// After dropping one character the text has length text.length() - 1, so this puts
				// the cursor at the end.
				phoneEdit.setSelection(text.length() - 1);
			}
		} else if (key.equals("Cancle")) {
			// The launching intent is returned unchanged, so SignatureActivity's onActivityResult
			// still gets a non-null intent to attach the signature to.
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
		} else if (key.equals("Send")) {
			String strPhone = phoneEdit.getText().toString();
			// Empty input and a number rejected by isValidPhone get different toasts, and the
			// screen stays open until a valid number is sent.
			if (TextUtils.isEmpty(strPhone)) {
				Toast.makeText(this, StringResourceIds.siguture_phone, Toast.LENGTH_SHORT).show();
			} else if (!HexCodec.isValidPhone(strPhone)) {
				Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();
			} else {
				getIntent().putExtra("phone", strPhone);
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.signature_phone);
		bindKeypadListeners();

		phoneEdit = (EditText) findViewById(ViewIds.editPhone);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
