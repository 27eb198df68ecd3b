package com.midario.zztong.ui;

import android.content.DialogInterface;

import com.midario.framework.HpLogger;

class RealNameAuthDialogListener implements DialogInterface.OnClickListener {
    
    final RealNameAuthentication authentication;
    
    RealNameAuthDialogListener(RealNameAuthentication authentication) {
        this.authentication = authentication;
    }
    
    /**
     * Every button closes the RealNameAuthentication screen. The button index is ignored.
     */
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        HpLogger.logInfo("-------", "onClick!");
        this.authentication.finishActivity();
        
    }
}
