/*
 * Runnable that waits for the reader, then sends command 6 with one byte derived from its index; a
 * failed wait or send posts DEVICE_BUSY.
 */
package com.bbpos.command;

final class IndexCommandRunnable implements Runnable {
    private final int index;
    private EmvReader reader = null;

    IndexCommandRunnable(EmvReader emvReader, int index) {
        this.reader = emvReader;
        this.index = index;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
            return;
        }
        // One-based on the wire: index 0 sends 1 and index 4 sends 5; the byte cast makes index
        // 255 send 0, the byte ZeroCommandRunnable sends.
        byte[] payload = {(byte) (this.index + 1)};
        if (this.reader.sendRequest(new Command((byte) 6, payload))) {
            return;
        }
        this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
    }
}
