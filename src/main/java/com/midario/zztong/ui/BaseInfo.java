/*
 * Shows the signed-in merchant's account and a masked phone number from AccountStore, and opens
 * the screens for changing the phone number or the login password. onCreate binds the views and
 * registers this activity as their click listener. onStart calls refreshInfo every time the screen
 * becomes visible, so changes made on the modify screens appear on return. onClick lets the base
 * class see each click first, then picks the target screen by view id.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.account.LoginStatus;

/**
 * 
 *         商户基本信息页面
 * 
 */
public class BaseInfo extends ZZTong {

	private TextView accountText;
	private TextView phoneText;
	private TextView updatePhoneText;
	private TextView updatePasswordText;
	String accountNumber = null;

	private TextView titleText;
	private ImageView leftBarView;
	private ImageView rightBarView;
	private LinearLayout updatePhoneLayout;
	private LinearLayout updatePasswordLayout;
	String phoneNumber = null;

	String userName = null;

	String userToken = null;
	
	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	/**
	 * refresh the new info
	 */
	private void refreshInfo() {
		if (AccountStore.getAccount() != null) {
			accountText.setText(AccountStore.getAccount());
		}
		if (AccountStore.getPhone() != null) {
			String phone = AccountStore.getPhone();
			// Keeps the first three and last four digits, e.g. "13812345678" shows as "138 ****
			// 5678"; a stored phone shorter than four characters makes substring throw.
			String tempPhone = phone.substring(0, 3);
			String tempEnd = phone.substring(phone.length() - 4);
			phoneText.setText(tempPhone + " **** " + tempEnd);
		}
		// While the login status is CHECKING the change-phone row is hidden; nothing in this class
		// makes it visible again.
		if(AccountStore.getLoginStatus() == LoginStatus.CHECKING) {
			updatePhoneLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		int id = view.getId();
		if (id == ViewIds.ll_update_phone) {
			startActivity(new Intent(BaseInfo.this, ModifyPhone.class));
		} else if (id == ViewIds.ll_update_password || id == ViewIds.tv_update_password) {
			startActivity(new Intent(BaseInfo.this, ModifyLoginPassword.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.p_baseinfo);
		super.onCreate(savedInstanceState);

		accountText = (TextView) findViewById(ViewIds.tv_account);
		phoneText = (TextView) findViewById(ViewIds.tv_phone);
		updatePhoneText = (TextView) findViewById(ViewIds.tv_update_phone);
		updatePasswordText = (TextView) findViewById(ViewIds.tv_update_password);
		updatePhoneLayout = (LinearLayout) findViewById(ViewIds.ll_update_phone);
		updatePasswordLayout = (LinearLayout) findViewById(ViewIds.ll_update_password);

		titleText = (TextView) findViewById(ViewIds.title);
		// 对左上角进行处理
		leftBarView = (ImageView) findViewById(ViewIds.left_bar);
		rightBarView = (ImageView) findViewById(ViewIds.right_bar);
		// Only the left bar stays active; its clicks reach onClick and from there the base class.
		rightBarView.setVisibility(View.GONE);
		leftBarView.setOnClickListener(this);
		// 设置当前页面
		titleText.setText(getString(StringResourceIds.Infomanagement_basic));

		updatePhoneLayout.setOnClickListener(this);
		updatePasswordText.setOnClickListener(this);
		updatePasswordLayout.setOnClickListener(this);
		updatePasswordText.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 每次都刷新
		refreshInfo();
	}
}
