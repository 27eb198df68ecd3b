/*
 * Runnable that hands its stored text to onInfo, not onInfoText, on the static EmvReader.listener.
 */
package com.bbpos.command;

final class InfoTextNotifier implements Runnable {
    private final String text;

    InfoTextNotifier(EmvReader emvReader, String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        EmvReader.listener.onInfo(this.text);
    }
}
