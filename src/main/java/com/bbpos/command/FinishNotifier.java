/*
 * Runnable that calls onFinish on the static EmvReader.listener.
 */
package com.bbpos.command;

final class FinishNotifier implements Runnable {
    FinishNotifier(EmvReader emvReader) {
    }

    @Override
    public final void run() {
        EmvReader.listener.onFinish();
    }
}
