/*
 * Handles messages for SwipeCard and, when a message's data carries status 1, switches its content
 * area to a card-swipe view. The activity is held through a WeakReference, so the handler does not
 * keep a finished SwipeCard alive, and messages that arrive after it has been collected are
 * dropped. For status 1 it builds either a SwiperCardLayout or a SwiperCardView, depending on
 * ZZTConfig.isKlfDevice. It then clears contentLayout, adds the new view and logs the elapsed
 * milliseconds after each step.
 */
package com.midario.zztong.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.midario.framework.BaseActivity;
import com.midario.framework.HpLogger;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.klf.SwiperCardLayout;
import com.midario.zztong.hp.ui.SwiperCardView;

import java.lang.ref.WeakReference;

class SwipeCardHandler extends Handler {
    
    private final WeakReference<SwipeCard> cardRef;
    
    public SwipeCardHandler(SwipeCard card) {
        this.cardRef = new WeakReference<SwipeCard>(card);
    }
    
    public BaseActivity getCard() {
        return this.cardRef.get();
    }
    
    @Override
    public void handleMessage(Message msg) {
        SwipeCard card = (SwipeCard) getCard();
        if (card != null) {
            Bundle data = msg.getData();
            // A missing "status" key reads as 0, and any value other than 1 is ignored.
            int status = data.getInt("status");
            switch (status) {

            case 1:
                HpLogger.logInfo("VPOS", "等待刷卡-------------");
                long startTime = SystemClock.elapsedRealtime();
                View v;
                if (ZZTConfig.isKlfDevice) {
                    // In this branch card.swiperPanel is not assigned, so it keeps whatever it
                    // held before.
                    SwiperCardLayout layout = new SwiperCardLayout(card, null);
                    v = layout;
                    layout.setVisibility(1);
                    layout.setIsSwiperOn(true);
                    // 按钮监听器
                    layout.setBackListener(new SwipeCardBackListener(this, card));
                } else {
                    card.swiperPanel = new SwiperCardView(card, null);
                    // Times are elapsedRealtime differences in milliseconds from startTime.
                    HpLogger.logInfo("VPOS", "new SwiperCardView: "
                            + (SystemClock.elapsedRealtime() - startTime));
                    v = card.swiperPanel;
                }
                HpLogger.logInfo("VPOS", "new SwiperCardView: "
                        + (SystemClock.elapsedRealtime() - startTime));
                // Old children are removed so only the new view shows; because a fresh view is
                // built for every status-1 message, addView never gets a view that already has a
                // parent.
                if (card.contentLayout.getChildCount() != 0) {
                    card.contentLayout.removeAllViews();
                }
                HpLogger.logInfo("VPOS", "remove : "
                        + (SystemClock.elapsedRealtime() - startTime));
                card.contentLayout.addView(v);
                HpLogger.logInfo("VPOS", "addView : "
                        + (SystemClock.elapsedRealtime() - startTime));
                
                break;
            }
        }
    }
}
