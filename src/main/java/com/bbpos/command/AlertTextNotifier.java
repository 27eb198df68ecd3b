/*
 * Runnable that hands its stored text to onAlertText on the static EmvReader.listener when run.
 */
package com.bbpos.command;

final class AlertTextNotifier implements Runnable {
    private final String text;

    AlertTextNotifier(EmvReader emvReader, String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        EmvReader.listener.onAlertText(this.text);
    }
}
