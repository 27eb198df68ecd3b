/*
 * Runnable that calls onStart on the static EmvReader.listener.
 */
package com.bbpos.command;

final class StartNotifier implements Runnable {
    StartNotifier(EmvReader emvReader) {
    }

    @Override
    public final void run() {
        EmvReader.listener.onStart();
    }
}
