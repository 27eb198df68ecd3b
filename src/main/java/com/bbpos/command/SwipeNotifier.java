/*
 * Runnable that delivers a stored SwipeResult and its Hashtable of data, by reference, to onSwipe
 * on the static EmvReader.listener when run.
 */
package com.bbpos.command;

import java.util.Hashtable;

final class SwipeNotifier implements Runnable {
    private final Hashtable<String, String> data;
    private final SwipeResult result;

    SwipeNotifier(EmvReader emvReader, SwipeResult swipeResult, Hashtable<String, String> hashtable) {
        this.result = swipeResult;
        this.data = hashtable;
    }

    @Override
    public final void run() {
        EmvReader.listener.onSwipe(this.result, this.data);
    }
}
