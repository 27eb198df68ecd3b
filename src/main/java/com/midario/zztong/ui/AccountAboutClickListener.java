/*
 * Opens the about screen when a view on the account screen is clicked: an explicit Intent targets
 * HpAboutActivity, and the held AccountActivity both builds and starts it, so the account screen
 * stays beneath it.
 */
package com.midario.zztong.ui;

import android.content.Intent;
import android.view.View;

class AccountAboutClickListener implements View.OnClickListener {
    
    final AccountActivity activity;
    
    AccountAboutClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, HpAboutActivity.class);
        this.activity.startActivity(intent);

    }
}
