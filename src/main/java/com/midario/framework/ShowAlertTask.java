/*
 * Runnable, posted by BaseActivity.showDialogWithButtons, that builds and shows an alert with OK,
 * neutral and optional cancel buttons on the UI thread. The activity's alertDialog field works as
 * a one-at-a-time guard: a new alert is built only when no stored alert is showing. Before
 * building, it asks the activity to close its progress dialog. Exceptions while building or
 * showing are caught and printed rather than propagated.
 */
package com.midario.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 控制显示提示信息对话框。
 * 略复杂的对话框，具有标题+按钮
 */
class ShowAlertTask implements Runnable {
	
	final BaseActivity activity;
	
	private Context context;
	
	private String title;
	
	private String message;
	
	private boolean cancelable;
	
	private DialogInterface.OnClickListener positiveListener;
	
	private DialogInterface.OnClickListener negativeListener;
	
	private String neutralText;
	
	private DialogInterface.OnClickListener neutralListener;

	public ShowAlertTask(BaseActivity ui, Context context, String title,
			String message, boolean cancelable,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener,
			String neutralText, 
			DialogInterface.OnClickListener neutralListener
			) {
		super();
		activity = ui;
		this.context = context;
		this.title = title;
		this.message = message;
		this.cancelable = cancelable;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		this.neutralText = neutralText;
		this.neutralListener = neutralListener;
	}

	@Override
	public void run() {
		try {
			// A request that arrives while an alert is still showing is dropped, not queued; only
			// a log entry remains.
			if (activity.alertDialog != null
					&& activity.alertDialog.isShowing()) {
				HpLogger.logError("", "ignore show request");
			} else {
				// This already runs on the UI thread, so runOnUiThread performs the dismissal at
				// once, before the alert is built.
				activity.dismissProgressDialog();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(
						android.R.string.ok,
						positiveListener);
				builder.setNeutralButton(neutralText, neutralListener);
				// The cancel button is added only when a listener is given, while the OK button is
				// added every time.
				if (negativeListener != null) {
					builder.setNegativeButton(
							android.R.string.cancel,
							negativeListener);
				}
				builder.setCancelable(cancelable);
				activity.alertDialog = builder.create();
				activity.alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
