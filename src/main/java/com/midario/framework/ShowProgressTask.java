/*
 * Runnable, posted by BaseActivity.showProgressDialog, that replaces the activity's progressDialog
 * on the UI thread. It first dismisses any dialog already held, then creates, configures and shows
 * a new one. The two steps sit in separate try blocks, so a failed dismissal still lets the new
 * dialog be created. Failures in either step are logged rather than thrown.
 */
package com.midario.framework;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 显示进度提示对话框，执行这个任务的时机应该在UI线程
 */
class ShowProgressTask implements Runnable {
	
	final BaseActivity activity;
	
	private Context context;
	
	private String title;
	
	private String message;
	
	private int style;
	
	private boolean cancelable;
	
	private int max;
	

	@Override
	public void run() {
		try {
			if (activity.progressDialog != null) {
				HpLogger.logInfo("", "actually dismiss progress dialog");
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Assigned before show, so DismissProgressTask can still reach and close the dialog if
			// show throws.
			activity.progressDialog = new ProgressDialog(context);
			activity.progressDialog.setTitle(title);
			activity.progressDialog.setMessage(message);
			activity.progressDialog.setProgressStyle(style);
			activity.progressDialog.setCancelable(cancelable);
			activity.progressDialog.setMax(max);
			HpLogger.logInfo("", "actually show progress dialog");
			activity.progressDialog.show();
		} catch (Exception e) {
			HpLogger.logErrorThrowable("", "RunnableShowProgressDialog", e);
		}
	}
	
	public ShowProgressTask(BaseActivity ui, Context context,
			ProgressDialog progress, String title, String message,int style,
			boolean cancelable, int max) {
		super();
		activity = ui;
		this.context = context;
		this.title = title;
		this.message = message;
		this.style = style;
		this.cancelable = cancelable;
		this.max = max;
	}
}
