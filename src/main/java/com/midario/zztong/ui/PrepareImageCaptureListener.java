/*
 * Launches the camera when one of the owner's photo views reports an upload tap. It builds a Uri
 * from HexCodec.randomFileName, stores it in the owner's picUri, passes it as the capture output,
 * and starts the activity with a request code chosen by which view was tapped. picUri is shared
 * with the owner and replaced on every tap.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.provider.MediaStore;

import com.midario.framework.HpLogger;
import com.midario.framework.async.HexCodec;
import com.midario.framework.ui.HPConfirmPhotoView;

class PrepareImageCaptureListener implements HPConfirmPhotoView.UploadClickListener {

    final PrepareImage owner;
    PrepareImageCaptureListener(PrepareImage image) {
        owner = image;

    }

    @Override
    public void onUploadClickListener(HPConfirmPhotoView photoView) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        owner.picUri = HexCodec.toUri(HexCodec.randomFileName());
        HpLogger.logInfo("tester","create random uri -----------" + owner.picUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, owner.picUri);
        // the request code tells which photo view the captured picture belongs to
        int requestCode = owner.baseRequestCode;
        // Views are compared by reference. A view that is none of the five keeps baseRequestCode,
        // while tapping idCardBackView, for example, sends backRequestCode.
        if (owner.idCardFrontView == photoView) {
            requestCode = owner.frontRequestCode;
        }
        else if (owner.idCardBackView == photoView) {
            requestCode = owner.backRequestCode;
        }
        else if (owner.personWithIdView == photoView) {
            requestCode = owner.personRequestCode;
        }
        else if (owner.shopPicView == photoView) {
            requestCode = owner.shopRequestCode;
        }
        else if (owner.businessLicenseView == photoView) {
            requestCode = owner.licenseRequestCode;
        }
        owner.startActivityForResult(intent, requestCode);
    }
}
