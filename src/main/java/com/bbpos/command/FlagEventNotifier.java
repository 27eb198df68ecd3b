/*
 * Runnable that hands its stored flag to onFlagEvent on the static EmvReader.listener when run.
 */
package com.bbpos.command;

final class FlagEventNotifier implements Runnable {
    private final boolean flag;

    FlagEventNotifier(EmvReader emvReader, boolean flag) {
        this.flag = flag;
    }

    @Override
    public final void run() {
        EmvReader.listener.onFlagEvent(this.flag);
    }
}
