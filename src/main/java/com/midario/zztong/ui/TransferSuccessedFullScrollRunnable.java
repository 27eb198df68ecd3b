/*
 * Scrolls the success screen's ScrollView to the bottom, then starts a signature upload with the
 * activity's signatureBitmap and phone.
 */
package com.midario.zztong.ui;

import android.widget.ScrollView;

class TransferSuccessedFullScrollRunnable implements Runnable {
    
    final TransferSuccessed transferActivity;
    
    TransferSuccessedFullScrollRunnable(TransferSuccessed activity) {
        this.transferActivity = activity;
    }
    
    @Override
    public void run() {
        this.transferActivity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        
        this.transferActivity.uploadSignature(
                this.transferActivity.signatureBitmap,
                this.transferActivity.phone);
    }
}
