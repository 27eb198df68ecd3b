/*
 * Runnable that calls onBegin on the static EmvReader.listener.
 */
package com.bbpos.command;

final class BeginNotifier implements Runnable {
    BeginNotifier(EmvReader emvReader) {
    }

    @Override
    public final void run() {
        EmvReader.listener.onBegin();
    }
}
