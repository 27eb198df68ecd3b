/*
 * Runnable that waits for the reader and sends command 36 with one byte chosen by its flag; a
 * failed wait or send posts DEVICE_BUSY.
 */
package com.bbpos.command;

final class ToggleRunnable implements Runnable {
    private final boolean enabled;
    private EmvReader reader = null;

    ToggleRunnable(EmvReader emvReader, boolean enabled) {
        this.reader = emvReader;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
            return;
        }
        // The byte is the inverse of the flag: enabled true sends 0, since new byte[1] is
        // zero-filled, and false sends 1.
        boolean sent = this.enabled ? this.reader.sendRequest(new Command((byte) 36, new byte[1])) : this.reader.sendRequest(new Command((byte) 36, new byte[]{1}));
        if (sent) {
            return;
        }
        this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
    }
}
