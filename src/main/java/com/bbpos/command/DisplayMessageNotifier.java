/*
 * Runnable that delivers a stored DisplayMessage to onDisplayMessage on the static
 * EmvReader.listener when run.
 */
package com.bbpos.command;

final class DisplayMessageNotifier implements Runnable {
    private final DisplayMessage message;

    DisplayMessageNotifier(EmvReader emvReader, DisplayMessage displayMessage) {
        this.message = displayMessage;
    }

    @Override
    public final void run() {
        EmvReader.listener.onDisplayMessage(this.message);
    }
}
