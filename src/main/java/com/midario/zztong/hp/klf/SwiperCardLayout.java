package com.midario.zztong.hp.klf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.zztong.ui.BackListener;
import com.midario.zztong.ui.StringResourceIds;

/**
 * The swipe prompt of the KLF terminals, which swipe on the phone itself: the prompt while the
 * reader is on, and a back button.
 */
public class SwiperCardLayout extends LinearLayout implements View.OnClickListener {
	private final TextView prompt;
	private BackListener backListener;

	public SwiperCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		prompt = new TextView(context);
		addView(prompt);
		Button back = new Button(context);
		back.setText(StringResourceIds.cancel);
		back.setOnClickListener(this);
		addView(back);
	}

	public void setIsSwiperOn(boolean on) {
		prompt.setText(on ? StringResourceIds.please_swiper : StringResourceIds.inputswiper);
	}

	public void setBackListener(BackListener listener) {
		backListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (backListener != null) {
			backListener.onBack();
		}
	}
}
