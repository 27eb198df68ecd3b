/*
 * Shows the account and phone number passed in the launching intent after registration, and offers
 * two ways on. Submit now opens the base-info screen flagged with from_reg_result, but only once
 * checkDeviceSkipUpload passes. Submit later opens AccountActivity. Both exits finish this screen.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 注册成功提示页面
 */
public class RegisterResultActivity extends ZZTong implements View.OnClickListener {

	private TextView accountView;
	private TextView phoneView;
	private Button submitButton, submitLaterButton;

	/**
	 * Read once in onCreate from the intent extras "account" and "phone"; either is null when the
	 * launching intent left that extra out.
	 */
	private String account, phone;

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ViewIds.registerSubmitButton) {
			// The next screen opens only when checkDeviceSkipUpload passes. finish() then drops this screen,
			// so back does not return to it.
			if(checkDeviceSkipUpload(this, true)){
				Intent intent = buildBaseInfoIntent();
				intent.putExtra("from_reg_result", true);
				startActivity(intent);
				finish();
			}
		} else if (id == ViewIds.registerSubmitLaterButton) {
			startActivity(new Intent(this, AccountActivity.class));
			finish();
		}
	}
	
	/**
	 * Overridden with an empty body, so calls to finishActivity on this screen do nothing; it
	 * closes only through finish() in onClick.
	 */
	@Override
	public void finishActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while the base
		// class's onCreate runs.
		setContentView(LayoutIds.p_register_result);
		super.onCreate(savedInstanceState);

		account = getIntent().getStringExtra("account");
		phone = getIntent().getStringExtra("phone");

		// Hiding the left bar removes the title-bar way back, leaving the two buttons as the only
		// exits.
		findViewById(ViewIds.left_bar).setVisibility(View.GONE);
		accountView = (TextView) findViewById(ViewIds.register_result_account);
		accountView.setText(account);
		phoneView = (TextView) findViewById(ViewIds.register_result_phone);
		phoneView.setText(phone);

		((TextView) findViewById(ViewIds.title))
				.setText(StringResourceIds.register_result_title);

		submitButton = (Button) findViewById(ViewIds.registerSubmitButton);
		submitButton.setOnClickListener(this);
		submitLaterButton = (Button) findViewById(ViewIds.registerSubmitLaterButton);
		submitLaterButton.setOnClickListener(this);
	}
}
