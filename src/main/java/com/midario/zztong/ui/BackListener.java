/*
 * Callback for a back action; SwipeCardBackListener implements it for the swipe layout.
 */
package com.midario.zztong.ui;

public interface BackListener {
    
    public void onBack();
}
