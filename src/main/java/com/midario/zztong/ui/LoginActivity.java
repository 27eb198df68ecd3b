/*
 * Login screen. Login, register and forgot-password all wait for the "VerifyVersionOK" flag in
 * AppSettings. If the flag is not set, a click starts a version check and parks a runnable in
 * pendingAction. That runnable runs when the zztVerifyVersion.do reply arrives with the flag set.
 * A login request sends the account and password encrypted with KeyExchanger mode 1. The reply's
 * fields are passed through mode 0, saved in AccountStore, and the screen then hands over to
 * InputPaymentAmount and finishes.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.DataTable;

import com.midario.framework.ApiClient;
import com.midario.framework.AppSettings;
import com.midario.framework.KeyExchanger;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.swiper.SwiperDetectService;
import com.midario.zztong.hp.account.AccountStore;

import java.util.Hashtable;

/**
 * 用户登录界面
 *
 */
public class LoginActivity extends ZZTong implements View.OnClickListener {

	private TextView accountView;
	private TextView passwordView;
	private Button loginButton;
	private Button registerButton;
	private Button forgetPasswordButton;

	/**
	 * Holds at most one deferred click. A later click while still unverified replaces it. It is
	 * cleared only after it has run, so a version reply with the flag still false leaves it
	 * parked.
	 */
	private Runnable pendingAction = null;

	final void openRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		this.startActivity(intent);
	}

	final void openFindPassword() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		this.startActivity(intent);
	}

	@Override
	public boolean handleResponse(String functionName, Hashtable<String, Object> requestParams, boolean isProcessing) {
		// A true result from the base class is read as "a dialog is showing". For a login reply
		// this means the result is set to canceled and nothing is stored.
		boolean isDialogShowing = super.handleResponse(functionName, requestParams, isProcessing);

		if (functionName.equals("zztAccountLogin.do")) {

			if (isDialogShowing == true) {
				this.setResult(RESULT_CANCELED);
				return true;
			}

			// The session is checked before the body is parsed. A reply without a session shows
			// the login_fail dialog and stores nothing.
			if (!ApiClient.hasSession()) {
				this.showResourceDialog(this, StringResourceIds.tip,
						StringResourceIds.login_fail);
				return true;
			}
			byte[] resultData = (byte[]) requestParams.get("respData");
			DataTable tbl = LuaTableUtil.parseLuaTableFormat(resultData,
					this.isProcessing);

			String account = (String) tbl.get("account");
			String phone = (String) tbl.get("phone");
			String status = (String) tbl.get("status");
			String shopName = (String) tbl.get("shopName");

			// Each returned field goes through encrypt with mode 0, while submitLogin uses mode 1
			// for outgoing values. The mode-0 results are what get stored.
			String plainTextAccount = KeyExchanger.getInstance().encrypt(
					account, 0, null);
			String plainTextPhone = KeyExchanger.getInstance().encrypt(phone,
					0, null);
			String plainTextShopName = KeyExchanger.getInstance().encrypt(
					shopName, 0, null);

            String msgStatus = (String) tbl.get("failDescription");
			// The full record is saved first; the account and shop name are then also saved on
			// their own.
			AccountStore.save(plainTextAccount, plainTextPhone,
					AccountStore.parseLoginStatus(status), msgStatus);
			AccountStore.saveAccount(plainTextAccount);
			AccountStore.saveShopName(plainTextShopName);

			Intent intent = new Intent(this, InputPaymentAmount.class);
			startActivity(intent);
			// Finishing removes the login screen from the back stack, so pressing back from the
			// amount screen does not return here.
			finish();
		} else if ("zztVerifyVersion.do".equals(functionName)) {
			boolean verified = (Boolean) AppSettings.getInstance().getOrDefault("VerifyVersionOK", false);
			if (true == verified) {
				// 版本验证通过后执行等待中的操作
				if (pendingAction != null) {
					// The action is cleared after it runs, so a later version reply does not
					// repeat it.
					pendingAction.run();
					pendingAction = null;
				}
			}
		}
		// Returns false for every reply, including a login reply it has fully handled.
		return false;
	}

	@Override
	protected boolean isFullscreen() {
		return false;
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	public void submitLogin() {
		String password = this.passwordView.getText().toString();
		String account = this.accountView.getText().toString();
		// The checks run in order: empty account, empty password, then password format. The first
		// failure shows its toast and nothing is sent.
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, StringResourceIds.no_input_account,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, StringResourceIds.no_input_password,
					Toast.LENGTH_SHORT).show();
        } else if (!AccountStore.isValidPassword(password)) {
            Toast.makeText(this, StringResourceIds.illegal_input_password,
                    Toast.LENGTH_SHORT).show();
        } else {
			Hashtable<String, String> params = new Hashtable<String, String>();

			String mangledAccount = KeyExchanger.getInstance().encrypt(
					account, 1, null);
			String mangledPassword = KeyExchanger.getInstance().encrypt(
					password, 1, null);

			params.put("account", mangledAccount);
			params.put("pwd", mangledPassword);
			params.put("channel", AppSettings.channel);
			// Only the account and password are encrypted; channel is sent as stored in
			// AppSettings.
			this.sendRequest(this, "zztAccountLogin.do", params);
		}
	}

	@Override
	public void onClick(View v) {
		// The flag is read on every click and defaults to false when it is absent.
		boolean verified = (Boolean) AppSettings.getInstance().getOrDefault("VerifyVersionOK", false);
		int buttonId = v.getId();
		if (buttonId == ViewIds.button_login) {
			if (verified) {
				submitLogin();
			} else if (this.verifyVersion(this)) {
				pendingAction = new LoginStepOneRunnable(this);
			}
		} else if (buttonId == ViewIds.button_register) {
			if (verified) {
				this.openRegister();
			} else if (this.verifyVersion(this)) {
				pendingAction = new LoginStepTwoRunnable(this);
			}
		} else if (buttonId == ViewIds.button_forgetpwd) {
			if (verified) {
				this.openFindPassword();
			} else if (this.verifyVersion(this)) {
				pendingAction = new LoginStepThreeRunnable(this);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(LayoutIds.p_login);

		// The service is started before super.onCreate, and startService is called again each time
		// this screen is created.
		Intent intent = new Intent(this, SwiperDetectService.class);
		this.startService(intent);

		super.onCreate(savedInstanceState);

		this.accountView = (TextView) this.findViewById(ViewIds.textview_account);
		this.passwordView = (TextView) this.findViewById(ViewIds.textview_pwd);
		this.loginButton = (Button) this.findViewById(ViewIds.button_login);
		this.registerButton = (Button) this.findViewById(ViewIds.button_register);
		this.forgetPasswordButton = (Button) this.findViewById(ViewIds.button_forgetpwd);

		this.loginButton.setOnClickListener(this);
		this.registerButton.setOnClickListener(this);
		this.forgetPasswordButton.setOnClickListener(this);

        // Here the flag is set after super.onCreate; HpFunctionActivity and InputPaymentAmount set
        // it before.
        this.doubleBackExit = true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean verified = (Boolean) AppSettings.getInstance().getOrDefault("VerifyVersionOK", false);
		// The version check is sent on every start while unverified. Its reply may therefore
		// arrive when no action is pending, in which case it only leaves the flag for later
		// clicks.
		if (!verified) {
			this.verifyVersion(this);
		}

		// The saved account is filled in only when the field is empty, so text the user has
		// already typed survives a restart.
		if (TextUtils.isEmpty(accountView.getText())) {
			String account = AccountStore.getSavedAccount();
			if (!TextUtils.isEmpty(account)) {
				accountView.setText(account);
			}
		}
	}
}
