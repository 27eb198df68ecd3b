/*
 * Runnable whose run method returns at once without any action.
 */
package com.bbpos.command;

final class EmptyRunnable implements Runnable {
    EmptyRunnable(EmvReader emvReader) {
    }

    @Override
    public final void run() {
    }
}
