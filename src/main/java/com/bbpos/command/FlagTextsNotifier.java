/*
 * Runnable that stores a flag, two texts and an int code and passes them, in the order flag,
 * first, second, code, to onFlagWithTexts on the static EmvReader.listener.
 */
package com.bbpos.command;

final class FlagTextsNotifier implements Runnable {
    private final int code;
    private final boolean flag;
    private final String first;
    private final String second;

    FlagTextsNotifier(EmvReader emvReader, boolean flag, String first, String second, int code) {
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.code = code;
    }

    @Override
    public final void run() {
        EmvReader.listener.onFlagWithTexts(this.flag, this.first, this.second, this.code);
    }
}
