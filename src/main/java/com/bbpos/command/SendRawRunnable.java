/*
 * Runnable that waits for the reader and sends its byte array as command -128 (0x80) without
 * changes; a failed wait or send posts DEVICE_BUSY.
 */
package com.bbpos.command;

final class SendRawRunnable implements Runnable {
    private final byte[] data;
    private EmvReader reader = null;

    SendRawRunnable(EmvReader emvReader, byte[] data) {
        this.reader = emvReader;
        this.data = data;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        } else if (this.reader.sendRequest(new Command((byte) -128, this.data))) {
        } else {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        }
    }
}
