/*
 * Starts a SUPER_TRANS transaction and gives it a SwipeCardLaunchRunnable, which opens the card
 * swipe screen.
 */
package com.midario.zztong.ui;

import android.view.View;

import com.midario.framework.swiper.TransMode;

class ComposeSwipeClickListener implements View.OnClickListener {
	
	final ComposeBaseInfo info;

	ComposeSwipeClickListener(ComposeBaseInfo base) {
		info = base;
	}
	
	@Override
	public void onClick(View v) {
		info.startTransaction(TransMode.SUPER_TRANS, new SwipeCardLaunchRunnable(this));
	}
}
