/*
 * Retries the signature upload for TransferSuccessedSignatureDialogListener, reaching the activity
 * through the listener's activity field and passing its signatureBitmap and phone.
 */
package com.midario.zztong.ui;

class TransferSuccessedUiRunnable implements Runnable {
    
    final TransferSuccessedSignatureDialogListener listener;
    
    TransferSuccessedUiRunnable(
            TransferSuccessedSignatureDialogListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        this.listener.activity.uploadSignature(
                this.listener.activity.signatureBitmap,
                this.listener.activity.phone);
    }
}
