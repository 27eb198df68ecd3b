/*
 * Dismisses SwipeCard's selectCardDialog, if one is set, and clears the field afterwards.
 */
package com.midario.zztong.ui;

import com.midario.framework.HpLogger;

class DismissSelectIcAppRunnable implements Runnable {
    
    final SwipeCard card;
    
    DismissSelectIcAppRunnable(SwipeCard card) {
        this.card = card;
    }
    
    @Override
    public void run() {
        // If dismiss throws, the exception is printed and the field is still set to null, so a
        // failed dismiss is not attempted again on a later run.
        try {
            // A null field means nothing to dismiss, so running this twice is harmless.
            if (this.card.selectCardDialog != null) {
                HpLogger.logInfo("", "actually dismiss mSelectICApp dialog");
                this.card.selectCardDialog.dismiss();
                this.card.selectCardDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.card.selectCardDialog = null;
        }
    }
    
}
