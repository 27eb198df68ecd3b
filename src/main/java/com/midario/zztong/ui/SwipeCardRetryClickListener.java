/*
 * Retry button handler that restarts card reading through SwipeCard.startCardRead, without
 * dismissing the dialog itself.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class SwipeCardRetryClickListener implements DialogInterface.OnClickListener {
    
    final SwipeCard card;
    
    SwipeCardRetryClickListener(SwipeCard c) {
        this.card = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.card.startCardRead();

    }

}
