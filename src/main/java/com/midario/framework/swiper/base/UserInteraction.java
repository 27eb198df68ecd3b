package com.midario.framework.swiper.base;

import com.midario.framework.swiper.callback.AppSelectionListener;

import java.util.ArrayList;

/**
 * What a card reader asks of the screen: run something on its thread, let the user pick one of the
 * card's applications, and hear that the reader is done.
 */
public interface UserInteraction {
	void onSwiperEvent(Runnable runnable);

	void onSelectApplication(ArrayList<String> list, AppSelectionListener listener);

	void onSwiperReady();
}
