package com.midario.framework.async;

import android.os.SystemClock;
import android.view.View;

final class ThrottledClickListener implements View.OnClickListener {
    final int intervalMillis;
    final View.OnClickListener listener;
    private long lastClickTime;

    /**
     * Constructor
     * 
     * @param intervalInMilliseconds, the minimum interval between two handled clicks. 0 means no throttle, click
     *            event can send as fast as possible
     * @param clickListener listener
     */
    ThrottledClickListener(int intervalInMilliseconds, View.OnClickListener clickListener) {
        intervalMillis = intervalInMilliseconds;
        listener = clickListener;
        // Starting at 0 lets the first click through once uptime exceeds the interval.
        lastClickTime = 0L;
    }

    @Override
    public void onClick(View v) {
        // Clicks inside the window are dropped, not deferred, and do not restart it. With a 500 ms
        // interval, clicks at 1000, 1300 and 1600 handle 1000 and 1600.
        if ((SystemClock.elapsedRealtime() - lastClickTime) >= intervalMillis) {
            lastClickTime = SystemClock.elapsedRealtime();
            listener.onClick(v);
        }
    }
}
