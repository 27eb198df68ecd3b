/*
 * Ends the swipe screen when the swipe layout's back action fires, by calling
 * SwipeCard.finishActivity.
 */
package com.midario.zztong.ui;

class SwipeCardBackListener implements BackListener {
    
    final SwipeCardHandler handler;
    final SwipeCard card;
    
    SwipeCardBackListener(SwipeCardHandler handler, SwipeCard card) {
        this.handler = handler;
        this.card = card;
    }
    
    @Override
    public void onBack() {
        this.card.finishActivity();
    }
}
