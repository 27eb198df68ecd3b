/*
 * Runnable that hands its stored text to onTextMessage on the static EmvReader.listener when run.
 */
package com.bbpos.command;

final class TextMessageNotifier implements Runnable {
    private final String text;

    TextMessageNotifier(EmvReader emvReader, String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        EmvReader.listener.onTextMessage(this.text);
    }
}
