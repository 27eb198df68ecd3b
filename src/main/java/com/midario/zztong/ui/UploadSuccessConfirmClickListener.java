/*
 * Confirm button on the upload-success screen: calls returnHome first and then finishes the
 * activity, so returnHome runs while the activity is still alive.
 */
package com.midario.zztong.ui;

import android.view.View;

class UploadSuccessConfirmClickListener implements View.OnClickListener {
    
    final UploadSuccess uploadActivity;
    
    UploadSuccessConfirmClickListener(UploadSuccess activity) {
        this.uploadActivity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.uploadActivity.returnHome();
        this.uploadActivity.finish();
    }
}
