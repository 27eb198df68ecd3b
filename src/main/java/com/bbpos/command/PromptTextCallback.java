/*
 * Keeps one text from construction and, when run, delivers it to the listener held in EmvReader.
 */
package com.bbpos.command;

/**
 * Passes the text to onInfoText.
 */
final class PromptTextCallback implements Runnable {
    private final String text;

    PromptTextCallback(EmvReader emvReader, String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        EmvReader.listener.onInfoText(this.text);
    }
}
