package com.bbpos.command;

/**
 * Relays the flag and the text to onToggleWithText once the reader runs in its secondary mode.
 */
final class SecondaryToggleTextCallback implements Runnable {
    private final boolean flag;
    private final String text;

    SecondaryToggleTextCallback(EmvReader emvReader, boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    @Override
    public final void run() {
        EmvReader.listener.onToggleWithText(this.flag, this.text);
    }
}
