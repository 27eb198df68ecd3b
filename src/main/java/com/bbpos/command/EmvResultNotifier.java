/*
 * Runnable that pairs an EmvResult with its Hashtable of data and delivers both, by reference, to
 * onEmvResult on the static EmvReader.listener.
 */
package com.bbpos.command;

import java.util.Hashtable;

final class EmvResultNotifier implements Runnable {
    private final Hashtable<String, String> data;
    private final EmvResult result;

    EmvResultNotifier(EmvReader emvReader, EmvResult emvResult, Hashtable<String, String> hashtable) {
        this.result = emvResult;
        this.data = hashtable;
    }

    @Override
    public final void run() {
        EmvReader.listener.onEmvResult(this.result, this.data);
    }
}
