/*
 * Keeps a flag and a text and, when run, delivers both to EmvReader's listener;
 * SecondaryToggleTextCallback makes the same listener call.
 */
package com.bbpos.command;

/**
 * Relays the flag and the text to onToggleWithText.
 */
final class ToggleTextCallback implements Runnable {
    private final boolean flag;
    private final String text;

    ToggleTextCallback(EmvReader emvReader, boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    @Override
    public final void run() {
        EmvReader.listener.onToggleWithText(this.flag, this.text);
    }
}
