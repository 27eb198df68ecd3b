/*
 * Dismisses the dialog, then calls VPOS.onClick with a null view, the same two steps
 * VPOSCancelClickListener takes.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class VPOSDismissClickListener implements DialogInterface.OnClickListener {
    
    final VPOS vpos;
    
    VPOSDismissClickListener(VPOS c) {
        this.vpos = c;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.vpos.onClick(null);

    }

}
