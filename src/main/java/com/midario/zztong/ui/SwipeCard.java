/*
 * Runs one card read and returns the card account to the caller. onCreate stops any earlier swipe,
 * posts status 1 through SwipeCardHandler and starts reading, then the swiper callbacks decide the
 * outcome. Status 0 returns RESULT_OK with "account" and status 1 shows a cancel toast and closes.
 * Status 2 or 3 with type 1 offers retry or cancel. IC application lists of size 0, 1 and more
 * lead to a no-card dialog, silent choice of index 0, or a picker. finishActivity stops and
 * disconnects the swiper, and onDestroy dismisses any open panel or picker.
 */
package com.midario.zztong.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.midario.framework.HpLogger;
import com.midario.framework.swiper.callback.AppSelectionListener;
import com.midario.zztong.hp.ui.SwiperCardView;

import java.util.ArrayList;

public class SwipeCard extends ZZTong {

	SwiperCardView swiperPanel;
	AlertDialog selectCardDialog;
	LinearLayout contentLayout = null;
	/**
	 * refreshStatus sends status codes to this handler instead of updating views itself.
	 */
	private Handler statusHandler = new SwipeCardHandler(this);

	/**
	 * The status id travels in the message bundle under the key "status"; onCreate sends 1.
	 */
	protected void refreshStatus(int statusId) {
		HpLogger.logError("refreshStatus", "" + statusId);
		Bundle bundle = new Bundle();
		bundle.putInt("status", statusId);
		Message msg = new Message();
		msg.setData(bundle);
		statusHandler.sendMessage(msg);
	}

	@Override
	public void onSwipeResult(int type, int status, String respData, boolean fromPhoneLib) {
		super.onSwipeResult(type, status, respData, fromPhoneLib);

		HpLogger.logError("onSwiperStatus", type + " : " + status);
		if (status == 0) {
			setResult(Activity.RESULT_OK, new Intent().putExtra("account", respData));
			finishActivity();
		} else if (1 == status) {
			Toast.makeText(this, StringResourceIds.user_cancel, Toast.LENGTH_SHORT).show();
			finishActivity();
		} else if ((2 == status || 3 == status) && type == 1) {
			showDialogWithTwoListeners(SwipeCard.this, getString(StringResourceIds.tip),
					getString(StringResourceIds.card_no_response), false,
					new SwipeCardRetryClickListener(SwipeCard.this),
					new SwipeCardCancelClickListener(SwipeCard.this));
		}
	}

	@Override
	public void onSwiperEvent(Runnable runner) {
		showDialogWithListener(this, getString(StringResourceIds.tip_title),
				getString(StringResourceIds.no_available_card), false,
				new SwipeCardRunnableDialogListener(this, runner));
	}

	@Override
	public void onSelectApplication(ArrayList<String> acidList, AppSelectionListener callback) {
		// With no applications, a SwipeCardCancelRunnable bound to the callback is handed to
		// onSwiperEvent, which shows the no-available-card dialog.
		if (acidList.size() == 0) {
			Runnable cancelRunnable = new SwipeCardCancelRunnable(this, callback);
			onSwiperEvent(cancelRunnable);
		} else if (1 == acidList.size()) {
			// A single application is chosen as index 0 without asking the user.
			callback.onAppSelected(0);
		} else {
			// Show select menu
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			ListAdapter adapter = new ArrayAdapter<String>(this, LayoutIds.simple_list_item, acidList);
			builder.setAdapter(adapter, new SwipeCardItemClickListener(this, callback));
			builder.setTitle(StringResourceIds.please_select_card_type);
			// Kept in a field so onDestroy can dismiss the picker if it is still showing.
			selectCardDialog = builder.create();
			selectCardDialog.show();
		}
	}

	@Override
	public void finishActivity() {
		// The isFinishing guard makes repeated calls, such as a status 0 result followed by
		// onPlugOff, stop and disconnect the swiper only once.
		if (!isFinishing()) {
			stopSwiping();
			disconnectSwiper();
			super.finishActivity();
		} else {
			HpLogger.logInfo("VPOS", "ignore stopApdu");
		}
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
	public void onSwiperReady() {
		// The dismissal is posted through runOnUiThread, so it runs on the UI thread whichever
		// thread delivered this callback.
		runOnUiThread(new DismissSelectIcAppRunnable(this));
	}

	@Override
	public void onPlugOff() {
		HpLogger.logInfo("onSwiperPlugOff", "Go back!");
		finishActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.vpos);
		super.onCreate(savedInstanceState);
		// Any earlier swipe is stopped before the status is shown and a new read starts.
		stopSwiping();
		contentLayout = (LinearLayout) findViewById(ViewIds.llContent);
		refreshStatus(1);
		startCardRead();
	}

	@Override
	protected void onDestroy() {
		if (swiperPanel != null) {
			swiperPanel.dismiss();
			swiperPanel = null;
		}
		if (selectCardDialog != null) {
			selectCardDialog.dismiss();
			selectCardDialog = null;
		}
		super.onDestroy();
	}

}
