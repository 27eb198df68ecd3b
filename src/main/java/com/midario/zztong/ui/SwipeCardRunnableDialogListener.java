/*
 * Dialog button handler that runs the given Runnable on every click, whatever button was pressed;
 * the dialog itself is not dismissed here.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class SwipeCardRunnableDialogListener implements DialogInterface.OnClickListener {
    
    final SwipeCard card;
    final Runnable action;
    
    SwipeCardRunnableDialogListener(SwipeCard card, Runnable action) {
        this.card = card;
        this.action = action;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.action.run();
    }
}
