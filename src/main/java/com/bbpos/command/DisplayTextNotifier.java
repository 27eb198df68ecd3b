/*
 * Runnable that hands its stored text to onDisplayText on the static EmvReader.listener when run.
 */
package com.bbpos.command;

final class DisplayTextNotifier implements Runnable {
    private final String text;

    DisplayTextNotifier(EmvReader emvReader, String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        EmvReader.listener.onDisplayText(this.text);
    }
}
