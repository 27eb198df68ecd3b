/*
 * Runnable that calls onRefresh on the static EmvReader.listener.
 */
package com.bbpos.command;

final class RefreshNotifier implements Runnable {
    RefreshNotifier(EmvReader emvReader) {
    }

    @Override
    public final void run() {
        EmvReader.listener.onRefresh();
    }
}
