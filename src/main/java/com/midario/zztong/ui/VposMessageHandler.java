/*
 * Drives the VPOS screen through the card-reading steps by swapping the children of contentLayout
 * for the view of each step, chosen by the "status" int in the message's data bundle. Status 1
 * shows the card-swipe view, 2 and 3 show a PIN or no-keyboard screen, and 4 shows an amount
 * confirmation prompt; other statuses change nothing. The activity is held weakly and messages
 * after it is gone are dropped.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.midario.framework.BaseActivity;
import com.midario.framework.HpLogger;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.klf.PWDScreen;
import com.midario.zztong.hp.klf.SwiperCardLayout;
import com.midario.zztong.hp.ui.SwiperCardView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

class VposMessageHandler extends Handler {
	private final WeakReference<VPOS> activityRef;

	public VposMessageHandler(final VPOS activity) {
		this.activityRef = new WeakReference<VPOS>(activity);
	}

	/**
	 * Replaces the whole content area with the nokeyboard layout, filling it in both directions.
	 */
	static void showNoKeyboardScreen(final VPOS activity) {
		final View nokeyboard = LayoutInflater.from(activity).inflate(
				LayoutIds.nokeyboard, null);
		activity.contentLayout.removeAllViews();
		activity.contentLayout.addView(nokeyboard, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	static void showPasswordScreen(final VPOS activity) {
		final View pwdScreen = LayoutInflater.from(activity).inflate(
				LayoutIds.pwdscreen, null);
		final PWDScreen pwdView = (PWDScreen) pwdScreen
				.findViewById(ViewIds.pwdView);
		// 金额显示计算, 分转为元
		VPOS.displayScale = (float) (VPOS.totalAmount / 100.0);
		HpLogger.logError("Test", "转账金额:" + VPOS.displayScale);

		// For example 12345 becomes 123.45 and prints as "123.45"; 50 becomes 0.5 and prints as
		// "0.50".
		final DecimalFormat format = new DecimalFormat("0.00");
		final String strDisplayScale = format
				.format(VPOS.displayScale);
		// The amount row is shown only when VPOS.isNotTransferAction is true; otherwise GONE hides
		// it so it takes no space.
		pwdView.showAmount(VPOS.isNotTransferAction ? View.VISIBLE : View.GONE,
				strDisplayScale); // 转账金额 显示判断
		// Both listeners hold the activity, so PIN entry and close reach the swiper and then VPOS.
		pwdView.setPwdClickListener(new PasswordInputListener(activity));
		pwdView.setCloseListener(new PasswordCloseListener(activity));

		activity.contentLayout.removeAllViews();
		activity.contentLayout.addView(pwdScreen, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public BaseActivity getActivity() {
		return this.activityRef.get();
	}

	@Override
	public void handleMessage(final Message msg) {
		final VPOS activity = (VPOS) getActivity();
		if (activity == null) {
			return;
		}
		final Bundle data = msg.getData();
		// The step comes from the "status" bundle entry, not msg.what; a missing entry reads as 0
		// and matches no case.
		final int what = data.getInt("status");
		switch (what) {
		case 1: {
			HpLogger.logInfo("VPOS", "等待刷卡-------------");
			final long startTime = SystemClock.elapsedRealtime();
			View swiperCardView;
			// With the isKlfDevice flag, a SwiperCardLayout is built whose back action reaches
			// VPOS through SwipeBackCallback; otherwise a SwiperCardView is created and also kept
			// in activity.loadingDialog.
			if (ZZTConfig.isKlfDevice) {
				final SwiperCardLayout swiperCardLayout = new SwiperCardLayout(
						activity, null);
				swiperCardLayout.setVisibility(1);
				swiperCardLayout.setIsSwiperOn(true);
				swiperCardLayout.setBackListener(new SwipeBackCallback(this));
				swiperCardView = swiperCardLayout;
			} else {
				activity.loadingDialog = new SwiperCardView(activity, null);
				HpLogger.logInfo("VPOS",
						"new SwiperCardView: "
								+ (SystemClock.elapsedRealtime() - startTime));
				swiperCardView = activity.loadingDialog;
			}
			// These logs give milliseconds since startTime after creation, removal and adding of
			// the swipe view.
			HpLogger.logInfo("VPOS",
					"new SwiperCardView: " + (SystemClock.elapsedRealtime() - startTime));
			if (activity.contentLayout.getChildCount() != 0) {
				activity.contentLayout.removeAllViews();
			}
			HpLogger.logInfo("VPOS",
					"remove : " + (SystemClock.elapsedRealtime() - startTime));
			activity.contentLayout.addView(swiperCardView);
			HpLogger.logInfo("VPOS",
					"addView : " + (SystemClock.elapsedRealtime() - startTime));
			break;
		}
		// Statuses 3 and 2 share one path; hasKeyBoard defaults to false, so a message without it
		// gets the no-keyboard screen.
		case 3:
		case 2: {
			HpLogger.logInfo("VPOS", "等待输入密码-------------");
			final boolean hasKeyboard = data.getBoolean("hasKeyBoard", false);
			if (hasKeyboard) {
				showPasswordScreen(activity);
			} else {
				showNoKeyboardScreen(activity);
			}
			break;
		}
		case 4: {// 等待用户确认金额
			HpLogger.logInfo("VPOS", "等待确认金额-------------");
			final View securitykeyboard0 = LayoutInflater.from(activity)
					.inflate(LayoutIds.securitykeyboard0, null);
			final TextView text_warning = (TextView) securitykeyboard0
					.findViewById(ViewIds.text_warning);
			text_warning.setText(StringResourceIds.please_confirm_money); // 提示用户确认金额
			activity.contentLayout.removeAllViews();
			activity.contentLayout.addView(securitykeyboard0,
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
			break;
		}
		}

	}
}
