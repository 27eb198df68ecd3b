/*
 * Next button handler: when transactionType is 7 it closes the success screen, and for any other
 * value it opens the transfer screen through openTransferScreen with a null view.
 */
package com.midario.zztong.ui;

import android.view.View;

class TransferSuccessedNextClickListener implements View.OnClickListener {
    
    final TransferSuccessed transferActivity;
    
    TransferSuccessedNextClickListener(TransferSuccessed activity) {
        this.transferActivity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (this.transferActivity.transactionType == 7) {
            this.transferActivity.finish();
        } else {
            this.transferActivity.openTransferScreen((View) null);
        }
    }
}
