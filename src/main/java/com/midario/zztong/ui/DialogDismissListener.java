/*
 * Dialog button handler that only dismisses the dialog it was called for, whatever button was
 * pressed.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    
    final SignatureActivity activity;
    
    DialogDismissListener(SignatureActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
