/*
 * Keeps the signature screen in step with whether the HPSignatureView drawing is empty: when it is
 * empty the hint is shown and saving is disabled, and when it is not, the reverse.
 */
package com.midario.zztong.ui;

import android.view.View;

import com.midario.framework.ui.HPSignatureView;

class SignatureEmptyListener implements HPSignatureView.OnEmptyListener {
    
    final SignatureActivity activity;
    
    SignatureEmptyListener(SignatureActivity a) {
        this.activity = a;
    }
    
    @Override
    public void onEmpty(boolean empty) {
        if (empty) {
            this.activity.hintsView.setVisibility(View.VISIBLE);
            this.activity.saveButton.setEnabled(false);
        } else {
            this.activity.hintsView.setVisibility(View.GONE);
            this.activity.saveButton.setEnabled(true);
        }
        // Redraws the signature layout so the change in the hint is shown at once.
        this.activity.signatureLayout.invalidate();
    }
    
}
