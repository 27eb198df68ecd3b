/*
 * Runnable that calls onClear on the static EmvReader.listener.
 */
package com.bbpos.command;

final class ClearNotifier implements Runnable {
    ClearNotifier(EmvReader emvReader) {
    }

    @Override
    public final void run() {
        EmvReader.listener.onClear();
    }
}
