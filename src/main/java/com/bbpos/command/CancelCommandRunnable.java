/*
 * Runnable that waits for the reader, then sends command 126 with a single MARKER byte; a failed
 * wait or a failed send posts DEVICE_BUSY.
 */
package com.bbpos.command;

final class CancelCommandRunnable implements Runnable {
    private EmvReader reader = null;

    CancelCommandRunnable(EmvReader emvReader) {
        this.reader = emvReader;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        } else if (!this.reader.sendRequest(new Command((byte) 126, new byte[]{ConfigFlags.MARKER}))) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        }
    }
}
