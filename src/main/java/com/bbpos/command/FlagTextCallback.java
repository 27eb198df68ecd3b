/*
 * Keeps the flag and the text given at construction and, when run, delivers both to the listener
 * held in EmvReader's static field.
 */
package com.bbpos.command;

/**
 * Relays the flag and the text to onFlagWithText.
 */
final class FlagTextCallback implements Runnable {
    private final boolean flag;
    private final String text;

    FlagTextCallback(EmvReader emvReader, boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    @Override
    public final void run() {
        // The listener is read when run, not when built, so whichever listener is set then gets
        // the call.
        EmvReader.listener.onFlagWithText(this.flag, this.text);
    }
}
