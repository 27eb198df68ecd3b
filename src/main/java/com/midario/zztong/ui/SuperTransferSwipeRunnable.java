/*
 * Starts SwipeCard for a result from SuperTransferAccounts; the result comes back to that
 * activity's onActivityResult with request code 1, which it must match.
 */
package com.midario.zztong.ui;

import android.content.Intent;

class SuperTransferSwipeRunnable implements Runnable {
    
    final SuperTransferAccounts accounts;
    
    SuperTransferSwipeRunnable(SuperTransferAccounts activity) {
        this.accounts = activity;
    }
    
    @Override
    public void run() {
        Intent swipeIntent = new Intent(this.accounts, SwipeCard.class);
        this.accounts.startActivityForResult(swipeIntent, 1);
    }
    
}
