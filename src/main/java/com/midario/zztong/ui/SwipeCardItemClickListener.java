/*
 * Passes the tapped row of an application-choice dialog to the AppSelectionListener; which is the
 * row's position, so the dialog's rows must be in the same order as the list the callback indexes.
 */
package com.midario.zztong.ui;

import android.content.DialogInterface;

import com.midario.framework.swiper.callback.AppSelectionListener;

class SwipeCardItemClickListener implements DialogInterface.OnClickListener {
    
    final SwipeCard card;
    final AppSelectionListener callback;
    
    SwipeCardItemClickListener(SwipeCard card,
            AppSelectionListener application_selection_callback) {
        this.card = card;
        this.callback = application_selection_callback;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.callback.onAppSelected(which);
    }
}
