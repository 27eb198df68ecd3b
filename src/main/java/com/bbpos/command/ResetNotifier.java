/*
 * Runnable that calls onReset on the static EmvReader.listener.
 */
package com.bbpos.command;

final class ResetNotifier implements Runnable {
    ResetNotifier(EmvReader emvReader) {
    }

    @Override
    public final void run() {
        EmvReader.listener.onReset();
    }
}
