/*
 * Closes the full-screen image when its view is tapped, by calling
 * ShowFullScreenImage.closeAndRecycle.
 */
package com.midario.zztong.ui;

import android.view.View;

class FullScreenImageClickListener implements View.OnClickListener {
    
    final ShowFullScreenImage fullScreenImage;
    
    FullScreenImageClickListener(ShowFullScreenImage i) {
        this.fullScreenImage = i;
    }
    
    @Override
    public void onClick(View v) {
        this.fullScreenImage.closeAndRecycle();
    }
}
