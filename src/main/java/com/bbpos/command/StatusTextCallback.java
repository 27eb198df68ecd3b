/*
 * Keeps one text from construction and, when run, delivers it to the listener held in EmvReader.
 */
package com.bbpos.command;

/**
 * Passes the text to onStatusText.
 */
final class StatusTextCallback implements Runnable {
    private final String text;

    StatusTextCallback(EmvReader emvReader, String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        EmvReader.listener.onStatusText(this.text);
    }
}
