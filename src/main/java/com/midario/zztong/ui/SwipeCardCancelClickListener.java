/*
 * Cancel handler for a swipe-screen dialog: dismisses the dialog, then calls SwipeCard.onClick
 * with a null view, so that method must cope with no view argument.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

class SwipeCardCancelClickListener implements DialogInterface.OnClickListener {
    
    final SwipeCard card;
    
    SwipeCardCancelClickListener(SwipeCard c) {
        this.card = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.card.onClick(null);
    }

}
