/*
 * Keeps one flag from construction and, when run, delivers it to EmvReader's shared listener.
 */
package com.bbpos.command;

/**
 * Passes the flag to onToggle.
 */
final class ToggleCallback implements Runnable {
    private final boolean flag;

    ToggleCallback(EmvReader emvReader, boolean flag) {
        this.flag = flag;
    }

    @Override
    public final void run() {
        EmvReader.listener.onToggle(this.flag);
    }
}
