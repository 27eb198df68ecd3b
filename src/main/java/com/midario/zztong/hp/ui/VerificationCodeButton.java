/*
 * A button that disables itself for a countdown after a verification code request. startCountdown
 * stores the duration, clears the elapsed count, disables the button and posts a single
 * CountdownRunnable to the handler, removing any earlier posting first. reset restores the label,
 * zeroes the count, cancels the task and re-enables the button.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.midario.zztong.ui.ColorResources;

public class VerificationCodeButton extends Button{

	public Handler  handler = null;
	public Runnable countdownTask= null;
	int countdownSeconds = 60;
	int elapsedSeconds = 0;
	String originalText = "";
	
	public VerificationCodeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VerificationCodeButton(Context context) {
		super(context);
	}

	/**
	 * Only this constructor records the starting label and creates the handler, so a button built
	 * with another constructor returns early from startCountdown.
	 */
	public VerificationCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		originalText = this.getText().toString();
		handler = new Handler();
		
		setTextColor(getResources().getColor(ColorResources.verify_btn));
	}

	private void setButtonEnabled(boolean enabled){
		setEnabled(enabled);
	}
	
	public void reset(){
		if(originalText != null && originalText.trim().length()>0){
			// The label is restored from originalText with a "(n)" marker removed, where n is 60
			// minus elapsedSeconds; after 15 seconds that is "(45)".
			setText(originalText.replace("("+(60 - elapsedSeconds)+")", ""));
		}
		
		elapsedSeconds = 0;
		
		// Re-enabling happens only once a countdown task has been created.
		if(countdownTask!=null){
			handler.removeCallbacks(countdownTask);
			
			this.setButtonEnabled(true);
		}
	}
	
	public void startCountdown(int seconds){
		
		if(null==handler)
			return;
		
		// Zero or a negative number keeps the previous duration, 60 by default.
		if(seconds>0){
			this.countdownSeconds = seconds;
		}
		
		this.elapsedSeconds = 0;
		
		setButtonEnabled(false);
		
		// Removing the earlier posting first means a restart never leaves two copies of the task
		// queued.
		if(countdownTask!=null){
			handler.removeCallbacks(countdownTask);
		}
		
		if(countdownTask==null){
			countdownTask = new CountdownRunnable(this);
		}
		
		handler.post(countdownTask);
	}
}
