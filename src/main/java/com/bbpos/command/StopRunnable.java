/*
 * Runnable that waits for the reader, then sends command 42 with a single MARKER byte; a failed
 * wait or send posts DEVICE_BUSY.
 */
package com.bbpos.command;

final class StopRunnable implements Runnable {
    private EmvReader reader = null;

    StopRunnable(EmvReader emvReader) {
        this.reader = emvReader;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        } else if (!this.reader.sendRequest(new Command((byte) 42, new byte[]{ConfigFlags.MARKER}))) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        }
    }
}
