/*
 * Reports a cancelled application choice by passing -1 to the AppSelectionListener held by
 * VPOSSelectIcAppRunnable.
 */
package com.midario.zztong.ui;

class VPOSSelectCancelRunnable implements Runnable {
    
    final VPOSSelectIcAppRunnable runnable;
    
    VPOSSelectCancelRunnable(VPOSSelectIcAppRunnable selectRunnable) {
        this.runnable = selectRunnable;
    }
    
    @Override
    public void run() {
        this.runnable.callback.onAppSelected(-1);
    }
}
