package com.bbpos.command;

/**
 * Relays the flag, the text and the code to onFlagWithCode.
 */
final class FlagCodeCallback implements Runnable {
    private final boolean flag;
    private final String text;
    private final int code;

    FlagCodeCallback(EmvReader emvReader, boolean flag, String text, int code) {
        this.flag = flag;
        this.text = text;
        this.code = code;
    }

    @Override
    public final void run() {
        EmvReader.listener.onFlagWithCode(this.flag, this.text, this.code);
    }
}
