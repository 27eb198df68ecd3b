/*
 * Runnable that waits for the reader and sends command 44 with a single MARKER byte; only a
 * successful send sets the reader's isSecondary to true, and either failure posts DEVICE_BUSY.
 */
package com.bbpos.command;

final class EnableRunnable implements Runnable {
    private EmvReader reader = null;

    EnableRunnable(EmvReader emvReader) {
        this.reader = emvReader;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        } else if (!this.reader.sendRequest(new Command((byte) 44, new byte[]{ConfigFlags.MARKER}))) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        } else {
            this.reader.isSecondary = true;
        }
    }
}
