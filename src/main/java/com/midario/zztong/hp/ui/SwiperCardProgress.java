/*
 * A progress strip for card swipes counted out of ten. setCardNumber sets the child progress bar
 * and then moves a child label showing "n/10"; both children are looked up from the layout by id.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midario.zztong.ui.ViewIds;

public class SwiperCardProgress extends RelativeLayout{
	 
	ProgressBar progressBar = null;
	AlphaAnimation fadeAnimation = null;
	
	public SwiperCardProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private void updateLabel(int iCardNumber){
		TextView tfNumber = (TextView) findViewById(ViewIds.tfNumber);
		// The width is split into ten slots, and the label's right margin leaves one slot per
		// swipe still to come; on a 500 px view, 3 swipes gives 50 × 7 = 350 px from the right.
		int iWidthEach = getWidth() / 10;
		RelativeLayout.LayoutParams tfParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tfParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// At zero the label is not right-aligned, so it sits at the left edge.
		if(iCardNumber==0){
			tfParams.leftMargin = 0;
		}else{
			tfParams.rightMargin = iWidthEach * (10 - iCardNumber);
			tfParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		tfNumber.setLayoutParams(tfParams);
		tfNumber.setText(String.format("%d/10", iCardNumber));
		
		// The fade-in runs only on the first update, because the animation is kept once created.
		if(fadeAnimation==null){
			fadeAnimation = new AlphaAnimation(0.1f, 1.0f);
			fadeAnimation.setDuration(200);

	        tfNumber.setVisibility(View.VISIBLE);
	        tfNumber.startAnimation(fadeAnimation);
		}
	}
	
	public void setCardNumber(int iCardNumber){
		Log.e("cardNumber=iCardNumber", "========="+iCardNumber);
		progressBar = (ProgressBar) findViewById(ViewIds.progress);
		// Each swipe adds 10 to the progress value, so 10 swipes gives 100.
		progressBar.setProgress(iCardNumber * 10);
		
		updateLabel(iCardNumber);
	}
	
}
