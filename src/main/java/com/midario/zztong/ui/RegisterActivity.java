/*
 * Registers a new account from an account name, a password typed twice, a phone number and an SMS
 * code. For the code button, onClick checks the phone before sendPhoneCode requests a code with
 * purpose register. For the register button, onClick checks every field in a fixed order before
 * register sends zztAccountRegister.do. handleResponse resets the code button after a successful
 * code request. When the registration reply carries responseCode 0, it finishes this screen,
 * releases the SDK, saves the account locally and opens RegisterResultActivity. onClick writes the
 * fields account and phone, and handleResponse reads them again.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.DataTable;

import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.account.LoginStatus;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.ui.VerificationCodeButton;

import java.util.Hashtable;

public class RegisterActivity extends ZZTong implements View.OnClickListener {

	/**
	 * Copied from the edit texts on each register click; account and phone are reused when the new
	 * account is saved after the reply.
	 */
	private String account, password, confirmPassword, verifyCode, phone;
	private EditText accountEdit, passwordEdit, confirmPasswordEdit,
			phoneEdit, verifyCodeEdit;
	private VerificationCodeButton sendCodeButton;
	private Button registerButton;

	/**
	 * account, password and phone are encrypted before sending, while verifyCode and channel go as
	 * typed.
	 */
	private void register() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account",
				KeyExchanger.getInstance().encrypt(account, 1, null));
		params.put("pwd",
				KeyExchanger.getInstance().encrypt(password, 1, null));
		// "register" matches the purpose passed to sendPhoneCode.
		params.put("action", "register");
		params.put("verifyCode", verifyCode);
		params.put("phone",
				KeyExchanger.getInstance().encrypt(phone, 1, null));
		params.put("channel", AppSettings.channel);
		sendRequest(this, "zztAccountRegister.do", params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleResponse(String method,
			Hashtable<String, Object> respValues, boolean isSuccess) {
		isSuccess = super.handleResponse(method, respValues, isSuccess);
		boolean result = false;
		// For the code request, result is true only when the base handler returns true, and only
		// then is the code button reset.
		if (method.equals("zztSendPhoneCode.do")) {
			if (isSuccess) {
				result = true;
				sendCodeButton.reset();
			}
		} else if (method.equals("zztAccountRegister.do")) {
			if (isSuccess) {
				result = isSuccess;
			} else {
				// The body is parsed only when the base handler returns false; responseCode may be
				// a string or a number, and it stays -1 when absent, which leaves result false.
				try {
					byte[] respBody = (byte[]) respValues
							.get("respData");
					DataTable respTable = LuaTableUtil
							.parseLuaTableFormat(respBody, isProcessing);
					Object repCodeObj = respTable.get("responseCode");
					int responseCode = -1;
					if (repCodeObj != null) {
						if (repCodeObj instanceof String) {
							responseCode = Integer.parseInt((String) repCodeObj);
						} else {
							responseCode = ((Double) repCodeObj).intValue();
						}
					}
					// Registration succeeded: the screen finishes, the SDK is released, and the
					// account and phone are stored with status NOUPLOAD and an empty last value
					// before the result screen opens.
					if (responseCode == 0) {
						finish();
						ZZTApplication.getInstance().releaseSdk();
						AccountStore.save(account, phone,
								LoginStatus.NOUPLOAD, "");
						Intent intent = new Intent(RegisterActivity.this,
								RegisterResultActivity.class);
						intent.putExtra("account", account);
						intent.putExtra("phone", phone);
						startActivity(intent);
						result = true;
					}
				} catch (Exception e) {
					// Any exception while parsing is logged, and the reply is reported as handled
					// (true).
					HpLogger.logErrorThrowable("RegisterActivity", "", e);
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the register branch returns early; the send-code and terms branches fall through to
		// super.onClick at the end.
		int id = v.getId();
		if (id == ViewIds.button_send_verifycode) {
			phone = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, StringResourceIds.siguture_phone, Toast.LENGTH_SHORT)
						.show();
			} else if (!HexCodec.isValidPhone(phone)) {
				Toast.makeText(this, StringResourceIds.input_right_phone_tip,
						Toast.LENGTH_SHORT).show();
			} else if (sendPhoneCode("register", phone)) {
				// The countdown starts only when sendPhoneCode returns true.
				sendCodeButton.startCountdown(-1);
			}
		} else if (id == ViewIds.userRegisterServiceButton) {
			Intent intent = new Intent(RegisterActivity.this, ShowHtml.class);
			intent.putExtra("ShowHtml_Title_Key", getString(StringResourceIds.zzt_user_register));
			intent.putExtra("ShowHtml_Html_Path_Key",
					ZZTConfig.htmlPath);
			RegisterActivity.this.startActivity(intent);
		} else if (id == ViewIds.registerButton) {
			account = accountEdit.getText().toString();
			password = passwordEdit.getText().toString();
			confirmPassword = confirmPasswordEdit.getText().toString();
			phone = phoneEdit.getText().toString();
			verifyCode = verifyCodeEdit.getText().toString();
			// Checks run in this order and stop at the first failure with one toast: account empty
			// or invalid, password empty or invalid, confirmation empty or invalid, mismatch,
			// phone empty or invalid, code empty. The code's format is not checked.
			if (TextUtils.isEmpty(account)) {
				Toast.makeText(this, StringResourceIds.no_input_account, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!AccountStore.isValidAccount(account)) {
				Toast.makeText(this, StringResourceIds.illegal_input_account,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, StringResourceIds.no_input_password, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!AccountStore.isValidPassword(password)) {
				Toast.makeText(this, StringResourceIds.illegal_input_password,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(confirmPassword)) {
				Toast.makeText(this, StringResourceIds.sure_input_password, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!AccountStore.isValidPassword(confirmPassword)) {
				Toast.makeText(this, StringResourceIds.illegal_input_password,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!password.equals(confirmPassword)) {
				Toast.makeText(this,
						 StringResourceIds.input_error_reset_zzt_pwd_tip, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, StringResourceIds.siguture_phone, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (!HexCodec.isValidPhone(phone)) {
				Toast.makeText(this, StringResourceIds.input_right_phone_tip,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(verifyCode)) {
				Toast.makeText(this, StringResourceIds.no_input_verifycode, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Mismatched passwords have already returned above, so every input that passes the
			// checks reaches register.
			if (password.equals(confirmPassword)) {
				register();
			}
			return;
		}
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the views are looked up after it.
		setContentView(LayoutIds.p_register);
		super.onCreate(savedInstanceState);
		accountEdit = (EditText) findViewById(ViewIds.editText_account);
		passwordEdit = (EditText) findViewById(ViewIds.editText_password);
		confirmPasswordEdit = (EditText) findViewById(ViewIds.editText_confirm_password);
		phoneEdit = (EditText) findViewById(ViewIds.editText_phone);
		verifyCodeEdit = (EditText) findViewById(ViewIds.editText_SMS_verifyCode);
		TextView titleView = (TextView) findViewById(ViewIds.title);
		titleView.setText(StringResourceIds.register_title);
		((Button) findViewById(ViewIds.userRegisterServiceButton))
				.setOnClickListener(this);
		// The send-code button is a VerificationCodeButton; onClick starts its countdown and
		// handleResponse resets it.
		sendCodeButton = (VerificationCodeButton) findViewById(ViewIds.button_send_verifycode);
		sendCodeButton.setOnClickListener(this);
		registerButton = (Button) findViewById(ViewIds.registerButton);
		registerButton.setOnClickListener(this);
	}

}
