/*
 * Runnable that passes two stored texts, first then second, to onTextPair on the static
 * EmvReader.listener when run.
 */
package com.bbpos.command;

final class TextPairNotifier implements Runnable {
    private final String first;
    private final String second;

    TextPairNotifier(EmvReader emvReader, String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        EmvReader.listener.onTextPair(this.first, this.second);
    }
}
