/*
 * Reports that no card application was chosen by passing -1 to the AppSelectionListener; the
 * callback must treat -1 as a cancel rather than as a list index.
 */
package com.midario.zztong.ui;

import com.midario.framework.swiper.callback.AppSelectionListener;

class SwipeCardCancelRunnable implements Runnable {
    
    final SwipeCard card;
    final AppSelectionListener callback;
    
    SwipeCardCancelRunnable(SwipeCard card,
            AppSelectionListener application_selection_callback) {
        this.card = card;
        this.callback = application_selection_callback;
    }
    
    @Override
    public void run() {
        this.callback.onAppSelected(-1);

    }
}
