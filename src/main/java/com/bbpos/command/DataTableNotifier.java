/*
 * Runnable that forwards its stored key-value Hashtable, by reference, to onDataTable on the
 * static EmvReader.listener when run.
 */
package com.bbpos.command;

import java.util.Hashtable;

final class DataTableNotifier implements Runnable {
    private final Hashtable<String, String> data;

    DataTableNotifier(EmvReader emvReader, Hashtable<String, String> hashtable) {
        this.data = hashtable;
    }

    @Override
    public final void run() {
        EmvReader.listener.onDataTable(this.data);
    }
}
