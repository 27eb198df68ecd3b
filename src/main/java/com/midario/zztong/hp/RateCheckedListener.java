package com.midario.zztong.hp;

import android.widget.RadioGroup;

/**
 * Rate screen: the checked button's id is the rate's index; it becomes the selected rate.
 */
class RateCheckedListener implements RadioGroup.OnCheckedChangeListener {
	final Muiltate activity;

	RateCheckedListener(Muiltate activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId >= 0 && checkedId < activity.rateItems.size()) {
			activity.selectedIndex = checkedId;
			activity.selectedRate = activity.rateItems.get(checkedId);
		}
	}
}
