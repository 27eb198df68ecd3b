/*
 * Receives the user's choice from the filtered application list built by
 * BbposVoiceSwiper.onOptionList, finds that name in the reader's full list and selects the same
 * position on the reader. It cancels the reader operation when the index is -1, out of range, or
 * the name is absent.
 */
package com.midario.framework.swiper;

import com.midario.framework.HpLogger;
import com.midario.framework.swiper.callback.AppSelectionListener;

import java.util.ArrayList;

class AppSelectCallback implements AppSelectionListener {

	final BbposVoiceSwiper instance;

	final ArrayList appNames;

	final ArrayList appLabels;

	AppSelectCallback(BbposVoiceSwiper instance, ArrayList appNames,
			ArrayList appLabels) {
		this.instance = instance;
		this.appNames = appNames;
		this.appLabels = appLabels;
	}

	@Override
	public void onAppSelected(int selectedIndex) {
		HpLogger.logInfo(BbposVoiceSwiper.TAG, "list size:" + this.appNames.size() + " and user select "
				+ selectedIndex);
		if (this.instance.bbposSdk != null && -1 != selectedIndex
				&& selectedIndex < this.appNames.size()) {
			// indexOfString returns the list size, not -1, when the name is missing, so the size
			// bound below is what catches a miss.
			int index = BbposVoiceSwiper.indexOfString(
					this.appLabels, (String) this.appNames.get(selectedIndex));
			if (-1 != index && index < this.appLabels.size()) {
				AppSelectCallback.this.instance.transaction.label = (String) this.appNames
						.get(selectedIndex);
				this.instance.bbposSdk.selectOption(index);
			} else {
				HpLogger.logError(BbposVoiceSwiper.TAG, "cannot find this select: "
						+ index + ", so cancel it!");
				this.instance.bbposSdk.startCancel();
			}
		} else if (this.instance.bbposSdk != null) {
			HpLogger.logError(BbposVoiceSwiper.TAG, "cancel select Application");
			this.instance.bbposSdk.startCancel();
		}
	}
}
