/*
 * Runnable that passes two stored texts, first then second, to onTextPairEvent on the static
 * EmvReader.listener; TextPairNotifier calls onTextPair instead.
 */
package com.bbpos.command;

final class TextPairEventNotifier implements Runnable {
    private final String first;
    private final String second;

    TextPairEventNotifier(EmvReader emvReader, String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        EmvReader.listener.onTextPairEvent(this.first, this.second);
    }
}
