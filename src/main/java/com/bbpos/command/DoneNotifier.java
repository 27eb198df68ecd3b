/*
 * Runnable that calls onDone on the static EmvReader.listener.
 */
package com.bbpos.command;

final class DoneNotifier implements Runnable {
    DoneNotifier(EmvReader emvReader) {
    }

    @Override
    public final void run() {
        EmvReader.listener.onDone();
    }
}
