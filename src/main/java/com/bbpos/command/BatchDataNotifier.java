/*
 * Runnable that hands its stored text to onBatchData on the static EmvReader.listener when run.
 */
package com.bbpos.command;

final class BatchDataNotifier implements Runnable {
    private final String text;

    BatchDataNotifier(EmvReader emvReader, String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        EmvReader.listener.onBatchData(this.text);
    }
}
