/*
 * On a dialog button press, submits the signature through SignatureActivity.submitSignature and
 * then dismisses the dialog.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class SignatureResetDialogListener implements DialogInterface.OnClickListener {
    
    final SignatureActivity activity;
    
    SignatureResetDialogListener(SignatureActivity a) {
        this.activity = a;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.submitSignature();
        dialog.dismiss();
    }
}
