/*
 * Checks, off the UI thread, whether the swiper manager supports the given transaction mode before
 * running onSuccess. A loading message is shown first. When the check returns, the dialog is
 * dismissed, and then either onSuccess runs on the UI thread or a warning dialog appears.
 * doInBackground and onPostExecute only hand off to checkEncryption and handleCheckResult.
 */
package com.midario.zztong.ui;

import com.midario.framework.async.AsyncJob;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.TransMode;

class EncryptionCheckTask extends AsyncJob<Void, Void, Boolean> {

	final ZZTong tong;
	final TransMode swiper;
	final Runnable onSuccess;
	
	EncryptionCheckTask(ZZTong tong, TransMode swiper, Runnable onSuccess) {
		this.tong = tong;
		this.swiper = swiper;
		this.onSuccess = onSuccess;
	}
	
	protected Boolean checkEncryption(Void... params) {
		return SwiperFactory.getManager().isModuleSupported(swiper);
	}
	
	protected void handleCheckResult(Boolean result) {
		tong.dismissProgressDialog();
		if (result) {
			tong.runOnUiThread(onSuccess);
		} else {
			tong.showResourceDialog(tong, StringResourceIds.tip, StringResourceIds.warning_ency_failed);
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return checkEncryption(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		handleCheckResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		tong.showMessage(tong, tong.getString(StringResourceIds.loading));
	}
	
}
