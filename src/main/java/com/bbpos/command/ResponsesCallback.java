package com.bbpos.command;

import java.util.Hashtable;

/**
 * Passes the table of command replies, keyed as the commands were, to onCommandTable.
 */
final class ResponsesCallback implements Runnable {
    private final Hashtable<Integer, String> hashtable;

    ResponsesCallback(EmvReader emvReader, Hashtable<Integer, String> hashtable) {
        this.hashtable = hashtable;
    }

    @Override
    public final void run() {
        EmvReader.listener.onCommandTable(this.hashtable);
    }
}
