/*
 * Confirms a finished upload, sets the login status to CHECKING, and returns the user to the
 * transfer screen through the confirm button or the back key. When AccountStore has no CSN,
 * onStart binds a swiper from the "csn" extra. Failing that, it selects the Newland Bluetooth
 * swiper if Bluetooth is supported and enabled.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.midario.zztong.hp.account.AccountStore;
import com.midario.zztong.hp.account.LoginStatus;
import com.midario.framework.swiper.SwiperType;
import com.midario.zztong.hp.device.BluetoothSupport;

/**
 * 上传成功页面
 * 
 *
 */
public class UploadSuccess extends ZZTong {

	/**
	 * Opens the transfer screen with a null argument. Unlike the back key path, it does not finish
	 * this activity.
	 */
	final void returnHome() {
		openTransferScreen(null);
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.submitsuccess);
		super.onCreate(savedInstanceState);
		// Runs on every creation of the screen, before any button can be pressed.
		AccountStore.setLoginStatus(LoginStatus.CHECKING);
		findViewById(ViewIds.left_bar).setVisibility(View.GONE);
		findViewById(ViewIds.right_bar).setVisibility(View.GONE);
		((TextView) findViewById(ViewIds.title))
			.setText(StringResourceIds.upload_success);
	
		findViewById(ViewIds.btn_trans).setOnClickListener(
				new UploadSuccessConfirmClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back opens the transfer screen, finishes this one and is reported as handled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			openTransferScreen(null);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every onStart. Nothing happens once a CSN is stored.
		if (TextUtils.isEmpty(AccountStore.getCsn())) {
			String csnArray = getIntent().getStringExtra("csn"); 
			if (!TextUtils.isEmpty(csnArray)) {
				bindSwiper(csnArray);
			} else  if (BluetoothSupport.isSupported() && BluetoothSupport.isEnabled()) {
				selectSwiper(SwiperType.NEWLAND_BLUETOOTH);
			}
		}
	}
}
