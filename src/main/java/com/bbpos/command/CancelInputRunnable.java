/*
 * Runnable that waits for the reader, then sends command 10 with the single byte -2 (0xFE), the
 * command NumericInputRunnable uses for digits; either failure posts DEVICE_BUSY.
 */
package com.bbpos.command;

final class CancelInputRunnable implements Runnable {
    private EmvReader reader = null;

    CancelInputRunnable(EmvReader emvReader) {
        this.reader = emvReader;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        } else if (!this.reader.sendRequest(new Command((byte) 10, new byte[]{-2}))) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        }
    }
}
