/*
 * Dialog button handler that logs the click and then closes the real-name authentication screen
 * through finishActivity; which button was pressed makes no difference.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

import com.midario.framework.HpLogger;

class RealNameAuthDialogListener implements DialogInterface.OnClickListener {
    
    final RealNameAuthentication authentication;
    
    RealNameAuthDialogListener(RealNameAuthentication authentication) {
        this.authentication = authentication;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        HpLogger.logInfo("-------", "onClick!");
        this.authentication.finishActivity();
        
    }
}
