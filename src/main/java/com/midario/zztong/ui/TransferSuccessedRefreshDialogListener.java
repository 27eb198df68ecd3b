/*
 * Retry handler for a signature-upload dialog: each click calls uploadSignature again with the
 * activity's signatureBitmap and phone, using whatever those fields hold at that moment.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class TransferSuccessedRefreshDialogListener implements DialogInterface.OnClickListener {
    
    final TransferSuccessed transferActivity;
    
    TransferSuccessedRefreshDialogListener(TransferSuccessed activity) {
        this.transferActivity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.transferActivity.uploadSignature(
                this.transferActivity.signatureBitmap,
                this.transferActivity.phone);
    }
}
