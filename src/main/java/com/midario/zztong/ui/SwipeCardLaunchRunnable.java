/*
 * Opens the SwipeCard screen from the compose screen with request code 1, so its result comes back
 * to that screen's onActivityResult.
 */
package com.midario.zztong.ui;

import android.content.Intent;

class SwipeCardLaunchRunnable implements Runnable {

	final ComposeSwipeClickListener owner;
	
	SwipeCardLaunchRunnable(ComposeSwipeClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		Intent intent = new Intent(owner.info, SwipeCard.class);
		owner.info.startActivityForResult(intent,
				1);
	}

}
