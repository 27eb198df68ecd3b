/*
 * Uploads the merchant's photos and then the form data in the background while a non-cancelable
 * spinner dialog shows progress. Photos go in a fixed order: front, back, in-hand and shop, then
 * the business licence only when its path is set. Each photo's uploaded flag on ConfirmUploadInfo
 * is set after it succeeds, so a later run skips photos already sent. The result is 0 for success,
 * 1 for any failed upload and 2 when cancelled between photos; onPostExecute maps these to the
 * success screen or a toast.
 */
package com.midario.zztong.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.midario.framework.HpLogger;
import com.midario.framework.async.AsyncJob;
import com.midario.framework.async.HexCodec;
import com.midario.zztong.hp.model.CardImageType;

import java.util.zip.CRC32;

class ImageUploadTask extends AsyncJob<Void, CardImageType, Integer> {
	final ConfirmUploadInfo info;
	/**
	 * Created in onPreExecute and set to null once dismissed, so the progress and finish handlers
	 * check it before use.
	 */
	ProgressDialog progressDialog = null;
	
	ImageUploadTask(ConfirmUploadInfo info){
		this.info = info;
	}

	protected Integer uploadImages(Void... params) {
		Integer ret = null;
		// One CRC32 instance is shared by every uploadPhoto call in a run.
		CRC32 crc32 = new CRC32();
		if (!info.frontUploaded) {
		if (!info.uploadPhoto(info.frontPicPath, CardImageType.FRONT, crc32))
			return 1;
			publishProgress(CardImageType.FRONT);
		info.frontUploaded = true;
		}
		// Cancellation is polled here between photos, returning 2 before the next upload starts.
		if (isCancelled())
			return 2;
		if (!info.backUploaded) {
		if (!info.uploadPhoto(info.backPicPath, CardImageType.BACK, crc32))
			return 1;
			publishProgress(CardImageType.BACK);
		info.backUploaded = true;
		}
		if (isCancelled())
			return 2;
		if (!info.inHandUploaded) {
		if (!info.uploadPhoto(info.inHandPicPath, CardImageType.INHAND, crc32))
			return 1;
			publishProgress(CardImageType.INHAND);
		info.inHandUploaded = true;
		}
		if (isCancelled())
			return 2;
		if (!info.shopUploaded) {
		if (!info.uploadPhoto(info.shopPicPath, CardImageType.SHOPPIC, crc32))
			return 1;
			publishProgress(CardImageType.SHOPPIC);
		info.shopUploaded = true;
		}
		if (isCancelled())
			return 2;
		if (!TextUtils.isEmpty(info.busLicPicPath) && !info.busLicUploaded) {
		if (!info.uploadPhoto(info.busLicPicPath, CardImageType.BUS_LIC, crc32))
			return 1;
			publishProgress(CardImageType.BUS_LIC);
		info.busLicUploaded = true;
		}

		// uploadInfo takes whether the licence image is missing.
		boolean hasLic = !TextUtils.isEmpty(info.busLicPicPath);
		// Success gives 0. A failure gives 1 even after every photo went up, and the flags then
		// keep those photos from being sent again on a retry.
		if (info.uploadInfo(!hasLic))
			ret = 0;
		else
			return 1;

		return ret;
	}
	
	protected void onUploadFinished(Integer result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(result == 0) {
			HexCodec.reset();
			info.goToUploadSuccess();
		} else if (1 == result) {
			Toast.makeText(info, StringResourceIds.upload_failed, Toast.LENGTH_SHORT).show();
		} else if (2 == result) {
			Toast.makeText(info, StringResourceIds.upload_cancel, Toast.LENGTH_LONG).show();
			HpLogger.logError(ConfirmUploadInfo.TAG, "upload canceled");
		}
		super.onPostExecute(result);
	}
	
	protected void onUploadProgress(CardImageType... values) {
		if (progressDialog != null) {
			int msg = StringResourceIds.ID_card_photo;
			// The label starts as the front-photo string and is replaced by the one for the
			// reported type.
			switch(values[0]) {
			case FRONT: msg = StringResourceIds.ID_card_photo; break;
			case BACK: msg = StringResourceIds.ID_card_back_photo; break;
			case INHAND: msg = StringResourceIds.ID_person_with_card; break;
			case SHOPPIC: msg = StringResourceIds.shop_pic; break;
			case BUS_LIC: msg = StringResourceIds.business_license; break;
			}
			progressDialog.setMessage(info.getString(StringResourceIds.uploaded_template, info.getString(msg)));
		}
		super.onProgressUpdate(values);
	}
	
	protected void onUploadCancelled(Integer result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		Toast.makeText(info, StringResourceIds.upload_cancel, Toast.LENGTH_LONG).show();

		HpLogger.logError(ConfirmUploadInfo.TAG, "upload canceled");
		super.onCancelled();
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return uploadImages(params);
	}
	
	@Override
	protected void onCancelled(Integer result) {
		onUploadCancelled(result);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		onUploadFinished(result);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(info); 
		progressDialog.setMessage(info.getString(StringResourceIds.uploading_template, ""));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(CardImageType... values) {
		onUploadProgress(values);
	}
}
