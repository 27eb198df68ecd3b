package com.midario.framework.swiper.callback;

/**
 * Receives the user's choice among a card's applications; -1 cancels.
 */
public interface AppSelectionListener {
	void onAppSelected(int selectedIndex);
}
