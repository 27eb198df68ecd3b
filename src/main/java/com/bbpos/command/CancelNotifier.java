/*
 * Runnable that calls onCancel on the static EmvReader.listener.
 */
package com.bbpos.command;

final class CancelNotifier implements Runnable {
    CancelNotifier(EmvReader emvReader) {
    }

    @Override
    public final void run() {
        EmvReader.listener.onCancel();
    }
}
