/*
 * Dialog button handler that only refreshes the amount shown on VPOS through updateAmountDisplay;
 * the dialog is not dismissed here.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class VPOSClickListener implements DialogInterface.OnClickListener {
    
    final VPOS vpos;
    
    VPOSClickListener(VPOS vpos) {
        this.vpos = vpos;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.vpos.updateAmountDisplay();
    }
    
}
