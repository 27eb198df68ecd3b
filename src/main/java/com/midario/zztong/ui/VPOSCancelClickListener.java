/*
 * Cancel handler for a VPOS dialog: dismisses the dialog, then calls VPOS.onClick with a null
 * view, which that method must accept.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class VPOSCancelClickListener implements DialogInterface.OnClickListener {
    
    final VPOS vpos;
    
    VPOSCancelClickListener(VPOS c) {
        this.vpos = c;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.vpos.onClick(null);
    }
    
}
