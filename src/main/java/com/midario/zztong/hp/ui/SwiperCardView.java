package com.midario.zztong.hp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.zztong.ui.DrawableResources;
import com.midario.zztong.ui.StringResourceIds;

/**
 * What the card screens show while the reader waits for a card: a card picture and the prompt.
 */
public class SwiperCardView extends LinearLayout {

	public SwiperCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		ImageView card = new ImageView(context);
		card.setImageResource(DrawableResources.card);
		addView(card);
		TextView prompt = new TextView(context);
		prompt.setText(StringResourceIds.please_swiper);
		addView(prompt);
	}

	/** Takes the view off the screen. */
	public void dismiss() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}
}
