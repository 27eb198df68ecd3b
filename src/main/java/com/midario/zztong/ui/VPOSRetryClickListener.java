/*
 * Retry button handler that restarts card reading on VPOS through startCardRead, without
 * dismissing the dialog.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class VPOSRetryClickListener implements DialogInterface.OnClickListener {
    
    final VPOS vpos;
    
    VPOSRetryClickListener(VPOS c) {
        this.vpos = c;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.vpos.startCardRead();
    }
    
}
