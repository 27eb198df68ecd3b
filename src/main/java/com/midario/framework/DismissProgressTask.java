/*
 * Runnable for the UI thread that dismisses the activity's progress dialog and sets the field to
 * null; it does nothing when no dialog is held.
 */
package com.midario.framework;

/**
 * 关闭进度提示对话框，执行这个任务的时机应该在UI线程
 */
class DismissProgressTask implements Runnable {

	final BaseActivity activity;

	DismissProgressTask(BaseActivity ui) {
		activity = ui;
	}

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
			// The field is cleared even when dismiss throws, so it is null after every run.
			activity.progressDialog = null;
		}
	}
}
