/*
 * Swipe view's back callback; calls onClick(null) on the VPOS the handler still refers to.
 */
package com.midario.zztong.ui;

class SwipeBackCallback implements BackListener {
	final VposMessageHandler owner;

	SwipeBackCallback(final VposMessageHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onBack() {
		((VPOS) this.owner.getActivity()).onClick(null);
	}

}
