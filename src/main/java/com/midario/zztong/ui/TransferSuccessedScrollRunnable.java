/*
 * Smoothly scrolls the success screen's ScrollView to the bottom; passing its own height as y
 * works because ScrollView clamps the target to its scroll range.
 */
package com.midario.zztong.ui;

class TransferSuccessedScrollRunnable implements Runnable {
    
    final TransferSuccessed transferActivity;
    
    TransferSuccessedScrollRunnable(TransferSuccessed activity) {
        this.transferActivity = activity;
    }
    
    @Override
    public void run() {
        this.transferActivity.scrollView.smoothScrollTo(0,
                this.transferActivity.scrollView.getHeight());
    }
}
