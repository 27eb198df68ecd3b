/*
 * Shows each rate from the intent's "rates" list as a radio button and starts a confirm
 * transaction when the user taps confirm. onCreate fills rateItems and builds the buttons. Checks
 * go to RateCheckedListener and confirm goes to ConfirmRateTask, both given this activity, so they
 * can reach its package-visible selection fields.
 */
package com.midario.zztong.hp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midario.framework.HpLogger;
import com.midario.framework.swiper.TransMode;
import com.midario.zztong.hp.model.RateItem;
import com.midario.zztong.hp.model.RateList;
import com.midario.zztong.ui.ZZTong;

import java.util.ArrayList;

public class Muiltate extends ZZTong implements View.OnClickListener {
	private TextView titleView;
	private ImageView leftBarView;
	private Button confirmButton;
	/**
	 * Set to this in onCreate, so it is null before then.
	 */
	private Muiltate activity;
	RateList rates = null;
	Double amount;
	ArrayList<RateItem> rateItems = new ArrayList<RateItem>();
	RateItem selectedRate = null;
	private RadioGroup rateGroup;
	int selectedIndex;
	int pendingIndex;

	

	@Override
	protected boolean usesTitleBar() {
		return true;
	}

	@Override
	protected boolean keepsScreenOn() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.left_bar) {
			finish();
		} else if (id == R.id.btn_confirmRate) {
			submitRate();

		}
	}

	private void submitRate() {
		
	startTransaction(TransMode.NORMAL_TRANS,new ConfirmRateTask(activity));
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hp_mulitrate);
		super.onCreate(savedInstanceState);
		activity = this;
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(getString(R.string.choose_paymentMethods));
		leftBarView = (ImageView) this.findViewById(R.id.left_bar);
		confirmButton = (Button) findViewById(R.id.btn_confirmRate);
		leftBarView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// The intent must carry a RateList under "rates", or getItems below fails on null.
		rates = (RateList) getIntent().getSerializableExtra("rates");
		// Falls back to 0.0 when the intent has no "amount".
		amount = getIntent().getDoubleExtra("amount", 0.0);
		HpLogger.logInfo("Muiltate", "amount:" + amount);
		rateItems = rates.getItems();
		selectedRate = new RateItem();
		rateGroup = (RadioGroup) findViewById(R.id.muulitRate);
		// The listener is registered before the buttons are added, so adding a button that is
		// already checked as default already notifies it.
		rateGroup.setOnCheckedChangeListener(new RateCheckedListener(activity));
		// one radio button per rate, its id being the rate's index
		for (int i = 0; i < rateItems.size(); i++) {
			RadioButton rb = new RadioButton(this);
			// The id equals the list index (the third rate gets id 2), so a checked id maps back
			// through rateItems.get(id). If several rates are default, the group keeps only the
			// last one added checked.
			rb.setId(i);
			RadioGroup.LayoutParams rlp = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			// Margins on layout params are in pixels.
			rlp.leftMargin = 22;
			rb.setText(rateItems.get(i).getName());
			if (rateItems.get(i).isDefault()) {
				rb.setChecked(true);
			}
			HpLogger.logInfo("Muiltate",
					i + "isPubilcChargeId:" + rateItems.get(i).getName());
			rb.setTextColor(Color.BLACK);
			rateGroup.addView(rb, rlp);
		}
	}

}
