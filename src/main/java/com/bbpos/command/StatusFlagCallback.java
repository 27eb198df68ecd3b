/*
 * Keeps one flag from construction and, when run, delivers it to the listener held in EmvReader.
 */
package com.bbpos.command;

/**
 * Passes the flag to onStatusFlag.
 */
final class StatusFlagCallback implements Runnable {
    private final boolean flag;

    StatusFlagCallback(EmvReader emvReader, boolean flag) {
        this.flag = flag;
    }

    @Override
    public final void run() {
        EmvReader.listener.onStatusFlag(this.flag);
    }
}
